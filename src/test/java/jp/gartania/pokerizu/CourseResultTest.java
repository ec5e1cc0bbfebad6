/*
 * Checks the course result screen in two ways. One runs real play, from a failed course through
 * retry to a full clear with its saved record, share link and return to course select. The other
 * builds result scenes from filled-in Course objects to see which records each one keeps.
 */
package jp.gartania.pokerizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.andengine.entity.text.Text;
import org.junit.Test;

public class CourseResultTest extends CourseTestBase {
	/** What the result shows: each stage's greats and score, then the total and the rank. */
	private String shown() {
		// Each row reads the greats text and the score text at the same index, so a stage never
		// played shows its dashes.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			s.append(((Text[]) field(scene(), "tGreatNum"))[i].getText()).append(' ')
					.append(((Text[]) field(scene(), "tScore"))[i].getText()).append(" | ");
		}
		return s + ((Text) field(scene(), "tTotalScore")).getText().toString() + " " + ((Text) field(scene(), "tRank")).getText();
	}

	@Test
	public void aFailedCourseIsRetriedClearedSavedSharedAndLeft() {
		prefs("course").edit().putString("memorized_gauge", "excite").putBoolean("manual_showed", true).commit();
		launch();
		openCourses();
		tap(830, 515);
		advance(1.2);
		play(99, Integer.MAX_VALUE); // no touch: the gauge runs out on stage 1
		advance(4);
		assertEquals("0/22 0 | --/-- -- | --/-- -- | total 0 C", shown());
		assertNull(field(scene(), "clearMessage"));

		tap(668, 540); // retry: stage 1 again, and all three cleared
		advance(1.2);
		assertEquals("score_kronos.txt", field(scene(), "playScore"));
		for (int stage = 0; stage < 3; stage++) {
			// Each call plays one chart from its first note until the scene changes, so three
			// calls cover the whole course.
			play(0, Integer.MAX_VALUE);
		}
		advance(4);
		// 999999 on each of three stages adds up to 2999997.
		assertEquals("22/22 999999 | 22/22 999999 | 22/22 999999 | total 2999997 SSS", shown());
		assertNotNull(field(scene(), "clearMessage"));
		assertEquals(2999997, prefs("course").getInt("Defaultscoreeasy", 0));
		assertEquals("excite", prefs("course").getString("DefaultclearGaugeeasy", ""));
		// The failed run and the cleared run each add one to the play count.
		assertEquals(2, prefs("data").getInt("playCount", 0));
		assertTrue(prefs("course").getBoolean("DefaultallFullcomboeasy", false)); // all great is a full combo too

		// A small move between down and up still counts as one tap; the empty second look at
		// started activities shows only one share page opened.
		touch(MotionEvent.ACTION_DOWN, 60, 40); // share: one tap, one share page
		touch(MotionEvent.ACTION_MOVE, 62, 41);
		touch(MotionEvent.ACTION_UP, 62, 41);
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getData().getQueryParameter("text").contains("Course : Default (Easy) (excite) total 2999997"));
		tap(873, 540); // next: course select with the new record
		advance(1.5);
		assertEquals("rank SSS score 2999997", ((Text) field(scene(), "tRankAndScore")).getText().toString());
	}

	/**
	 * Builds a finished three-stage course with ten notes a stage; maxCombo 10 makes every stage a
	 * full combo. Constructing the scene is enough to save its records, since it is never set on
	 * the engine.
	 */
	private void result(String gauge, boolean clear, int stageScore, int maxCombo) {
		Course c = new Course();
		c.name = "Default";
		c.level = "hard";
		c.gaugeType = gauge;
		c.clear = clear;
		for (int i = 0; i < 3; i++) {
			c.score[i] = stageScore;
			c.noteNum[i] = 10;
			c.maxCombo[i] = maxCombo;
		}
		new CourseResultScene(activity, c, false);
	}

	@Test
	public void onlyBetterRecordsAreKeptPerCourseAndLevelAndEveryPlayCounts() {
		launch();
		SharedPreferences course = prefs("course");
		result("normal", true, 800000, 10);
		// Three stages of 800000 give 2400000.
		assertEquals(2400000, course.getInt("Defaultscorehard", 0));
		assertTrue(course.getBoolean("DefaultallFullcombohard", false));
		result("enjoy", true, 500000, 3); // lower total, no full combo, a lower gauge
		assertEquals(2400000, course.getInt("Defaultscorehard", 0));
		assertTrue(course.getBoolean("DefaultallFullcombohard", false));
		assertEquals("normal", course.getString("DefaultclearGaugehard", ""));
		// Three times 900000 is 2700000, which beats 2400000.
		result("excite", false, 900000, 3); // failed: the total counts, the gauge does not
		assertEquals(2700000, course.getInt("Defaultscorehard", 0));
		assertEquals("normal", course.getString("DefaultclearGaugehard", ""));
		// A total of 1800000 keeps the old score, yet the higher gauge of a clear is saved on its
		// own.
		result("excite", true, 600000, 3);
		assertEquals("excite", course.getString("DefaultclearGaugehard", ""));
		prefs("option").edit().putBoolean("noflick", true).commit();
		result("excite", true, 999999, 10); // no-flick plays save nothing but the count
		assertEquals(2700000, course.getInt("Defaultscorehard", 0));
		// Five result scenes were built, one count each, the no-flick one included.
		assertEquals(5, prefs("data").getInt("playCount", 0));
		// Keys join course name, field and level, so nothing was written under easy.
		assertFalse(course.contains("Defaultscoreeasy"));
	}
}
