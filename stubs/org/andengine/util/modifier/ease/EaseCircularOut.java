/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a quarter circle
 * that ends slow.
 */
package org.andengine.util.modifier.ease;

public class EaseCircularOut implements IEaseFunction {
	private static final EaseCircularOut INSTANCE = new EaseCircularOut();

	public static EaseCircularOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float p = pSecondsElapsed / pDuration - 1;
		return (float) Math.sqrt(1 - p * p);
	}
}
