/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): how far along a
 * modifier is, 0 to 1, for its elapsed time.
 */
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	IEaseFunction DEFAULT = (pSecondsElapsed, pDuration) -> pSecondsElapsed / pDuration;

	float getPercentage(float pSecondsElapsed, float pDuration);
}
