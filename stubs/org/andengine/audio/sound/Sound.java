/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a short sound; it is
 * silent and only counts how often it was played.
 */
package org.andengine.audio.sound;

public class Sound {
	private int mPlayCount;
	private boolean mReleased;

	public void play() {
		// Ignored once released; AndEngine throws instead.
		if (!mReleased) {
			mPlayCount++;
		}
	}

	public void release() { mReleased = true; }
	public int getPlayCount() { return mPlayCount; }
}
