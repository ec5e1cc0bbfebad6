/*
 * Helpers shared by the song tests: fixed tap routes to the groups, song select and a started
 * PlayScene, readers for scene fields, and a player that times touches to PlayScene's count.
 * waitFor, flick and playWell build on each other, so a note is pressed when count nears its
 * timing and is then released or flicked as its type says. image and shows tell which asset a
 * sprite draws, from the activity's texture cache.
 */
package jp.gartania.pokerizu;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

/** Ways to the song screens and a player's hands on PlayScene's lanes, shared by the song tests. */
public abstract class SongTestBase extends GameTestBase {
	/** From the ring menu: the song button slides the group buttons in. */
	protected void openGroups() {
		tap(500, 60);
		advance(0.5);
	}

	/** From the ring menu: song button, default group; the manual overlay is closed when it shows. */
	protected SongSelectScene openSongSelect() {
		openGroups();
		tap(200, 100);
		advance(2.5);
		SongSelectScene s = (SongSelectScene) scene();
		if ((Boolean) field(s, "man")) {
			tap(845, 57);
		}
		return s;
	}

	/** Presses play and waits until the song has started. */
	protected PlayScene play() {
		tap(100, 520);
		advance(1.2);
		PlayScene p = (PlayScene) scene();
		advance(3.1);
		return p;
	}

	protected static String text(Object scene, String name) {
		return ((Text) field(scene, name)).getText().toString();
	}

	protected static int num(Object o, String name) {
		// Throws a NullPointerException on unboxing when the field holds null.
		return (Integer) field(o, name);
	}

	protected static ArrayList<Note> notes(PlayScene p) {
		return field(p, "noteList");
	}

	protected void waitCount(PlayScene p, int c) {
		// Steps 0.016 s at a time, so count may pass c by one step; the loop never ends while
		// count stands still, as during a pause.
		while (num(p, "count") < c) {
			advance(0.016);
		}
	}

	protected void waitFor(PlayScene p, Note n, int early) {
		// early > 0 stops before the timing and early < 0 after it: a timing of 1000 with early 8
		// waits to 992.
		waitCount(p, n.getTiming() - early);
	}

	protected static float laneY(Note n) {
		return n.getLane() * 91 + 64;
	}

	/** A swipe of 40 px from (500, y) in keypad direction d, then the finger leaves. */
	protected void flick(int d, float y) {
		// Keypad layout with 7, 8, 9 at the top: d = 8 gives dx 0, dy -1, a swipe up; d = 6 gives
		// dx 1, dy 0, a swipe right; d = 5 gives no move.
		float dx = (d - 1) % 3 - 1, dy = 1 - (d - 1) / 3;
		touch(MotionEvent.ACTION_MOVE, 500 + dx * 20, y + dy * 20);
		touch(MotionEvent.ACTION_MOVE, 500 + dx * 40, y + dy * 40);
		touch(MotionEvent.ACTION_UP, 500 + dx * 40, y + dy * 40);
	}

	/** Plays notes from..to-1 on time: taps, flicks in their direction, holds to their end. */
	protected void playWell(PlayScene p, int from, int to) {
		ArrayList<Note> nl = notes(p);
		for (int i = from; i < to; i++) {
			Note n = nl.get(i);
			waitFor(p, n, 8);
			touch(MotionEvent.ACTION_DOWN, 500, laneY(n));
			// Type 0 starts a hold: the finger stays down, and the next note, its end, decides how
			// it lets go.
			if (n.getNoteType() == 0) {
				n = nl.get(++i);
				waitFor(p, n, 8);
			}
			// Type 5 ends with a plain release; any other type is flicked in its keypad direction.
			if (n.getNoteType() == 5) {
				touch(MotionEvent.ACTION_UP, 500, laneY(n));
			} else {
				flick(n.getNoteType(), laneY(n));
			}
		}
	}

	/** The asset a sprite shows, found by its region in the activity's texture cache. */
	protected String image(Entity e) {
		Map<String, ?> pool = field(activity.getResourceUtil(), "textureRegionPool");
		for (Map.Entry<String, ?> p : pool.entrySet()) {
			// Compared by identity; the method returns null when the region is not in the pool.
			if (p.getValue() == ((Sprite) e).getTextureRegion()) {
				return p.getKey();
			}
		}
		return null;
	}

	/** Whether the scene shows a sprite of the given image. */
	protected boolean shows(Scene s, String image) {
		for (int i = 0; i < s.getChildCount(); i++) {
			// Only direct children of the scene are searched.
			if (s.getChildByIndex(i) instanceof Sprite && image.equals(image(s.getChildByIndex(i)))) {
				return true;
			}
		}
		return false;
	}
}
