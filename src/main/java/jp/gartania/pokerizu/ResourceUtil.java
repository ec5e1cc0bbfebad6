/*
 * Loads image assets from the gfx/ folder into sprites and keeps track of expansion obb files on
 * external storage. getInstance must run first: it records the activity and sets the asset base
 * paths that the texture, sound and music factories read. Each new image gets its own atlas,
 * rounded up to power-of-two sides and added to btaPool, and its region is cached by file name, so
 * later requests for the same file only build a new sprite on the cached region. The obb methods
 * work on indexes 1 to 8 of three parallel arrays filled by setFilePath, and both reset methods
 * drop the singleton so the next getInstance starts fresh.
 */
package jp.gartania.pokerizu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Singleton holding caches of texture regions keyed by asset file name, plus the atlases behind
 * them so they can all be unloaded together. The caches are static, so an instance kept from
 * before a reset shares them with the current one.
 */
public class ResourceUtil {
	/**
	 * Set only when the singleton is created, so a later getInstance call with a different
	 * activity keeps the first one until a reset nulls self.
	 */
	private static BaseGameActivity gameActivity;
	private static ResourceUtil self;
	private static HashMap<String, Music> musicbox = new HashMap<String, Music>();

	/**
	 * Every atlas created by getSprite or getAnimatedSprite, kept so resetAllTexture can unload
	 * them all in one pass.
	 */
	private static List<BitmapTextureAtlas> btaPool;
	private static HashMap<String, ITextureRegion> textureRegionPool;
	private static HashMap<String, TiledTextureRegion> tiledTextureRegionPool;
	/**
	 * Static and untouched by either reset method, so it keeps its value across scene changes.
	 */
	private static boolean musicLoaded = false;

	/**
	 * One slot more than the file count because setFilePath fills only indexes 1 to extendFileNum
	 * - 1 and slot 0 stays unset.
	 */
	private static int extendFileNum=9;//拡張obbのファイル数(現状は8個)
	private static boolean ismounted[] = new boolean[extendFileNum];
	private static String filePath[]= new String[extendFileNum];
	private static long fileSize[]=new long[extendFileNum];

	private ResourceUtil() {
		if (textureRegionPool == null)
			textureRegionPool = new HashMap<String, ITextureRegion>();
		if (tiledTextureRegionPool == null)
			tiledTextureRegionPool = new HashMap<String, TiledTextureRegion>();
		if (btaPool == null)
			btaPool = new ArrayList<BitmapTextureAtlas>();
	}

	// ResourceUtilクラスのインスタンスを取得する
	public static ResourceUtil getInstance(BaseGameActivity context) {
		// Only the first call, or the first after a reset, stores the activity and sets the base
		// paths; later calls return the same instance and ignore their argument.
		if (self == null) {
			self = new ResourceUtil();
			gameActivity = context;
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");//テクスチャのOpenGLにおける相対パス
			SoundFactory.setAssetBasePath("mfx/");//効果音のOpenGLにおける相対パス
			MusicFactory.setAssetBasePath("mfx/");//音楽のOpenGLにおける相対パス
		}
		return self;
	}

