/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a change of an
 * entity over time. onUpdate returns the seconds it used of those given.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public interface IEntityModifier {
	float onUpdate(float pSecondsElapsed, Entity pEntity);

	boolean isFinished();

	float getDuration();

	void reset();
}
