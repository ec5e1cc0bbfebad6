/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): the loaded fonts.
 */
package org.andengine.opengl.font;

public class FontManager {
	public void loadFont(final Font pFont) {
		pFont.load();
	}
}
