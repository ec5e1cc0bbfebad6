/*
 * Checks the language switch and the screens the ring menu opens besides song select: manual,
 * timing setting, records and credits. Each test launches, opens the ring, taps one of its buttons
 * and waits 1.2 s for the new scene, then reads that scene's fields by name. backToTitle taps the
 * screen's back spot and checks that MainScene returns. The records and credits screens keep their
 * lines as children of an entity named dummy. row and indexOf read those children in order, and
 * the screen scrolls by moving dummy's y.
 */
package jp.gartania.pokerizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.andengine.audio.music.Music;
import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 to 6: the language button and the plain screens the ring menu opens. */
public class TitleScreensTest extends SongTestBase {
	private static String row(Entity dummy, int from, int count) {
		StringBuilder s = new StringBuilder();
		// Collects the next count Text children from index from on, skipping other children;
		// ideographic spaces are removed, each text is followed by '|', and collection stops early
		// at the last child.
		for (int i = from; i < dummy.getChildCount() && count > 0; i++) {
			if (dummy.getChildByIndex(i) instanceof Text) {
				s.append(((Text) dummy.getChildByIndex(i)).getText().toString().replace("\u3000", "")).append('|');
				count--;
			}
		}
		return s.toString();
	}

	private static int indexOf(Entity dummy, String text) {
		for (int i = 0; i < dummy.getChildCount(); i++) {
			Entity e = dummy.getChildByIndex(i);
			if (e instanceof Text && ((Text) e).getText().toString().equals(text)) {
				return i;
			}
		}
		// A missing row fails the test rather than giving -1.
		throw new AssertionError("no row " + text);
	}

	private void backToTitle(float x, float y) {
		tap(x, y);
		advance(1.2);
		assertTrue(scene() instanceof MainScene);
	}

	@Test
	public void languageButtonSwitchesEnglishAndTheScreensFollowIt() {
		launch();
		openRing();
		MainScene title = (MainScene) scene();
		// Toggles English on; a second tap at the end turns it back off.
		tap(100, 505);
		advance(0.2);
		assertTrue(activity.getSharedPreferences("language", 0).getBoolean("english", false));
		assertEquals(1, ((Sprite) field(title, "language2")).getAlpha(), 0.01);
		assertEquals(0, ((Sprite) field(title, "language1")).getAlpha(), 0.01);

		// The back key asks to quit in English, and the negative button keeps the app open.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("finish this app?", shadowOf(quit).getTitle().toString());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		tap(310, 220);
		advance(1.2);
		Sprite slide = field(scene(), "slide");
		// The English slides carry an _e suffix and run to 7.
		assertEquals("manual_1_e.png", image(slide));
		assertEquals("manual_7_e.png", image(slide.getChildByIndex(slide.getChildCount() - 1)));
		backToTitle(905, 550);

		openRing();
		tap(600, 420);
		advance(1.2);
		// The credits' first row follows the language too.
		assertEquals("developer : kazeno|", row(field(scene(), "dummy"), 0, 1));
		backToTitle(905, 540);

		openRing();
		tap(100, 505);
		assertFalse(activity.getSharedPreferences("language", 0).getBoolean("english", true));
	}

	@Test
	public void manualTurnsItsPagesAndGoesBackToTheTitle() {
		launch();
		openRing();
		tap(310, 220);
		advance(1.2);
		ManualScene manual = (ManualScene) scene();
		Text page = field(manual, "numText");
		Sprite slide = field(manual, "slide");
		assertEquals("manual_1.png", image(slide));
		// Back on page 1 does nothing: the page stays 1/9 at x 0.
		tap(150, 540);
		advance(0.5);
		assertEquals("1/9", page.getText().toString());
		assertEquals(0, slide.getX(), 0);
		// The page number changes at once; the slide moves by 1000 px a page over 0.5 s.
		tap(300, 540);
		assertEquals("2/9", page.getText().toString());
		advance(0.5);
		assertEquals(-1000, slide.getX(), 0);
		// Eight more taps would pass 9, but the page stops at 9/9 and x at (9 - 1) * -1000 =
		// -8000.
		for (int i = 0; i < 8; i++) {
			tap(300, 540);
		}
		advance(2);
		assertEquals("9/9", page.getText().toString()); // the Japanese manual has nine slides
		assertEquals(-8000, slide.getX(), 0);
		assertEquals("manual_8.png", image(slide.getChildByIndex(slide.getChildCount() - 1)));
		backToTitle(905, 550);
	}

