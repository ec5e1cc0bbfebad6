package jp.gartania.pokerizu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.andengine.entity.text.Text;
import org.robolectric.RuntimeEnvironment;

/** What the course tests share: the way to course select, the packs, and a player's hands in play. */
public abstract class CourseTestBase extends GameTestBase {
	private boolean holding;

	/** All eight packs on external storage at their exact sizes, before the title is built. */
	protected static void putPacks() throws Exception {
		long[] size = {57342000, 25778224, 25995312, 19656752, 34023472, 25233456, 23965744, 31264816};
		File dir = new File(Environment.getExternalStorageDirectory(), "PokerizuData");
		dir.mkdirs();
		for (int i = 1; i <= 8; i++) {
			RandomAccessFile f = new RandomAccessFile(new File(dir, "pokerizu_extend" + (i == 1 ? "" : i) + ".obb"), "rw");
			f.setLength(size[i - 1]);
			f.close();
		}
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** On the title: a touch opens the ring, its song button the group menu, then the course button. */
	protected CourseSelectScene openCourses() {
		advance(1);
		tap(500, 300);
		advance(1.5);
		tap(500, 60);
		advance(0.5);
		tap(800, 290);
		advance(2.7);
		return (CourseSelectScene) scene();
	}

	/**
	 * Plays the stage on screen until it ends or its count reaches until: from note number from on,
	 * each note is touched on its lane at its time (taps, holds, flicks in their direction); the
	 * ones before are let pass.
	 */
	protected void play(int from, int until) {
		PlayScene ps = (PlayScene) scene();
		ArrayList<Note> notes = field(ps, "noteList");
		// a finger's move for each flick digit, as on a keypad (1 down-left ... 9 up-right)
		float[] move = {0, 0, -29, 30, 1, 30, 31, 30, -29, 0, 0, 0, 31, 0, -29, -30, 1, -30, 31, -30};
		while (scene() == ps && (Integer) field(ps, "count") < until) {
			int t = (Integer) field(ps, "targetNoteNum");
			if (t >= from && t < notes.size() && (Integer) field(ps, "count") >= notes.get(t).getTiming() - 10) {
				Note n = notes.get(t);
				float y = 75 + n.getLane() * 90;
				if (!holding) {
					touch(MotionEvent.ACTION_DOWN, 500, y);
				}
				holding = n.getNoteType() == 0;
				if (!holding) {
					if (n.getNoteType() != 5) {
						touch(MotionEvent.ACTION_MOVE, 500 + move[n.getNoteType() * 2], y + move[n.getNoteType() * 2 + 1]);
					}
					touch(MotionEvent.ACTION_UP, 500, y);
				}
			}
			advance(0.01);
		}
	}

	protected String gaugeShown() {
		return ((Text) field(scene(), "tGaugePercent")).getText().toString();
	}

	/** The pause button, then the pause menu's button at x (retry 340, end 740). */
	protected void pauseAndTap(float x) {
		tap(65, 540);
		advance(0.3);
		tap(x, 300);
		advance(1.5);
	}
}
