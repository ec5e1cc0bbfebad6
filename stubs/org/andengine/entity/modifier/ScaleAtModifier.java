/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): scales an entity
 * about a given centre.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class ScaleAtModifier extends ScaleModifier {
	private final float mScaleCenterX, mScaleCenterY;

	public ScaleAtModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final float pScaleCenterX, final float pScaleCenterY) {
		super(pDuration, pFromX, pToX, pFromY, pToY);
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	@Override
	protected void onStart(final Entity pEntity) {
		pEntity.setScaleCenter(mScaleCenterX, mScaleCenterY);
	}
}
