// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.common.api;

/**
 * Names an access scope that a client asks for.
 */
public final class Scope {
	private final String mUri;

	public Scope(String uri) {
		mUri = uri;
	}
}
