// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A result that is already known when the call returns. It is handed over either directly by
 * await() or, posted to the main looper, to a callback.
 */
public final class PendingResult<R extends Result> {
	/**
	 * Returns at once here; the library's await() blocks until the result is ready.
	 */
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public R await() {
		return mResult;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(mResult);
			}
		});
	}
}
