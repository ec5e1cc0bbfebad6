/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): whether sound and
 * music are wanted.
 */
package org.andengine.engine.options;

public class AudioOptions {
	private boolean mNeedsSound, mNeedsMusic;

	public void setNeedsSound(final boolean pNeedsSound) { mNeedsSound = pNeedsSound; }
	public void setNeedsMusic(final boolean pNeedsMusic) { mNeedsMusic = pNeedsMusic; }
}
