/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): the music the
 * engine's clock moves on.
 */
package org.andengine.audio.music;

import java.util.ArrayList;

public class MusicManager {
	private final ArrayList<Music> mMusics = new ArrayList<Music>();

	void add(final Music pMusic) { mMusics.add(pMusic); }
	void remove(final Music pMusic) { mMusics.remove(pMusic); }

	public void onUpdate(final float pSecondsElapsed) {
		for (final Music music : new ArrayList<Music>(mMusics)) {
			music.onUpdate(pSecondsElapsed);
		}
	}
}
