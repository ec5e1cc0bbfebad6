/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a part of a texture.
 */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public interface ITextureRegion {
	float getWidth();

	float getHeight();

	ITexture getTexture();
}
