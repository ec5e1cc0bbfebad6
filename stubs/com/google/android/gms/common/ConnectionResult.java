// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Why a connection failed, and optionally an intent the user can go through to fix it.
 */
public class ConnectionResult {
	private final int mErrorCode;
	private final Intent mResolution;

	public ConnectionResult(int errorCode) {
		this(errorCode, null);
	}

	public ConnectionResult(int errorCode, Intent resolution) {
		mErrorCode = errorCode;
		mResolution = resolution;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	/**
	 * Starts the resolution intent; its result comes back to the activity with requestCode.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) {
		if (mResolution == null) {
			throw new IllegalStateException("no resolution");
		}
		// Starts a plain Intent; the real class holds a PendingIntent and sends it.
		activity.startActivityForResult(mResolution, requestCode);
	}
}
