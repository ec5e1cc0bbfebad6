/*
 * Drives PlayScene through whole plays with simulated touches and checks its judging, its pause
 * menu and the hand-off to ResultScene. Both tests reach the easy Kronos chart by the same route,
 * then time each touch against a note's timing with waitFor, so a note's judgement depends on how
 * far count has run. After each step the test reads scene fields by name and asserts on them. The
 * pause menu is hit by screen position: (65, 540) pauses, then (540, 300) resumes, (340, 300)
 * retries and (740, 300) ends.
 */
package jp.gartania.pokerizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.andengine.audio.music.Music;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;

public class PlayTest extends SongTestBase {
	@Test
	public void playButtonPlaysTheCentredChartToAFullComboWithAPauseAndEndsOnTheResult() {
		launch();
		openRing();
		openSongSelect();
		PlayScene p = play();
		assertEquals("score_kronos.txt", field(p, "playScore"));
		assertTrue((Boolean) field(p, "easy"));
		ArrayList<Note> nl = notes(p);
		assertEquals(22, nl.size());
		// Stops 600 counts before note 0's timing, which is the offset the x check below is worked
		// from.
		waitFor(p, nl.get(0), 600);
		// Children from index 6 on are taken as note sprites whose user data is their index into
		// the note list; each one's y is lane * 91 + 19, which is 45 px above the y that laneY
		// touches.
		for (int i = 6; i < p.getChildCount(); i++) {
			Sprite note = (Sprite) p.getChildByIndex(i);
			int n = (Integer) note.getUserData();
			assertEquals(nl.get(n).getLane() * 91 + 19, note.getY(), 0);
			if (n == 0) {
				// Worked: 600 * 800 / 1928 is about 249, so note 0 should sit near x = 401, within
				// 10 px.
				assertEquals(650 - 600 * 800 / 1928f, note.getX(), 10);
			}
		}
		playWell(p, 0, 8);
		// Pauses; one second later neither the music nor count may have moved.
		tap(65, 540);
		Music music = field(p, "mMusic");
		int count = num(p, "count");
		advance(1);
		assertFalse(music.isPlaying());
		assertEquals(count, num(p, "count"));
		// Resumes; after 1.2 s the music runs and count has passed its paused value.
		tap(540, 300);
		advance(1.2);
		assertTrue(music.isPlaying() && num(p, "count") > count);
		// The pause broke nothing: all 22 notes count toward maxCombo.
		playWell(p, 8, 22);
		assertEquals(22, num(p, "maxCombo"));
		advance(1);
		assertTrue((Boolean) field(p, "fullComboMark"));
		assertEquals(999999, num(p, "score"));
		// Waits in 1 s steps for the scene to change; it never returns if PlayScene does not hand
		// over.
		while (scene() == p) {
			advance(1);
		}
		ResultScene r = (ResultScene) scene();
		assertEquals(999999, num(r, "score"));
		assertEquals(22, num(r, "great"));
	}

