/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a quarter circle
 * that starts slow.
 */
package org.andengine.util.modifier.ease;

public class EaseCircularIn implements IEaseFunction {
	private static final EaseCircularIn INSTANCE = new EaseCircularIn();

	public static EaseCircularIn getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float p = pSecondsElapsed / pDuration;
		return (float) (1 - Math.sqrt(1 - p * p));
	}
}
