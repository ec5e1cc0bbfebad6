/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a modifier that
 * takes two values of an entity, each from one number to another.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class DoubleValueModifier extends DurationEntityModifier {
	private final float mFromA, mToA, mFromB, mToB;

	protected DoubleValueModifier(final float pDuration, final float pFromA, final float pToA, final float pFromB, final float pToB, final IEaseFunction pEaseFunction) {
		super(pDuration, pEaseFunction);
		mFromA = pFromA;
		mToA = pToA;
		mFromB = pFromB;
		mToB = pToB;
	}

	protected abstract void onSetValues(Entity pEntity, float pValueA, float pValueB);

	@Override
	protected void onSetValues(final Entity pEntity, final float p) {
		onSetValues(pEntity, span(mFromA, mToA, p), span(mFromB, mToB, p));
	}
}
