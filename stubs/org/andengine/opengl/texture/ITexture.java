/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a texture.
 */
package org.andengine.opengl.texture;

public interface ITexture {
	void load();

	void unload();

	boolean isLoadedToHardware();
}
