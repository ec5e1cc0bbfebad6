/*
 * Plays a three-chart course on one gauge by stepping the clock and touching notes. Between charts
 * it reads the gauge percentage text to check how each gauge type rises, falls, caps and carries
 * over. It also checks that the pause menu can restart or end the course.
 */
package jp.gartania.pokerizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;

public class CoursePlayTest extends CourseTestBase {
	/**
	 * Reads a note's timing from the live scene's note list, so it follows whichever chart is on
	 * screen now.
	 */
	private int timing(int note) {
		return ((ArrayList<Note>) field(scene(), "noteList")).get(note).getTiming();
	}

	@Test
	public void threeChartsRunOnOneGaugeAndThePauseMenuEndsOrRetriesTheCourse() {
		// The stored gauge choice makes the course start on the normal gauge, which shows 60% at
		// the first chart.
		prefs("course").edit().putString("memorized_gauge", "normal").putBoolean("manual_showed", true).commit();
		launch();
		CourseSelectScene cs = openCourses();
		assertEquals(1, ((List<?>) field(cs, "list")).size()); // no packs: only Default
		tap(830, 515); // play
		advance(1.2);
		assertEquals("score_kronos.txt", field(scene(), "playScore"));
		assertEquals("60%", gaugeShown());
		play(99, timing(3) + 300); // four misses, 4 % each
		assertEquals("44%", gaugeShown());
		// 44 plus 18 times 0.4 gives 51.2, shown as 51% once the second chart loads.
		play(4, Integer.MAX_VALUE); // 18 greats, 0.4 % each, to the end of the chart
		assertEquals("score_star.txt", field(scene(), "playScore"));
		assertEquals("51%", gaugeShown()); // carried over
		// Plays only notes 0 and 1, which is why the ended course later shows 2/22 for stage 1.
		play(0, timing(1) + 100);
		pauseAndTap(340); // retry: stage 1 again, on a new gauge
		assertEquals("score_kronos.txt", field(scene(), "playScore"));
		assertEquals("60%", gaugeShown());
		play(0, timing(1) + 100);
		pauseAndTap(740); // end: the course result, the rest not played
		advance(4);
		CourseResultScene result = (CourseResultScene) scene();
		assertEquals("2/22", ((Text[]) field(result, "tGreatNum"))[0].getText().toString());
		assertEquals("--", ((Text[]) field(result, "tScore"))[1].getText().toString());
		assertNull(field(result, "clearMessage"));
	}

	@Test
	public void enjoyStartsFullAndCapsWhileAnEmptyGaugeStaysEmpty() {
		launch();
		advance(1);
		Course c = new Course();
		c.songFile[0] = c.songFile[1] = "score_kronos.txt";
		c.level = "easy";
		c.gaugeType = "enjoy";
		activity.getEngine().setScene(new PlayScene(activity, c, true, false));
		assertEquals("100%", gaugeShown());
		play(99, timing(2) + 300); // three misses, 1 % each
		assertEquals("97%", gaugeShown());
		play(3, timing(6) + 100); // four greats, 1 % each, up to 100
		assertEquals("100%", gaugeShown());

		c.gaugeType = "excite"; // a later stage goes on from the gauge carried over
		c.stage = 1;
		// The gauge value set on the Course object is what the new scene starts from.
		c.gauge = 30;
		activity.getEngine().setScene(new PlayScene(activity, c, true, false));
		assertEquals("30%", gaugeShown());
		play(99, timing(2) + 300); // 8 % a miss
		assertEquals("6%", gaugeShown());
		// Missing note 3 takes 6 down by 8, and the shown gauge stops at 0 instead of going
		// negative.
		play(99, timing(3) + 300);
		play(4, timing(5) + 100); // empty: greats no longer fill it
		assertEquals("0%", gaugeShown());
		assertEquals(0.7f, ((Sprite) field(scene(), "gaugeFrame")).getAlpha(), 0);
		play(99, Integer.MAX_VALUE); // and at the chart's end the course is failed
		advance(1.2);
		assertFalse(c.clear);
		assertEquals(CourseResultScene.class, scene().getClass());
	}
}
