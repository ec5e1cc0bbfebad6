// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

/**
 * The bytes of an open saved game; writes stay here until the snapshot is committed.
 */
public final class SnapshotContents {
	private byte[] mData;

	SnapshotContents(byte[] data) {
		mData = data;
	}

	public synchronized byte[] readFully() throws IOException {
		return mData.clone();
	}

	/**
	 * Returns nothing here; the library's writeBytes returns whether the write succeeded.
	 */
	public synchronized void writeBytes(byte[] data) {
		mData = data.clone();
	}
}
