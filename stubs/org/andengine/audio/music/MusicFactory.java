/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): makes music from an
 * Ogg Vorbis file, as long as the file is; a missing file throws IOException.
 */
package org.andengine.audio.music;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class MusicFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext, final String pAssetPath) throws IOException {
		try (InputStream in = pContext.getAssets().open(sAssetBasePath + pAssetPath)) {
			return new Music(pMusicManager, oggSeconds(in));
		}
	}

	public static Music createMusicFromFile(final MusicManager pMusicManager, final File pFile) throws IOException {
		try (InputStream in = new FileInputStream(pFile)) {
			return new Music(pMusicManager, oggSeconds(in));
		}
	}

	/**
	 * An Ogg Vorbis stream lasts the granule position of its last page divided by the sample rate
	 * of its identification header; anything else counts as no time at all.
	 */
	public static float oggSeconds(final InputStream pIn) throws IOException {
		final byte[] data = pIn.readAllBytes();
		final String text = new String(data, StandardCharsets.ISO_8859_1);
		final int header = text.indexOf("\u0001vorbis");
		final int lastPage = text.lastIndexOf("OggS");
		if (header < 0 || lastPage < 0 || lastPage + 14 > data.length) {
			return 0;
		}
		final ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		final int sampleRate = buffer.getInt(header + 12);
		return sampleRate > 0 ? (float) buffer.getLong(lastPage + 6) / sampleRate : 0;
	}
}
