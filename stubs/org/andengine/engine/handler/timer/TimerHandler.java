/*
 * Stand-in for the AndEngine game engine (see Entity): calls back once per whole period that
 * has elapsed; once only, unless it resets itself.
 */
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
	private final double mTimerSeconds;
	private final boolean mAutoReset;
	private final ITimerCallback mCallback;
	private double mElapsed;
	private boolean mTriggered;

	public TimerHandler(final float pTimerSeconds, final ITimerCallback pCallback) {
		this(pTimerSeconds, false, pCallback);
	}

	public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pCallback) {
		mTimerSeconds = pTimerSeconds;
		mAutoReset = pAutoReset;
		mCallback = pCallback;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (mTriggered) {
			return;
		}
		mElapsed += pSecondsElapsed;
		while (mElapsed >= mTimerSeconds && !mTriggered) {
			mElapsed -= mTimerSeconds;
			mTriggered = !mAutoReset;
			mCallback.onTimePassed(this);
		}
	}

	@Override
	public void reset() {
		mTriggered = false;
		mElapsed = 0;
	}
}
