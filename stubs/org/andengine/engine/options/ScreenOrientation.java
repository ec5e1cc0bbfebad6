/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): the screen's
 * orientation.
 */
package org.andengine.engine.options;

import android.content.pm.ActivityInfo;

public enum ScreenOrientation {
	LANDSCAPE_FIXED(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
	LANDSCAPE_SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

	public final int mActivityInfo;

	ScreenOrientation(final int pActivityInfo) {
		mActivityInfo = pActivityInfo;
	}
}