	@Test
	public void judgesByTimeLaneAndDirectionAndPauseRetriesOrEnds() {
		launch();
		openRing();
		openSongSelect();
		PlayScene p = play();
		ArrayList<Note> nl = notes(p);
		// a touch too early for judging is ignored; early within 300 is a fault
		waitFor(p, nl.get(0), 400);
		tap(500, laneY(nl.get(0)));
		assertEquals(0, num(p, "targetNoteNum"));
		// 200 counts early is inside that window, so note 0 is judged as a fault: the target moves
		// on and combo stays 0.
		waitFor(p, nl.get(0), 200);
		tap(500, laneY(nl.get(0)));
		assertEquals(1, num(p, "targetNoteNum"));
		assertEquals(0, num(p, "combo"));
		// on time on another lane nothing; on its lane great, then a late good for half
		waitFor(p, nl.get(1), 0);
		// Note 3's lane stands in for another lane; the test expects it to differ from note 1's.
		tap(500, laneY(nl.get(3)));
		assertEquals(1, num(p, "targetNoteNum"));
		tap(500, laneY(nl.get(1)));
		assertEquals(1, num(p, "greatNum"));
		assertEquals(24727, num(p, "nowScore"));
		// A negative early waits past the timing, here 100 counts late.
		waitFor(p, nl.get(2), -100);
		tap(500, laneY(nl.get(2)));
		assertEquals(24727 + 13363, num(p, "nowScore"));
		assertEquals(2, num(p, "combo"));
		// a note let past is a miss
		waitFor(p, nl.get(4), 8);
		// Waiting to 8 counts before note 4 lets note 3 pass unplayed, so the target is 4 and
		// combo drops to 0.
		assertEquals(4, num(p, "targetNoteNum"));
		assertEquals(0, num(p, "combo"));
		// an up flick: a swipe down is not it, a swipe straight up is
		touch(MotionEvent.ACTION_DOWN, 500, laneY(nl.get(4)));
		// Screen y grows downward, so +40 is a swipe down.
		touch(MotionEvent.ACTION_MOVE, 500, laneY(nl.get(4)) + 40);
		assertEquals(4, num(p, "targetNoteNum"));
		touch(MotionEvent.ACTION_MOVE, 500, laneY(nl.get(4)) - 40);
		touch(MotionEvent.ACTION_UP, 500, laneY(nl.get(4)) - 40);
		assertEquals(1, num(p, "combo"));
		// a tap on a right flick counts nothing and it is missed
		waitFor(p, nl.get(5), 0);
		// Only a tap for note 5; by 8 counts before note 6 it has been passed, leaving target 6
		// and combo 0.
		tap(500, laneY(nl.get(5)));
		waitFor(p, nl.get(6), 8);
		assertEquals(6, num(p, "targetNoteNum"));
		assertEquals(0, num(p, "combo"));
		playWell(p, 6, 8);
		// a hold let go early is a fault at its end; one held to its end is two greats
		waitFor(p, nl.get(8), 8);
		touch(MotionEvent.ACTION_DOWN, 500, laneY(nl.get(8)));
		advance(0.2);
		touch(MotionEvent.ACTION_UP, 500, laneY(nl.get(8)));
		// Release after 0.2 s judges the hold's start and end, notes 8 and 9, and leaves combo at
		// 0.
		assertEquals(10, num(p, "targetNoteNum"));
		assertEquals(0, num(p, "combo"));
		int great = num(p, "greatNum");
		// Each of notes 10 to 19 played well, hold ends included, adds one great.
		playWell(p, 10, 20);
		assertEquals(great + 10, num(p, "greatNum"));
		// a hold ending in a flick let go without the flick is a fault
		waitFor(p, nl.get(20), 8);
		touch(MotionEvent.ACTION_DOWN, 500, laneY(nl.get(20)));
		waitFor(p, nl.get(21), 8);
		// Released at note 21's time without the flick: the hold start keeps its great, the end
		// breaks the combo and the full combo mark is off.
		touch(MotionEvent.ACTION_UP, 500, laneY(nl.get(20)));
		assertEquals(22, num(p, "targetNoteNum"));
		assertEquals(great + 11, num(p, "greatNum"));
		assertEquals(0, num(p, "combo"));
		assertFalse((Boolean) field(p, "fullComboMark"));

		// retry starts the same chart afresh, end takes the score so far to the result
		tap(65, 540);
		// After the pause tap, (340, 300) retries with a fresh PlayScene.
		tap(340, 300);
		advance(1.2);
		PlayScene again = (PlayScene) scene();
		assertNotSame(p, again);
		assertEquals("score_kronos.txt", field(again, "playScore"));
		assertEquals(0, num(again, "nowScore"));
		// 3.1 s more, as play() waits, so the song has started.
		advance(3.1);
		playWell(again, 0, 1);
		// Pause and end after one great, so the result gets 24727 and a combo of 1.
		tap(65, 540);
		tap(740, 300);
		advance(1.2);
		ResultScene r = (ResultScene) scene();
		assertEquals(24727, num(r, "score"));
		assertEquals(1, num(r, "combo"));
	}
}
