/*
 * Plays to the result screen and checks what ResultScene shows, what it saves to the preferences
 * and where its buttons lead. The first test plays hard Kronos to a perfect end, then uses the
 * share, store, retry and next buttons. The second uses the noflick option to show which plays
 * update the saved best. MathUtils.RANDOM is seeded before each result, so anything chosen at
 * random there repeats from run to run.
 */
package jp.gartania.pokerizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.util.math.MathUtils;
import org.junit.Test;

public class ResultTest extends SongTestBase {
	private String barText(String bar) {
		// The named field is a bar sprite, and its first child is the Text that is read.
		return ((Text) ((Sprite) field(scene(), bar)).getChildByIndex(0)).getText().toString();
	}

	/** Pause, end, and wait on the result until its buttons take touches. */
	private ResultScene endNow() {
		tap(65, 540);
		tap(740, 300);
		advance(1.2);
		ResultScene r = (ResultScene) scene();
		advance(2.5);
		return r;
	}

	@Test
	public void resultShowsAndSavesTheBestThenSharesRetriesAndGoesNext() {
		launch();
		openRing();
		openSongSelect();
		// Switches the level to hard before play; the retry below still has easy false.
		tap(100, 300);
		advance(0.3);
		PlayScene p = play();
		playWell(p, 0, notes(p).size());
		MathUtils.RANDOM.setSeed(0);
		while (scene() == p) {
			advance(1);
		}
		ResultScene r = (ResultScene) scene();
		advance(3);
		assertEquals("Kronos", barText("bar_title"));
		assertEquals("999999", barText("bar_score"));
		assertEquals("28/28", barText("bar_combo"));
		assertEquals("28/28", barText("bar_great"));
		assertEquals("SSS", text(r, "text_rank"));
		assertTrue(shows(r, "string_fullcombo.png") && shows(r, "string_allgreat.png"));
		// The best is stored under the song name plus hard, and the full combo flag under the name
		// plus hfc.
		assertEquals(999999, prefs("song").getInt("Kronoshard", 0));
		assertTrue(prefs("song").getBoolean("Kronoshfc", false));
		assertEquals(1, prefs("data").getInt("playCount", 0));

		// Share starts an intent whose text carries song, level, score, rank and AG.
		tap(80, 50);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertTrue(share.getDataString().startsWith("http://twitter.com/share?text="));
		assertTrue(share.getData().getQueryParameter("text").contains("- Kronos (Hard) 999999 SSS AG\n#pokerizu"));
		tap(125, 555);
		assertEquals("https://play.google.com/store/apps/details?id=jp.gartania.pokerizu",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Retry replays the same chart on the level just played, hard.
		tap(675, 540);
		advance(1.2);
		p = (PlayScene) scene();
		assertEquals("score_kronos.txt", field(p, "playScore"));
		assertFalse((Boolean) field(p, "easy"));
		advance(3.1);
		MathUtils.RANDOM.setSeed(2);
		// Ends the retry at once with score 0.
		r = endNow();
		assertEquals("0", barText("bar_score"));
		// With seed 2 and this score, the same spot starts nothing.
		tap(125, 555);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A lower score leaves the best alone, but the play still counts.
		assertEquals(999999, prefs("song").getInt("Kronoshard", 0));
		assertEquals(2, prefs("data").getInt("playCount", 0));
		// Next goes back to song select, which shows the saved best and its rank.
		tap(895, 540);
		advance(2.5);
		SongSelectScene s = (SongSelectScene) scene();
		assertEquals("999999 SSS", text(s, "tScore") + " " + text(s, "tRank"));
	}

	@Test
	public void noFlickPlaysAreCountedButNotSavedAndOnlyAHigherScoreIsKept() {
		// Set before launch, so the game starts with noflick on.
		prefs("option").edit().putBoolean("noflick", true).commit();
		launch();
		openRing();
		openSongSelect();
		PlayScene p = play();
		playWell(p, 0, 1);
		endNow();
		assertEquals("24727", barText("bar_score"));
		// A noflick play saves no best, yet playCount still rises.
		assertEquals(0, prefs("song").getInt("Kronoseasy", 0));
		assertEquals(1, prefs("data").getInt("playCount", 0));
		tap(895, 540);
		advance(2.5);
		// Opens the option menu, turns noflick off at (550, 165) and closes it again.
		tap(950, 57);
		advance(0.3);
		tap(550, 165);
		tap(950, 57);
		advance(0.3);
		p = play();
		playWell(p, 0, 1);
		endNow();
		assertEquals(24727, prefs("song").getInt("Kronoseasy", 0));
		// Retry; 4.3 s covers the 1.2 s fade and the 3.1 s lead-in, and then the play ends at 0.
		tap(675, 540);
		advance(4.3);
		endNow();
		assertEquals(24727, prefs("song").getInt("Kronoseasy", 0));
		// Only one note was played, so no easy full combo is stored.
		assertFalse(prefs("song").getBoolean("Kronosefc", false));
		assertEquals(3, prefs("data").getInt("playCount", 0));
	}
}
