// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesState;

import java.io.IOException;

/**
 * Saved games, reached as Games.Snapshots. Opening reads the stored bytes (creating an empty saved
 * game if asked to); commitAndClose stores what was written and closes the snapshot, and
 * discardAndClose closes it unchanged. GamesState counts the snapshots left open.
 */
public final class Snapshots {
	public static final class OpenSnapshotResult implements Result {
		private final Status mStatus;
		private final Snapshot mSnapshot;

		OpenSnapshotResult(Status status, Snapshot snapshot) {
			mStatus = status;
			mSnapshot = snapshot;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}

		/** The opened snapshot, or null if the open failed. */
		public Snapshot getSnapshot() {
			return mSnapshot;
		}
	}

	public static final class CommitSnapshotResult implements Result {
		private final Status mStatus;

		CommitSnapshotResult(Status status) {
			mStatus = status;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}
	}

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfMissing) {
		Status status;
		Snapshot snapshot = null;
		if (client == null || !client.isConnected()) {
			status = new Status(Status.NOT_CONNECTED, "not connected");
		} else {
			synchronized (GamesState.class) {
				byte[] data = GamesState.getSnapshot(name);
				if (data == null && createIfMissing) {
					data = new byte[0];
					GamesState.putSnapshot(name, data);
				}
				if (data == null) {
					status = new Status(Status.NOT_FOUND, "no snapshot named " + name);
				} else {
					status = new Status(Status.SUCCESS, null);
					snapshot = new Snapshot(name, data);
					GamesState.opened(snapshot);
				}
			}
		}
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(status, snapshot));
	}

	public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		Status status;
		if (client == null || !client.isConnected()) {
			status = new Status(Status.NOT_CONNECTED, "not connected");
		} else if (snapshot.mClosed) {
			status = new Status(Status.CLOSED, "snapshot already closed");
		} else {
			try {
				// The metadata change is ignored here; the library applies it to the saved game's
				// description and other metadata.
				GamesState.putSnapshot(snapshot.getUniqueName(), snapshot.getSnapshotContents().readFully());
				snapshot.mClosed = true;
				GamesState.closed(snapshot);
				status = new Status(Status.SUCCESS, null);
			} catch (IOException e) {
				status = new Status(Status.CLOSED, e.getMessage());
			}
		}
		return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(status));
	}

	public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
		snapshot.mClosed = true;
		GamesState.closed(snapshot);
	}
}
