// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.common.api;

/**
 * Success (code 0) or a failure code with a message.
 */
public final class Status implements Result {
	public static final int SUCCESS = 0;
	/**
	 * Codes 1 to 3 are this stub's own; the library's Status defines no such int constants.
	 */
	public static final int NOT_CONNECTED = 1;
	public static final int NOT_FOUND = 2;
	public static final int CLOSED = 3;

	private final int mCode;
	private final String mMessage;

	public Status(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mCode == SUCCESS;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status(" + mCode + (mMessage == null ? "" : ", " + mMessage) + ")";
	}
}
