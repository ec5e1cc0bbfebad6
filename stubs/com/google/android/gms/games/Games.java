// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * Entry points of the games service. Leaderboards and achievements need a connected client and
 * throw IllegalStateException otherwise, as the activity only calls them when signed in.
 */
public final class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("games");
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public static final Snapshots Snapshots = new Snapshots();

	private Games() {
	}

	/** Signs the player out, which leaves the client disconnected. */
	public static PendingResult<Status> signOut(GoogleApiClient client) {
		if (!client.isConnected()) {
			return new PendingResult<Status>(new Status(Status.NOT_CONNECTED, "not connected"));
		}
		client.disconnect();
		return new PendingResult<Status>(new Status(Status.SUCCESS, null));
	}

	static void checkConnected(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected");
		}
	}

	public static final class Leaderboards {
		private Leaderboards() {
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent(ACTION_SHOW_LEADERBOARDS);
		}

		/** Keeps the highest score submitted to each board. */
		public static void submitScore(GoogleApiClient client, String boardId, long score) {
			checkConnected(client);
			// Always keeps the higher score; the service keeps the better one by each board's own
			// order, which can be lower is better.
			GamesState.submitScore(boardId, score);
		}
	}

	public static final class Achievements {
		private Achievements() {
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent(ACTION_SHOW_ACHIEVEMENTS);
		}

		public static void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			GamesState.unlock(id);
		}
	}
}
