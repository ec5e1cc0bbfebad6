// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.common.api;

/**
 * Receives a result on the main thread.
 */
public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
