/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a typeface at a
 * size and colour. Text is measured from the size: Latin characters are 0.6 of it wide, others
 * (Japanese) the whole size, a line 1.2 of it high.
 */
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class Font {
	private final ITexture mTexture;
	private final Typeface mTypeface;
	private final float mSize;
	private final int mColor;

	public Font(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		mTexture = pTexture;
		mTypeface = pTypeface;
		mSize = pSize;
		mColor = pColor;
	}

	public void load() {
		mTexture.load();
	}

	public void unload() {
		mTexture.unload();
	}

	public float getLineHeight() {
		return mSize * 1.2f;
	}

	/**
	 * The typeface and colour play no part here, whereas AndEngine measures the glyphs rendered
	 * with the typeface.
	 */
	public float measureText(final String pText) {
		float width = 0;
		for (int i = 0; i < pText.length(); i++) {
			width += (pText.charAt(i) < 0x2E80) ? mSize * 0.6f : mSize;
		}
		return width;
	}
}
