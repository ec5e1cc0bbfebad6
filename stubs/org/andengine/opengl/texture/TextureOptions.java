/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): how a texture is
 * filtered.
 */
package org.andengine.opengl.texture;

public class TextureOptions {
	/**
	 * These carry no settings here; AndEngine's options hold filter and wrap modes.
	 */
	public static final TextureOptions DEFAULT = new TextureOptions();
	public static final TextureOptions BILINEAR = new TextureOptions();
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();
}
