/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): keeps the camera's
 * ratio; touches are scaled from the view to the camera.
 */
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
	private final float mRatio;

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
		// The ratio is only stored; AndEngine sizes the view to it.
		mRatio = pWidthRatio / pHeightRatio;
	}
}