	public Sprite getSprite(String fileName) {
		Sprite s;
		if (textureRegionPool.containsKey(fileName)) {
			//mapに登録されているとき
			s = new Sprite(0, 0, textureRegionPool.get(fileName), gameActivity.getVertexBufferObjectManager());
			// Standard alpha blending, whereas getAnimatedSprite uses GL_ONE, GL_ONE.
			s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		} else {
			//初読み込みの画像について
			InputStream is = null;
			try {
				is = gameActivity.getResources().getAssets().open("gfx/" + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The bitmap is decoded only to read its width and height for sizing the atlas; the
			// region itself is loaded from the asset again by the factory below, through the gfx/
			// base path set in getInstance.
			Bitmap bm = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}
			// Both sides are rounded up by getTwoPowerSize, so a 300x100 image gets a 512x128
			// atlas.
			final BitmapTextureAtlas bta = new BitmapTextureAtlas(gameActivity.getTextureManager(), getTwoPowerSize(bm.getWidth()), getTwoPowerSize(bm.getHeight()),
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			gameActivity.getEngine().getTextureManager().loadTexture(bta);
			btaPool.add(bta);

			ITextureRegion btr = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta, gameActivity, fileName, 0, 0);
			s = new Sprite(0, 0, btr, gameActivity.getVertexBufferObjectManager());
			s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			// Cached only after its atlas is loaded and tracked, so a later call for this file
			// reuses the region without creating another atlas.
			textureRegionPool.put(fileName, btr);
		}
		return s;
	}

	public AnimatedSprite getAnimatedSprite(String fileName, int column, int row) {
		AnimatedSprite s;
		// Keyed by file name only, so the column and row given on later calls for a cached file
		// are ignored and the first split is reused.
		if (tiledTextureRegionPool.containsKey(fileName)) {
			s = new AnimatedSprite(0, 0, tiledTextureRegionPool.get(fileName), gameActivity.getVertexBufferObjectManager());
			// Additive blending: source and destination colours are summed, so dark pixels add
			// little.
			s.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
		} else {
			InputStream is = null;
			try {
				is = gameActivity.getResources().getAssets().open("gfx/" + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap bm = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}
			final BitmapTextureAtlas bta = new BitmapTextureAtlas(gameActivity.getTextureManager(), getTwoPowerSize(bm.getWidth()), getTwoPowerSize(bm.getHeight()),
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			gameActivity.getTextureManager().loadTexture(bta);
			btaPool.add(bta);
			TiledTextureRegion ttr = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bta, gameActivity, fileName,
					0, 0, column, row);
			s = new AnimatedSprite(0, 0, ttr, gameActivity.getVertexBufferObjectManager());
			s.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
			tiledTextureRegionPool.put(fileName,ttr);
		}
		return s;
	}


    //obbファイル関連のメソッド
	public void setFilePath(){
		// Starts at 1; index 1 has no number in its name, so the names run pokerizu_extend.obb,
		// pokerizu_extend2.obb up to pokerizu_extend8.obb.
		for (int i = 1; i < extendFileNum; i++) {
			String filenum = "";
			if (i != 1) {// i=1のとき名前は省略
				filenum = Integer.toString(i);
			}
			filePath[i] = Environment
					.getExternalStorageDirectory().toString()
					+ "/PokerizuData/pokerizu_extend" + filenum + ".obb";
		}
		// Expected byte lengths, compared exactly by isValidObbFile.
		fileSize[1] = 57342000;
		fileSize[2] = 25778224;
		fileSize[3] = 25995312;
		fileSize[4] = 19656752;
		fileSize[5] = 34023472;
		fileSize[6] = 25233456;
		fileSize[7] = 23965744;
		fileSize[8] = 31264816;

	}
	@SuppressLint("NewApi")
	public boolean existObbFile(int i) {
		boolean judge = false;


		// filePath[i] is only set once setFilePath has run.
		final File file = new File(filePath[i]);
		StorageManager storageManager = (StorageManager) gameActivity
				.getSystemService(Context.STORAGE_SERVICE);
		Log.d("hoge", file.exists() + "");
		// Returns true whenever the file exists, whether it was already mounted or a mount has
		// only just been requested; mountObb reports its result asynchronously.
		if (file.exists()) {
			judge = true;
			if (!isMounted(i)) {// 重複マウントを防ぐ

				// The listener ignores every state change, so ismounted changes only through
				// setMounted.
				storageManager.mountObb(file.getAbsolutePath(), null,
						new OnObbStateChangeListener() {

							@Override
							public void onObbStateChange(String path, int state) {
							}
						});
			}

		}
		return judge;
	}
	//ファイルサイズが適正であるか否か
	public boolean isValidObbFile(int i){
		boolean judge=false;
		// An exact length match is required; File.length() is 0 for a missing file, so a missing
		// or truncated file fails.
		if(new File(filePath[i]).length()==fileSize[i]){
			judge=true;
		}
		return judge;
	}
	@SuppressLint("NewApi")
	public String getObbPath(int i) {
		// マウントされたobbファイルのパスを取得するメソッド
		StorageManager storageManager = (StorageManager) gameActivity
				.getSystemService(Context.STORAGE_SERVICE);
		// Asks the system for the mount point of filePath[i]; StorageManager returns null while
		// that file is not mounted.
		return storageManager.getMountedObbPath(filePath[i]);
	}

	public void setMounted(boolean mounted,int i) {
		// The flag is set only when the file also has its expected size, so existObbFile treats a
		// wrong-size file as unmounted and requests a mount again.
		ismounted[i] = mounted&&isValidObbFile(i);
	}

	public boolean isMounted(int i) {
		return ismounted[i];
	}

	public Music getMusic(String musicFileName) {
		// HashMap lookup by file name; a name never put into musicbox gives null.
		return musicbox.get(musicFileName);
	}

	public boolean getMusicLoaded() {
		return musicLoaded;
	}

	public void setMusicLoaded(boolean loaded) {
		musicLoaded = loaded;
	}

	/**
	 * Drops the cached regions and the singleton but leaves the atlases in btaPool loaded; the
	 * next resetAllTexture unloads them.
	 */
	public void resetAllTexturePause() {
		// Nulling self makes the next getInstance build a new instance, store its activity and set
		// the base paths again.
		self = null;
		textureRegionPool.clear();
		tiledTextureRegionPool.clear();
		textureRegionPool=null;
		tiledTextureRegionPool=null;
		textureRegionPool=new HashMap<String, ITextureRegion>();
		tiledTextureRegionPool=new HashMap<String, TiledTextureRegion>();
		// Only a request; the VM decides whether to collect.
		System.gc();
	}
	public void resetAllTexture() {
		self = null;
		textureRegionPool.clear();
		tiledTextureRegionPool.clear();
		// Each atlas is unloaded from the texture manager and stripped of its sources; the cached
		// regions pointed into these atlases, which is why the caches are emptied in the same
		// call.
		int atlasCount = btaPool.size();
		if (atlasCount > 0) {
			for (int i = 0; i < atlasCount; i++) {
				BitmapTextureAtlas atlas = btaPool.get(i);

				atlas.unload();
				atlas.clearTextureAtlasSources();


			}
		}
		btaPool = null;
		btaPool = new ArrayList<BitmapTextureAtlas>();
		textureRegionPool=null;
		tiledTextureRegionPool=null;
		textureRegionPool=new HashMap<String, ITextureRegion>();
		tiledTextureRegionPool=new HashMap<String, TiledTextureRegion>();
		System.gc();
	}

	/**
	 * Returns the smallest power of two that is at least 64 and at least f + 1 truncated: f = 100
	 * gives size 101 and returns 128, f = 128 gives 129 and returns 256, and f = 10 returns 64, so
	 * an exact power of two is doubled.
	 */
	public int getTwoPowerSize(float f) {
		int size = (int) (f + 1);
		int i = 64;
		while (i < size) {
			i *= 2;
		}
		return i;
	}

}
