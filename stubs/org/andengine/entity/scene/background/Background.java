/*
 * Stand-in for the AndEngine game engine (see Entity): a scene's background colour.
 */
package org.andengine.entity.scene.background;

public class Background {
	/**
	 * The colour is only stored and nothing is drawn, whereas AndEngine clears the screen to it.
	 */
	private final float mRed, mGreen, mBlue;

	public Background(final float pRed, final float pGreen, final float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public void onUpdate(final float pSecondsElapsed) {
	}
}
