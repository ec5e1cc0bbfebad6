/*
 * Stand-in for the AndEngine game engine (see Entity): a sprite that steps through the tiles of
 * its region, one every frame duration.
 */
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {
	private final int mTileCount;
	private int mCurrentTileIndex;
	private boolean mAnimationRunning, mLoop;
	private float mFrameSeconds, mElapsed;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		mTileCount = pTiledTextureRegion.getTileCount();
	}

	public void animate(final long pFrameDurationEach, final boolean pLoop) {
		mFrameSeconds = pFrameDurationEach / 1000f;
		mLoop = pLoop;
		mElapsed = 0;
		mCurrentTileIndex = 0;
		mAnimationRunning = true;
	}

	public int getCurrentTileIndex() { return mCurrentTileIndex; }

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if (mAnimationRunning && mFrameSeconds > 0) {
			mElapsed += pSecondsElapsed;
			while (mAnimationRunning && mElapsed >= mFrameSeconds) {
				mElapsed -= mFrameSeconds;
				// Only the index moves here, whereas in AndEngine it picks the tile that the
				// sprite draws.
				if (mCurrentTileIndex + 1 < mTileCount) {
					mCurrentTileIndex++;
				} else if (mLoop) {
					mCurrentTileIndex = 0;
				} else {
					mAnimationRunning = false;
				}
			}
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
}
