/*
 * Walks course select with all eight packs present. It scrolls the bar wheel by drag and by the
 * arrows, switches level and gauge, and sets options. It then leaves and comes back to see the
 * course, level and gauge restored from preferences. The centre helper turns the scene's private
 * texts into one line that each step compares.
 */
package jp.gartania.pokerizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;

public class CourseSelectTest extends CourseTestBase {
	/** The course on the centre bar (y 280), and the details beside it: songs with levels, rank and best. */
	private String centre(CourseSelectScene cs) {
		Sprite[] bars = field(cs, "bar");
		Text[] names = field(cs, "tCourse");
		String shown = null;
		for (int i = 0; i < 5; i++) {
			// A bar counts as centred when its vertical middle is within one unit of 280; a bar at
			// y 255 with height 50 has its middle at 280.
			if (Math.abs(bars[i].getY() + bars[i].getHeight() / 2 - 280) < 1) {
				// Only the last centred bar found is kept, marked "(lit)" when its light sprite
				// exists.
				shown = names[i].getText() + (((AnimatedSprite[]) field(cs, "barLight"))[i] != null ? " (lit)" : "");
			}
		}
		Text[] songs = field(cs, "tTitle");
		// The level numbers come from the easy or hard set matching the scene's current level, so
		// they change after the hard button.
		Text[] levels = field(cs, field(cs, "level").equals("easy") ? "tLevelEasy" : "tLevelHard");
		for (int i = 0; i < 3; i++) {
			shown += " | " + levels[i].getText() + " " + songs[i].getText();
		}
		return shown + " | " + ((Text) field(cs, "tRankAndScore")).getText();
	}

	/**
	 * A short press on the arrow column at x 940, then time for the wheel to move before the next
	 * check.
	 */
	private void holdArrow(float y) {
		touch(MotionEvent.ACTION_DOWN, 940, y);
		advance(0.1);
		touch(MotionEvent.ACTION_UP, 940, y);
		advance(0.3);
	}

	@Test
	public void coursesOfThePresentPacksScrollAndTheChoicesAreRemembered() throws Exception {
		putPacks();
		// An easy record for Chrono stored before launch makes its bar lit and shows rank S for
		// 2750000.
		prefs("course").edit().putInt("Chronoscoreeasy", 2750000).putString("ChronoclearGaugeeasy", "normal").commit();
		launch();
		CourseSelectScene cs = openCourses();
		// Eighteen courses with all packs, against one with none.
		assertEquals(18, ((List<?>) field(cs, "list")).size());
		assertTrue((Boolean) field(cs, "man")); // the manual, by itself on the first visit
		tap(845, 57);
		assertFalse((Boolean) field(cs, "man"));
		assertEquals("Default | 1 Kronos | 1 Fading Star | 3 TRIP!! TRIP!! | rank C score 0", centre(cs));

		drag(700, 300, 700, 215); // one bar up
		assertEquals("Initial A | 2 Akasagarbha | 3 Aeventyr | 3 Altersist | rank C score 0", centre(cs));
		// This 170-unit drag is twice the 85 units of the one-bar drag above.
		drag(700, 200, 700, 370); // two bars down, round past the first
		assertTrue(centre(cs).startsWith("Japanese | 3 ドリームグライダー"));
		holdArrow(180); // the up arrow brings the one before
		assertEquals("Chrono (lit) | 1 Kronos | 1 End Time | 2 Chronomia | rank S score 2750000", centre(cs));
		holdArrow(380);
		assertTrue(centre(cs).startsWith("Japanese"));
		holdArrow(180);
		assertEquals("Chrono", prefs("course").getString("memorized_course", ""));

		tap(385, 470); // hard: its levels and record, and no light
		assertEquals("Chrono | 5 Kronos | 5 End Time | 6 Chronomia | rank C score 0", centre(cs));
		tap(535, 540); // excite
		assertEquals("hard", prefs("course").getString("memorized_level", ""));
		assertEquals("excite", prefs("course").getString("memorized_gauge", ""));

		tap(950, 57); // options as in song select: reverse on, speed 7
		advance(0.3);
		tap(105, 490);
		tap(955, 500);
		assertEquals("7", ((Text) field(cs, "tSpeed")).getText().toString());
		tap(950, 57);
		assertTrue(prefs("option").getBoolean("reverse", false));
		assertEquals(7, prefs("option").getInt("speed", 4));

		tap(75, 40); // back to the title, and in again
		advance(1.5);
		assertTrue(scene() instanceof MainScene);
		cs = openCourses();
		assertFalse((Boolean) field(cs, "man"));
		assertEquals("Chrono | 5 Kronos | 5 End Time | 6 Chronomia | rank C score 0", centre(cs));
		assertEquals(1f, ((Sprite) field(cs, "btnExciteOn")).getAlpha(), 0);
		assertNull(((AnimatedSprite[]) field(cs, "barLight"))[2]);
		tap(230, 470); // easy again relights the bars
		assertNotNull(((AnimatedSprite[]) field(cs, "barLight"))[2]);
	}
}
