/*
 * Stand-in for the AndEngine game engine (see Entity): a background of layers that shift by
 * their factor times the parallax value.
 */
package org.andengine.entity.scene.background;

import java.util.ArrayList;

import org.andengine.entity.Entity;

public class ParallaxBackground extends Background {
	private final ArrayList<ParallaxEntity> mParallaxEntities = new ArrayList<ParallaxEntity>();
	protected float mParallaxValue;

	public ParallaxBackground(final float pRed, final float pGreen, final float pBlue) {
		super(pRed, pGreen, pBlue);
	}

	public void attachParallaxEntity(final ParallaxEntity pParallaxEntity) {
		mParallaxEntities.add(pParallaxEntity);
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		for (final ParallaxEntity parallaxEntity : mParallaxEntities) {
			parallaxEntity.mEntity.onUpdate(pSecondsElapsed);
		}
	}

	public static class ParallaxEntity {
		/**
		 * The factor is never used here, whereas AndEngine draws each layer shifted by the factor
		 * times the parallax value.
		 */
		final float mParallaxFactor;
		final Entity mEntity;

		public ParallaxEntity(final float pParallaxFactor, final Entity pEntity) {
			mParallaxFactor = pParallaxFactor;
			mEntity = pEntity;
		}
	}
}
