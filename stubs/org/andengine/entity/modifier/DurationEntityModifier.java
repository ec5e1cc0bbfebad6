/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a modifier that
 * runs for a fixed time, setting its values from 0 to 1 of the way along.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class DurationEntityModifier implements IEntityModifier {
	private final float mDuration;
	private final IEaseFunction mEaseFunction;
	private float mElapsed;
	private boolean mStarted, mFinished;

	protected DurationEntityModifier(final float pDuration, final IEaseFunction pEaseFunction) {
		mDuration = pDuration;
		mEaseFunction = pEaseFunction == null ? IEaseFunction.DEFAULT : pEaseFunction;
	}

	/** Sets the entity's values for the given part of the way, 0 to 1. */
	protected abstract void onSetValues(Entity pEntity, float pPercentage);

	protected void onStart(final Entity pEntity) {
	}

	/**
	 * Unlike AndEngine, no listener is told when the modifier starts or finishes; only onStart
	 * runs.
	 */
	@Override
	public float onUpdate(final float pSecondsElapsed, final Entity pEntity) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			onStart(pEntity);
			onSetValues(pEntity, 0);
		}
		final float used = Math.min(pSecondsElapsed, mDuration - mElapsed);
		mElapsed += used;
		if (mElapsed >= mDuration) {
			mFinished = true;
			onSetValues(pEntity, 1);
		} else {
			onSetValues(pEntity, mEaseFunction.getPercentage(mElapsed, mDuration));
		}
		return used;
	}

	@Override
	public boolean isFinished() { return mFinished; }

	@Override
	public float getDuration() { return mDuration; }

	@Override
	public void reset() {
		mElapsed = 0;
		mStarted = false;
		mFinished = false;
	}

	protected static float span(final float pFrom, final float pTo, final float pPercentage) {
		return pFrom + (pTo - pFrom) * pPercentage;
	}
}
