/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): loads textures.
 */
package org.andengine.opengl.texture;

public class TextureManager {
	public boolean loadTexture(final ITexture pTexture) {
		pTexture.load();
		// Always true here; AndEngine gives false for a texture it already manages.
		return true;
	}
}
