// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.games;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The service's side: saved games by name, each leaderboard's best score and the unlocked
 * achievements, shared by all clients in the process. Tests read it here and reset() it.
 */
public final class GamesState {
	private static final Map<String, byte[]> sSnapshots = new HashMap<String, byte[]>();
	private static final Map<String, Long> sBest = new HashMap<String, Long>();
	private static final Set<String> sUnlocked = new TreeSet<String>();
	private static final Set<Object> sOpen = new HashSet<Object>();
	private static ConnectionResult sConnectionFailure = null;

	private GamesState() {
	}

	public static synchronized void reset() {
		sSnapshots.clear();
		sBest.clear();
		sUnlocked.clear();
		sOpen.clear();
		sConnectionFailure = null;
	}

	/** The stored bytes of a saved game (a copy), or null if there is none by that name. */
	public static synchronized byte[] getSnapshot(String name) {
		byte[] b = sSnapshots.get(name);
		return b == null ? null : b.clone();
	}

	public static synchronized void putSnapshot(String name, byte[] data) {
		sSnapshots.put(name, data.clone());
	}

	/** The best score submitted to a board, or null if none was. */
	public static synchronized Long getBestScore(String boardId) {
		return sBest.get(boardId);
	}

	public static synchronized Set<String> getUnlockedAchievements() {
		return new TreeSet<String>(sUnlocked);
	}

	/** While set, connect() fails with this result; null lets it succeed again. */
	public static synchronized void setConnectionFailure(ConnectionResult result) {
		sConnectionFailure = result;
	}

	public static synchronized ConnectionResult getConnectionFailure() {
		return sConnectionFailure;
	}

	/** How many opened snapshots are not yet committed or discarded. */
	public static synchronized int getOpenSnapshotCount() {
		return sOpen.size();
	}

	public static synchronized void opened(Object snapshot) {
		sOpen.add(snapshot);
	}

	public static synchronized void closed(Object snapshot) {
		sOpen.remove(snapshot);
	}

	static synchronized void submitScore(String boardId, long score) {
		Long best = sBest.get(boardId);
		if (best == null || score > best) {
			sBest.put(boardId, score);
		}
	}

	static synchronized void unlock(String id) {
		sUnlocked.add(id);
	}
}
