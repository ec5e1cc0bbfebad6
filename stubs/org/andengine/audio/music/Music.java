/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): music that plays,
 * silently, on the engine's clock for the length of its file and then stops unless it loops.
 */
package org.andengine.audio.music;

public class Music {
	private final MusicManager mMusicManager;
	private final float mDuration;
	private float mPosition, mVolume = 1;
	private boolean mPlaying, mLooping, mReleased;

	Music(final MusicManager pMusicManager, final float pDuration) {
		mMusicManager = pMusicManager;
		mDuration = pDuration;
		pMusicManager.add(this);
	}

	void onUpdate(final float pSecondsElapsed) {
		if (!mPlaying) {
			return;
		}
		mPosition += pSecondsElapsed;
		if (mPosition >= mDuration) {
			if (mLooping && mDuration > 0) {
				mPosition %= mDuration;
			} else {
				mPosition = mDuration;
				mPlaying = false;
			}
		}
	}

	public void play() {
		// A released music is silently ignored here; AndEngine throws when a released music is
		// played.
		if (mReleased) {
			return;
		}
		if (mPosition >= mDuration) {
			mPosition = 0;
		}
		mPlaying = true;
	}

	public void resume() {
		play();
	}

	public void pause() {
		mPlaying = false;
	}

	public void stop() {
		mPlaying = false;
		mPosition = 0;
	}

	public void release() {
		stop();
		mReleased = true;
		mMusicManager.remove(this);
	}

	public boolean isPlaying() { return mPlaying; }
	public void setLooping(final boolean pLooping) { mLooping = pLooping; }
	public void seekTo(final int pMilliseconds) { mPosition = Math.min(pMilliseconds / 1000f, mDuration); }
	public float getVolume() { return mVolume; }
	public void setVolume(final float pVolume) { mVolume = pVolume; }
}
