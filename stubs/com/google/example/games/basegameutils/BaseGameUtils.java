// Stand-in for BaseGameUtils, the helper from Google's Play Games samples, not the real code.
// Written for this project from its own calls only.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class BaseGameUtils {
	private BaseGameUtils() {
	}

	/**
	 * Starts the failure's resolution, whose result comes back to the activity with requestCode,
	 * and returns true. Without a resolution it shows fallbackErrorMessage and returns false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		if (result.hasResolution()) {
			result.startResolutionForResult(activity, requestCode);
			return true;
		}
		// A toast here; the sample shows an error dialog, or one holding this message.
		Toast.makeText(activity, fallbackErrorMessage, Toast.LENGTH_SHORT).show();
		return false;
	}
}
