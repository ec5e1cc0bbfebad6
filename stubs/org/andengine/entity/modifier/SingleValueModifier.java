/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a modifier that
 * takes one value of an entity from one number to another.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class SingleValueModifier extends DurationEntityModifier {
	private final float mFrom, mTo;

	protected SingleValueModifier(final float pDuration, final float pFrom, final float pTo, final IEaseFunction pEaseFunction) {
		super(pDuration, pEaseFunction);
		mFrom = pFrom;
		mTo = pTo;
	}

	protected abstract void onSetValue(Entity pEntity, float pValue);

	@Override
	protected void onSetValues(final Entity pEntity, final float p) {
		onSetValue(pEntity, span(mFrom, mTo, p));
	}
}
