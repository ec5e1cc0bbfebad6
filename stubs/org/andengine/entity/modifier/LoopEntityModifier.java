/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): runs a modifier
 * again and again, for ever or a given number of times.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class LoopEntityModifier implements IEntityModifier {
	private final IEntityModifier mModifier;
	private final int mLoopCount;
	private int mLoop;

	public LoopEntityModifier(final IEntityModifier pModifier) {
		this(pModifier, -1);
	}

	public LoopEntityModifier(final IEntityModifier pModifier, final int pLoopCount) {
		mModifier = pModifier;
		mLoopCount = pLoopCount;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final Entity pEntity) {
		float left = pSecondsElapsed;
		while (left > 0 && !isFinished()) {
			final float used = mModifier.onUpdate(left, pEntity);
			left -= used;
			if (mModifier.isFinished()) {
				mLoop++;
				if (!isFinished()) {
					mModifier.reset();
				}
			}
			if (used == 0) {
				break;
			}
		}
		return pSecondsElapsed - left;
	}

	@Override
	public boolean isFinished() { return mLoopCount >= 0 && mLoop >= mLoopCount; }

	@Override
	public float getDuration() { return mLoopCount < 0 ? Float.POSITIVE_INFINITY : mModifier.getDuration() * mLoopCount; }

	@Override
	public void reset() {
		mLoop = 0;
		mModifier.reset();
	}
}
