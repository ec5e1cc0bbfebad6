/*
 * Checks the way from the title's group buttons into SongSelectScene, and what that scene shows
 * and saves. A group whose extend pack is missing plays a boo and shows a toast; packs are faked
 * with pack(name, size) before launch. The last test browses the list, reads the shown bests and
 * medals and flips every option and setting. It then reopens the screen to see what was remembered
 * through the select, option and offsets preferences.
 */
package jp.gartania.pokerizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.TreeMap;

import org.andengine.audio.music.Music;
import org.andengine.audio.sound.Sound;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SongSelectTest extends SongTestBase {
	@Test
	public void songButtonSlidesInGroupsMissingPackBoosBottomTapSlidesBackDefaultOpensSongSelect() {
		launch();
		openRing();
		openGroups();
		MainScene title = (MainScene) scene();
		tap(400, 100);
		advance(0.5);
		// The missing pack boos once and leaves the group buttons up, with selectStep still 5.
		assertEquals(1, ((Sound) field(title, "sBoo")).getPlayCount());
		assertEquals("please download extend pack vol.2 or 3", ShadowToast.getTextOfLatestToast());
		assertEquals(5, num(title, "selectStep"));
		// A tap near the bottom slides the groups back out, to y -370.
		tap(500, 550);
		advance(0.5);
		assertEquals(-370, ((Sprite) field(title, "song_default")).getY(), 0.01);
		tap(500, 60);
		advance(0.5);
		tap(200, 100);
		advance(1.2);
		assertTrue(scene() instanceof SongSelectScene);
		// The chosen group is saved as slt, 0 for default.
		assertEquals(0, prefs("song").getInt("slt", -1));
	}

	@Test
	public void aPackCountsOnlyAtItsExactSizeAndOpensItsGroup() throws Exception {
		pack("pokerizu_extend8.obb", 31264816);
		pack("pokerizu_extend4.obb", 19656751);
		launch();
		openRing();
		openGroups();
		tap(600, 100);
		advance(0.5);
		// An extend4 file is present, yet this group still asks for vol.4 or 5, so that file did
		// not count at this size.
		assertEquals("please download extend pack vol.4 or 5", ShadowToast.getTextOfLatestToast());
		tap(200, 290);
		advance(2.5);
		SongSelectScene s = (SongSelectScene) scene();
		// The group opened from (200, 290) is saved as slt 4 and lists 10 songs.
		assertEquals(4, prefs("song").getInt("slt", -1));
		assertEquals(10, num(s, "listSize"));
		assertEquals("Funny Funky Freaky", prefs("select").getString("name", ""));
	}

	@Test
	public void songSelectBrowsesShowsBestsTogglesLevelSetsOptionsAndRemembers() {
		// Bests seeded before launch: easy 950000 without a full combo, hard 999999 with one.
		prefs("song").edit().putInt("Fading Stareasy", 950000).putInt("Fading Starhard", 999999).putBoolean("Fading Starhfc", true).commit();
		launch();
		openRing();
		openGroups();
		tap(200, 100);
		advance(2.5);
		SongSelectScene s = (SongSelectScene) scene();
		// The manual overlay is up at first; (845, 57) closes it and saves man false.
		assertEquals(1, ((Sprite) field(s, "manualBack")).getAlpha(), 0);
		tap(845, 57);
		advance(0.3);
		assertFalse(prefs("option").getBoolean("man", true));
		assertEquals("composer unknown", text(s, "tArtist"));
		// Dragging 100 px up moves the list on to Fading Star and writes it to select/name.
		drag(650, 300, 650, 200);
		advance(0.2);
		assertEquals("Fading Star", prefs("select").getString("name", ""));
		assertEquals("950000", text(s, "tScore"));
		// 950000 ranks SS; only bronze is at y 515, and gold waits off screen at 1000.
		assertEquals("SS", text(s, "tRank"));
		assertEquals("LV 1 LV 6", text(s, "tEasy") + " " + text(s, "tHard"));
		assertEquals(515, ((Sprite) field(s, "markBronze")).getY(), 0);
		assertEquals(1000, ((Sprite) field(s, "markGold")).getY(), 0);
		Music demo = field(s, "mThinking");
		assertTrue(demo == ((Music[]) field(s, "musics"))[1] && demo.isPlaying());
		// A touch held 0.09 s below the centre moves one song on, and one above moves one song
		// back.
		touch(MotionEvent.ACTION_DOWN, 900, 440);
		advance(0.09);
		touch(MotionEvent.ACTION_UP, 900, 440);
		advance(0.2);
		assertEquals("TRIP!! TRIP!!", prefs("select").getString("name", ""));
		touch(MotionEvent.ACTION_DOWN, 900, 160);
		advance(0.09);
		touch(MotionEvent.ACTION_UP, 900, 160);
		advance(0.2);
		assertEquals("Fading Star", prefs("select").getString("name", ""));
		// Toggles to hard: 999999 ranks SSS, and the stored full combo brings gold and silver in.
		tap(100, 300);
		advance(0.2);
		assertEquals("999999 SSS", text(s, "tScore") + " " + text(s, "tRank"));
		assertEquals(515, ((Sprite) field(s, "markGold")).getY(), 0);
		assertEquals(515, ((Sprite) field(s, "markSilver")).getY(), 0);

		tap(950, 57);
		advance(0.3);
		// Each position flips one option once; after all eight, the whole map is checked sorted by
		// key.
		float[][] options = {{340, 165}, {130, 525}, {130, 165}, {340, 525}, {340, 345}, {550, 165}, {550, 345}, {130, 345}};
		for (float[] o : options) {
			tap(o[0], o[1]);
		}
		assertEquals("{man=false, noflick=true, notetype2=true, reverse=true, rotation=false, select=false, sound=true, stop=true, vibrate=true}",
				new TreeMap<>(prefs("option").getAll()).toString());
		assertEquals("アプリの再起動時に有効になります", ShadowToast.getTextOfLatestToast());
		// (950, 500) leaves speed at 7, then (650, 500) leaves it at 1.
		tap(950, 500);
		assertEquals(7, prefs("option").getInt("speed", 0));
		tap(650, 500);
		assertEquals(1, prefs("option").getInt("speed", 0));
		// Two taps at (945, 300) and one at (675, 300) leave the song's offset at 5, shown in
		// thousandths as +0.005.
		tap(945, 300);
		tap(945, 300);
		tap(675, 300);
		assertEquals(5, prefs("offsets").getInt("Fading Star", 0));
		assertEquals("+0.005", text(s, "tOffset"));
		tap(950, 57);
		advance(0.3);
		tap(845, 57);
		assertTrue(prefs("option").getBoolean("man", false));
		tap(845, 57);
		assertFalse(prefs("option").getBoolean("man", true));

		// Back to the title; reopening song select restores the last song, the hard level and its
		// best.
		tap(900, 560);
		advance(1.2);
		assertTrue(scene() instanceof MainScene);
		openRing();
		s = openSongSelect();
		assertEquals("Fading Star", text(s, "tOffsetTitle"));
		assertFalse((Boolean) field(s, "easy"));
		assertEquals("999999", text(s, "tScore"));
	}
}
