// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.common.api;

/**
 * Names a service that a client is built with.
 */
public final class Api {
	private final String mName;

	/**
	 * The real, generic Api also takes a client builder and key.
	 */
	public Api(String name) {
		mName = name;
	}
}
