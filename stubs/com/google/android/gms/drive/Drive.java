// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {
	/**
	 * The library's scope holds a full URI.
	 */
	public static final Scope SCOPE_APPFOLDER = new Scope("drive.appdata");

	private Drive() {
	}
}
