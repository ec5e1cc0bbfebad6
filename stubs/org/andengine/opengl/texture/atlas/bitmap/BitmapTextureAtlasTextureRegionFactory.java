/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): makes regions as
 * large as their image in the assets.
 */
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	/**
	 * AndEngine rejects a non-empty base path not ending in a slash; any string is taken here.
	 */
	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	private static BitmapFactory.Options bounds(final Context pContext, final String pAssetPath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(sAssetBasePath + pAssetPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			throw new IllegalArgumentException("Failed loading asset " + sAssetBasePath + pAssetPath, e);
		}
		return options;
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pAtlas, final Context pContext, final String pAssetPath, final int pX, final int pY) {
		final BitmapFactory.Options options = bounds(pContext, pAssetPath);
		// Nothing checks that the image fits the atlas, unlike AndEngine, which throws.
		pAtlas.addTextureAtlasSource();
		return new TextureRegion(pAtlas, pX, pY, options.outWidth, options.outHeight);
	}

	public static TiledTextureRegion createTiledFromAsset(final BitmapTextureAtlas pAtlas, final Context pContext, final String pAssetPath, final int pX, final int pY, final int pTileColumns, final int pTileRows) {
		final BitmapFactory.Options options = bounds(pContext, pAssetPath);
		pAtlas.addTextureAtlasSource();
		return new TiledTextureRegion(pAtlas, pX, pY, options.outWidth, options.outHeight, pTileColumns, pTileRows);
	}
}
