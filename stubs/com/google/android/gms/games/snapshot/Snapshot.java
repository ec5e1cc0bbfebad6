// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.games.snapshot;

/**
 * A saved game opened by name.
 */
public final class Snapshot {
	private final String mName;
	private final SnapshotContents mContents;
	boolean mClosed = false;

	Snapshot(String name, byte[] data) {
		mName = name;
		mContents = new SnapshotContents(data);
	}

	public String getUniqueName() {
		// The library reaches this name through getMetadata(), not on Snapshot itself.
		return mName;
	}

	public SnapshotContents getSnapshotContents() {
		return mContents;
	}
}
