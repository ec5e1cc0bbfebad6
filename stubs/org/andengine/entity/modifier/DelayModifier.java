/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): only takes time.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class DelayModifier extends DurationEntityModifier {
	public DelayModifier(final float pDuration) {
		super(pDuration, null);
	}

	@Override
	protected void onSetValues(final Entity pEntity, final float p) {
	}
}
