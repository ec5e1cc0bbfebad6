// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {
	public static final Api API = new Api("Plus.API");
	/**
	 * The library's scope holds a full URI.
	 */
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");

	private Plus() {
	}
}
