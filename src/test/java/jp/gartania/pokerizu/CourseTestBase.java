/*
 * Adds course helpers on top of the song test base. They reach course select from the title, put
 * pack files in place, and step a play scene while touching notes as their time comes.
 */
package jp.gartania.pokerizu;

import java.util.ArrayList;

/** What the course tests share: the way to course select, the packs, and a player's hands in play. */
public abstract class CourseTestBase extends SongTestBase {
	/** All eight packs on external storage at their exact sizes, before the title is built. */
	protected static void putPacks() throws Exception {
		// Pack 1's file name has no number; packs 2 to 8 end in theirs.
		long[] size = {57342000, 25778224, 25995312, 19656752, 34023472, 25233456, 23965744, 31264816};
		for (int i = 1; i <= 8; i++) {
			pack("pokerizu_extend" + (i == 1 ? "" : i) + ".obb", size[i - 1]);
		}
	}

	/** On the title: a touch opens the ring, its song button the group menu, then the course button. */
	protected CourseSelectScene openCourses() {
		openRing();
		openGroups();
		tap(800, 290);
		advance(2.7);
		return (CourseSelectScene) scene();
	}

	/**
	 * Plays the stage on screen until it ends or its count reaches until: from note number from on,
	 * each note is played on time as in playWell; the ones before are let pass.
	 */
	protected void play(int from, int until) {
		PlayScene ps = (PlayScene) scene();
		ArrayList<Note> notes = notes(ps);
		// Stops once the engine holds another scene, such as the next stage or the result, or when
		// count reaches until; Integer.MAX_VALUE plays to the chart's end.
		while (scene() == ps && num(ps, "count") < until) {
			int t = num(ps, "targetNoteNum");
			// The size check stops indexing past the last note; a note is played from ten count
			// units before its timing.
			if (t >= from && t < notes.size() && num(ps, "count") >= notes.get(t).getTiming() - 10) {
				playWell(ps, t, t + 1);
			}
			advance(0.01);
		}
	}

	protected String gaugeShown() {
		return text(scene(), "tGaugePercent");
	}

	/** The pause button, then the pause menu's button at x (retry 340, end 740). */
	protected void pauseAndTap(float x) {
		tap(65, 540);
		advance(0.3);
		tap(x, 300);
		advance(1.5);
	}
}
