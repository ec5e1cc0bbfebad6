/*
 * Tests the game's Play Games calls against state kept in GamesState. It covers sign-in through
 * the ranking button with the leaderboard totals, syncing stored bests with the saved game both
 * ways, and achievements unlocked by a played result. The saved game holds JSON mapping a section
 * to a name to a field to a number, which cloud decodes for the checks.
 */
package jp.gartania.pokerizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesState;

import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.TypeReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlayGamesTest extends GameTestBase {
	@Before
	public void resetGames() {
		// GamesState is used only through static calls, so it is reset before each test.
		GamesState.reset();
	}

	/** Idles the main looper until done holds (saved games are written on a background thread). */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks for up to 20 seconds, idling the main looper and sleeping 10 ms each round, and
		// fails if done still does not hold.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static HashMap<String, HashMap<String, HashMap<String, Integer>>> cloud() {
		// Flags and gauges come back as integers in this map.
		return JSON.decode(new String(GamesState.getSnapshot("savedScore1")), new TypeReference<HashMap<String, HashMap<String, HashMap<String, Integer>>>>() {});
	}

	@Test
	public void theRankingButtonSignsInThenSubmitsTheEasyAndHardTotalsAndShowsTheBoards() {
		prefs("song").edit().putInt("Kronoseasy", 900000).putInt("Fading Stareasy", 800000).putInt("Kronoshard", 700000).commit();
		// With a connection failure carrying an intent, the first tap starts that intent for
		// sign-in.
		GamesState.setConnectionFailure(new ConnectionResult(4, new Intent("sign.in")));
		launch();
		openRing();
		tap(920, 50);
		Intent signIn = shadowOf(activity).getNextStartedActivity();
		assertEquals("sign.in", signIn.getAction());
		// Nothing is submitted before sign-in.
		assertNull(GamesState.getBestScore("easyscore"));

		GamesState.setConnectionFailure(null);
		// Returning RESULT_OK from the sign-in activity connects.
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
		assertTrue(activity.isSignedIn());
		tap(920, 50);
		// The easy total is 900000 + 800000 = 1700000; hard has only Kronos at 700000.
		assertEquals(1700000L, (long) GamesState.getBestScore("easyscore"));
		assertEquals(700000L, (long) GamesState.getBestScore("hardscore"));
		assertEquals(Games.ACTION_SHOW_LEADERBOARDS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void theSyncButtonUploadsTheBestsAndLaterGivesLostScoresBack() throws Exception {
		prefs("song").edit().putInt("Kronoseasy", 900000).putBoolean("Kronosefc", true).commit();
		prefs("course").edit().putInt("Numberscoreeasy", 2000000).putString("NumberclearGaugeeasy", "normal").commit();
		launch();
		openRing();
		// Two presses with no time between them; a single toast shows the second press started no
		// second sync.
		touch(MotionEvent.ACTION_DOWN, 75, 50);
		touch(MotionEvent.ACTION_UP, 75, 50);
		touch(MotionEvent.ACTION_DOWN, 75, 50);
		touch(MotionEvent.ACTION_UP, 75, 50);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		advance(0.5);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Sync Score Success", ShadowToast.getTextOfLatestToast());
		assertEquals(900000, (int) cloud().get("song").get("Kronos").get("easy"));
		// The full-combo flag true is saved as 1, and the normal clear gauge as 2.
		assertEquals(1, (int) cloud().get("song").get("Kronos").get("efc"));
		assertEquals(2000000, (int) cloud().get("course").get("Number").get("scoreeasy"));
		assertEquals(2, (int) cloud().get("course").get("Number").get("clearGaugeeasy"));
		assertEquals(0, GamesState.getOpenSnapshotCount()); // the snapshot read is closed too

		// Local data is wiped except a new hard score, so the next sync must bring the rest back
		// and upload the new score.
		prefs("song").edit().clear().putInt("Kronoshard", 800000).commit();
		prefs("course").edit().clear().commit();
		tap(75, 50);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(900000, prefs("song").getInt("Kronoseasy", 0));
		assertTrue(prefs("song").getBoolean("Kronosefc", false));
		assertEquals(2000000, prefs("course").getInt("Numberscoreeasy", 0));
		assertEquals("normal", prefs("course").getString("NumberclearGaugeeasy", ""));
		assertEquals(800000, (int) cloud().get("song").get("Kronos").get("hard"));
	}

	@Test
	public void syncKeepsTheHigherOfEachFieldBothWaysRanksFlagsAndGaugesAndReplacesUnreadableData() throws Exception {
		// Cloud and local disagree field by field; after the sync both sides should hold the
		// higher of each.
		GamesState.putSnapshot("savedScore1", ("{\"song\":{\"Kronos\":{\"easy\":900000,\"hard\":500000,\"efc\":1,\"hfc\":0}},"
				+ "\"course\":{\"Number\":{\"scoreeasy\":100,\"scorehard\":3000000,\"allFullcomboeasy\":0,\"allFullcombohard\":1,\"clearGaugeeasy\":1,\"clearGaugehard\":3}}}").getBytes());
		prefs("song").edit().putInt("Kronoseasy", 800000).putInt("Kronoshard", 700000).putBoolean("Kronoshfc", true).commit();
		prefs("course").edit().putInt("Numberscoreeasy", 2000000).putBoolean("NumberallFullcomboeasy", true)
				.putString("NumberclearGaugeeasy", "excite").putString("NumberclearGaugehard", "normal").commit();
		launch();
		activity.syncScoreData();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		SharedPreferences song = prefs("song"), course = prefs("course");
		// Easy 900000 from the cloud beats local 800000, hard 700000 from local beats 500000, and
		// a flag true on either side stays true.
		assertEquals("900000 700000 true true", song.getInt("Kronoseasy", 0) + " " + song.getInt("Kronoshard", 0) + " "
				+ song.getBoolean("Kronosefc", false) + " " + song.getBoolean("Kronoshfc", false));
		// Course easy 2000000 beats 100, and hard 3000000 comes from the cloud. The easy gauge
		// excite beats cloud rank 1, and cloud rank 3 on hard beats local normal, coming down as
		// excite.
		assertEquals("2000000 3000000 true true excite excite", course.getInt("Numberscoreeasy", 0) + " " + course.getInt("Numberscorehard", 0) + " "
				+ course.getBoolean("NumberallFullcomboeasy", false) + " " + course.getBoolean("NumberallFullcombohard", false) + " "
				+ course.getString("NumberclearGaugeeasy", "") + " " + course.getString("NumberclearGaugehard", ""));
		HashMap<String, Integer> kronos = cloud().get("song").get("Kronos"), number = cloud().get("course").get("Number");
		assertEquals("900000 700000 1 1", kronos.get("easy") + " " + kronos.get("hard") + " " + kronos.get("efc") + " " + kronos.get("hfc"));
		assertEquals("2000000 3000000 1 1 3 3", number.get("scoreeasy") + " " + number.get("scorehard") + " " + number.get("allFullcomboeasy") + " "
				+ number.get("allFullcombohard") + " " + number.get("clearGaugeeasy") + " " + number.get("clearGaugehard"));

		// A snapshot that is not JSON is overwritten with local data, which still holds the merged
		// values.
		GamesState.putSnapshot("savedScore1", "not a score list".getBytes());
		activity.syncScoreData();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(900000, (int) cloud().get("song").get("Kronos").get("easy"));
		assertEquals(3, (int) cloud().get("course").get("Number").get("clearGaugehard"));
	}

	@Test
	public void resultsUnlockTheAchievementsWhichShowOnlyWhenSignedIn() {
		prefs("option").edit().putBoolean("noflick", true).putBoolean("man", false).commit();
		// 99 stored plays make this play the hundredth.
		prefs("data").edit().putInt("playCount", 99).commit();
		launch();
		openRing();
		tap(500, 60);
		advance(0.5);
		tap(200, 100);
		advance(2.5);
		tap(125, 525);
		advance(1.5);
		// Plays the chart: every note touched on its lane at its time (no-flick makes flicks taps).
		PlayScene play = (PlayScene) scene();
		List<Note> notes = field(play, "noteList");
		boolean holding = false;
		while (scene() == play) {
			int target = field(play, "targetNoteNum");
			// A note is touched from ten count units before its timing.
			if (target < notes.size() && notes.get(target).getTiming() - (Integer) field(play, "count") <= 10) {
				Note n = notes.get(target);
				// Lane 0 is at y 75 and each lane 90 lower, so lane 2 is touched at y 255.
				float y = n.getLane() * 90 + 75;
				if (!holding) touch(MotionEvent.ACTION_DOWN, 500, y);
				// A type 0 note keeps the finger down until the next target note, which is then
				// only released; any other note is pressed and released at once.
				holding = !holding && n.getNoteType() == 0;
				if (!holding) touch(MotionEvent.ACTION_UP, 500, y);
			}
			advance(0.016);
		}
		assertTrue(scene() instanceof ResultScene);
		// The stored 99 plus this play reach 100, which is why play100times is in the list.
		assertEquals("[allgreatfirst, fullcombofirst, play100times, play10times, playfirst]", GamesState.getUnlockedAchievements().toString());

		activity.showAchievement();
		assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivity().getAction());
		activity.signOut();
		activity.showAchievement();
		assertEquals("please sign in with google", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
