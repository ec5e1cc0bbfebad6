/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a rectangle of a
 * texture.
 */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
	private final ITexture mTexture;
	private final float mWidth, mHeight;

	/**
	 * pX and pY are dropped here; AndEngine keeps the position for texture coordinates.
	 */
	public TextureRegion(final ITexture pTexture, final float pX, final float pY, final float pWidth, final float pHeight) {
		mTexture = pTexture;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public float getWidth() { return mWidth; }

	@Override
	public float getHeight() { return mHeight; }

	@Override
	public ITexture getTexture() { return mTexture; }
}