	@Test
	public void timingSettingScrollsNotesSavesTheArrowsAndShiftsALaterPlay() {
		launch();
		openRing();
		long start = System.nanoTime();
		tap(690, 220);
		advance(1.2);
		SettingScene setting = (SettingScene) scene();
		// Building the screen must take under 4 s of real time.
		assertTrue(System.nanoTime() - start < 4000000000L); // building the screen blocks nothing
		advance(4.2);
		Entity note = null;
		for (int i = 0; i < setting.getChildCount(); i++) {
			// Takes the last child tagged 21 as the note to watch.
			if (setting.getChildByIndex(i).getTag() == 21) {
				note = setting.getChildByIndex(i);
			}
		}
		float x = note.getX();
		advance(2);
		// In 2 s it moves more than 500 px to the right.
		assertTrue(note.getX() > x + 500);
		assertTrue(((Music) field(setting, "mMusic")).isPlaying());

		Text shown = field(setting, "numText");
		// Each arrow step is 0.01: one step right shows +0.01 and saves 1, and two steps left give
		// -1.
		tap(690, 500);
		assertEquals("+0.01", shown.getText().toString());
		assertEquals(1, activity.getSharedPreferences("setting", 0).getInt("num", 0));
		tap(310, 500);
		tap(310, 500);
		assertEquals("-0.01", shown.getText().toString());
		assertEquals(-1, activity.getSharedPreferences("setting", 0).getInt("num", 0));
		tap(905, 540);
		tap(690, 500); // an arrow during the fade does nothing
		assertEquals(-1, activity.getSharedPreferences("setting", 0).getInt("num", 0));
		advance(1.2);
		assertTrue(scene() instanceof MainScene);

		openRing();
		openSongSelect();
		// The saved -1 carries into a later play, whose startCount the test expects to be 10.
		assertEquals(10, (int) (Integer) field(play(), "startCount"));
	}

	@Test
	public void recordsShowCountsBestsMedalsAndCourseBarsAndScroll() {
		launch();
		// Written after launch and before the records screen is opened.
		activity.getSharedPreferences("data", 0).edit().putInt("playCount", 7).commit();
		activity.getSharedPreferences("song", 0).edit().putInt("Kronoseasy", 999999).putBoolean("Kronosefc", true)
				.putInt("Kronoshard", 960000).commit();
		activity.getSharedPreferences("course", 0).edit().putInt("Defaultscoreeasy", 2000000)
				.putString("DefaultclearGaugeeasy", "normal").putInt("Defaultscorehard", 2999997).commit();
		openRing();
		tap(400, 420);
		advance(1.2);
		RecordsScene records = (RecordsScene) scene();
		Entity dummy = field(records, "dummy");
		// songs is the number of ';'-separated entries in SongTitleList.list.
		int songs = SongTitleList.list.split(";").length;
		assertEquals("総プレイ回数：7|", row(dummy, 0, 1));
		// Kronos easy at 999999 with a full combo holds all three easy titles; hard at 960000
		// holds only the first.
		assertEquals("獲得称号|easy|× 1 / " + songs + "|× 1 / " + songs + "|× 1 / " + songs + "|hard|× 1 / " + songs
				+ "|× 0 / " + songs + "|× 0 / " + songs + "|", row(dummy, indexOf(dummy, "獲得称号"), 9));

		int kronos = indexOf(dummy, "Kronos");
		assertEquals("Kronos|easy|999999|hard|960000|", row(dummy, kronos, 5));
		List<String> marks = new ArrayList<String>();
		int course = indexOf(dummy, "Default");
		for (int i = kronos; i < dummy.getChildCount(); i++) {
			// Sprites among the 12 children after Kronos's row and the 8 after the course's row; x
			// 310 is the easy column and 700 the hard one.
			if (dummy.getChildByIndex(i) instanceof Sprite && (i < kronos + 12 || i > course && i < course + 8)) {
				marks.add(image(dummy.getChildByIndex(i)) + "@" + (int) dummy.getChildByIndex(i).getX());
			}
		}
		assertEquals("[mark_bronze.png@310, mark_silver.png@340, mark_gold.png@370, mark_bronze.png@700, "
				+ "course_bar_light_blue.png@310, course_bar_light_gold.png@700]", marks.toString());
		assertEquals("Default|easy|2000000|hard|2999997|", row(dummy, course, 5));

		// A 300 px drag up leaves the list at -1200; dragging down brings it back to 0, its top.
		drag(500, 400, 500, 100);
		assertEquals(-1200, dummy.getY(), 0.01);
		drag(500, 100, 500, 500);
		assertEquals(0, dummy.getY(), 0.01);
		backToTitle(905, 540);
	}

	@Test
	public void creditsScrollAndOpenALinkUnlessTheDragLeavesIt() {
		launch();
		openRing();
		tap(600, 420);
		advance(1.2);
		Entity dummy = field(scene(), "dummy");
		assertEquals("アプリ作者 : kazeno|", row(dummy, 0, 1));
		drag(500, 400, 500, 100);
		assertEquals(-300, dummy.getY(), 0.01);
		// Drains activities started earlier, so the next read holds the tap's alone.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		// A tap on a link line opens it with ACTION_VIEW.
		tap(240, 128);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://piposozai.blog76.fc2.com/", browse.getDataString());
		// A drag that starts at (350, 208) and moves away opens nothing.
		drag(350, 208, 350, 400);
		assertNull(shadowOf(activity).getNextStartedActivity());
		backToTitle(905, 540);
	}
}
