/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a texture of a size
 * that images are placed on.
 */
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas extends Texture {
	private final int mWidth, mHeight;
	private int mSourceCount;

	/**
	 * The manager and options are ignored here; AndEngine keeps them for loading.
	 */
	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }

	void addTextureAtlasSource() {
		mSourceCount++;
	}

	public void clearTextureAtlasSources() {
		mSourceCount = 0;
	}
}
