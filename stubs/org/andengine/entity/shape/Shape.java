/*
 * Stand-in for the AndEngine game engine (see Entity): an entity with a size, which rotates and
 * scales about its centre and can be hit.
 */
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;

public class Shape extends Entity implements ITouchArea {
	protected float mWidth, mHeight;
	private int mBlendSource, mBlendDestination;

	public Shape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		setSize(pWidth, pHeight);
	}

	protected void setSize(final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
		setRotationCenter(pWidth / 2, pHeight / 2);
		setScaleCenter(pWidth / 2, pHeight / 2);
	}

	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }

	/**
	 * These are only stored, whereas in AndEngine they are the GL blend factors used when the
	 * shape is drawn.
	 */
	public void setBlendFunction(final int pSource, final int pDestination) {
		mBlendSource = pSource;
		mBlendDestination = pDestination;
	}

	/** Whether the point, in scene coordinates, lies on this shape; alpha and colour don't matter. */
	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= mWidth && local[1] >= 0 && local[1] <= mHeight;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
