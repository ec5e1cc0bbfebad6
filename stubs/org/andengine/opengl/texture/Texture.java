/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a texture that is
 * loaded or not; nothing goes to a graphics card.
 */
package org.andengine.opengl.texture;

public abstract class Texture implements ITexture {
	private boolean mLoaded;

	@Override
	public void load() { mLoaded = true; }

	@Override
	public void unload() { mLoaded = false; }

	@Override
	public boolean isLoadedToHardware() { return mLoaded; }
}
