/*
 * Static helpers for scenes built on KeyListenScene: fades, a loading overlay, delayed scene
 * switches, parallax backgrounds, asset loaders and option toggles. The scene-change helpers fit a
 * timed sequence: the black fade takes 1 second, the loading image appears at 1.0 second, and the
 * switch happens at 1.1 seconds, so the new scene replaces a fully black screen. Every switch
 * first calls resetAllTexture on the shared ResourceUtil and then hands a newly built scene to the
 * engine. The option helpers all use alpha 1 for "on" and 0.3 for "off", and changeOptState also
 * saves the new value in SharedPreferences.
 */
package jp.gartania.pokerizu;

import android.content.SharedPreferences;
import android.opengl.GLES20;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.scene.background.AutoParallaxBackground;
import org.andengine.entity.scene.background.ParallaxBackground.ParallaxEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.util.HorizontalAlign;

public class Utility {

	/**
	 * Fades a black sprite in from alpha 0 to 1 over 1 second, darkening the whole scene; z-index
	 * 200 places it above the scene's other children.
	 */
	public static void blackFadeOut(final KeyListenScene scene) {
		
		final Sprite sprite = scene.getBaseActivity().getResourceUtil().getSprite("black.png");
		
		sprite.setZIndex(200);
		scene.sortChildren();
		
		sprite.registerEntityModifier(new AlphaModifier(1, 0, 1));
		
		scene.attachChild(sprite);
		
	}
	
	/**
	 * Same 1-second fade to black as blackFadeOut, but the sprite is put on the HUD, so it also
	 * covers HUD content drawn over the scene.
	 */
	public static void blackFadeOutHUD(final KeyListenScene scene, final HUD hud) {
		
		final Sprite sprite = scene.getBaseActivity().getResourceUtil().getSprite("black.png");
		
		sprite.setZIndex(200);
		scene.sortChildren();
		
		sprite.registerEntityModifier(new AlphaModifier(1, 0, 1));
		
		hud.attachChild(sprite);
		
	}
	
	/**
	 * After a 1-second delay, which matches the fade length, the loading image is attached over
	 * the now-black scene.
	 */
	public static void showLoading(final KeyListenScene scene) {
		
		scene.registerUpdateHandler(new TimerHandler(1.0f,
					new ITimerCallback() { 
						@Override
						public void onTimePassed(final TimerHandler pTimerHandler) {
							final Sprite loading = Utility.image(scene, "background_loading.png");
							scene.attachChild(loading);
						}
					}
				));
		
	}
	
	/**
	 * HUD version of showLoading: the loading image goes on the HUD so it is drawn above other HUD
	 * elements.
	 */
	public static void showLoadingHUD(final KeyListenScene scene, final HUD hud) {
		
		scene.registerUpdateHandler(new TimerHandler(1.0f,
					new ITimerCallback() { 
						@Override
						public void onTimePassed(final TimerHandler pTimerHandler) {
							final Sprite loading = Utility.image(scene, "background_loading.png");
							hud.attachChild(loading);
						}
					}
				));
		
	}
	
	/**
	 * The 1.1-second delay lets the 1-second fade and the loading image at 1.0 second finish
	 * before the scene is replaced. Textures are reset before MainScene is built.
	 */
	public static void transitionMainScene(final KeyListenScene scene) {
		scene.registerUpdateHandler(new TimerHandler(1.1f,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						ResourceUtil.getInstance(scene.getBaseActivity()).resetAllTexture();
						scene.getBaseActivity().getEngine().setScene(new MainScene(scene.getBaseActivity()));
					}
				}
		));
	}
	
	public static void transitionCourseSelectScene(final KeyListenScene scene) {
		scene.registerUpdateHandler(new TimerHandler(1.1f,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						ResourceUtil.getInstance(scene.getBaseActivity()).resetAllTexture();
						scene.getBaseActivity().getEngine().setScene(new CourseSelectScene(scene.getBaseActivity()));
					}
				}
		));
	}
	
	/**
	 * The HUD's children are detached before the switch, so sprites the play scene put on the HUD
	 * do not stay over the result scene.
	 */
	public static void transitionCourseResultScene(final KeyListenScene scene, final Course course, final boolean reverse, final HUD hud) {
		scene.registerUpdateHandler(new TimerHandler(1.1f,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						hud.detachChildren();
						ResourceUtil.getInstance(scene.getBaseActivity()).resetAllTexture();
						scene.getBaseActivity().getEngine().setScene(new CourseResultScene(scene.getBaseActivity() ,course, reverse));
					}
				}
		));
	}
	
	/**
	 * level must be non-null because equals is called on it; only "easy" gives PlayScene true, and
	 * any other value gives false.
	 */
	public static void transitionPlaySceneWithCourse(final KeyListenScene scene, final Course course, final String level, final boolean reverse) {
		scene.registerUpdateHandler(new TimerHandler(1.1f,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						ResourceUtil.getInstance(scene.getBaseActivity()).resetAllTexture();
						scene.getBaseActivity().getEngine().setScene(new PlayScene(scene.getBaseActivity(), course, level.equals("easy"), reverse));
					}
				}
		));
	}
	
	public static AutoParallaxBackground parallaxBackgroundOnSelectScene(
			final KeyListenScene scene) {

		// Black clear colour (0, 0, 0) with a parallax change of 5 per second; each layer moves at
		// that rate times its own factor.
		final AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground(
				0, 0, 0, 5);

		final Sprite darkBackground = scene.getBaseActivity()
				.getResourceUtil().getSprite("background_dark.png");

		final Sprite moveSquareBig = scene.getBaseActivity()
				.getResourceUtil().getSprite("background_songselect_parrarel1.png");
		// Additive blending (source alpha, one) with alpha 0.5 makes the moving squares glow over
		// the dark layer instead of covering it.
		moveSquareBig.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE);
		moveSquareBig.setAlpha(0.5f);

		final Sprite moveSquareMiddle = scene.getBaseActivity()
				.getResourceUtil().getSprite("background_songselect_parrarel2.png");
		moveSquareMiddle.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE);
		moveSquareMiddle.setAlpha(0.5f);

		final Sprite moveSquareSmall = scene.getBaseActivity()
				.getResourceUtil().getSprite("background_songselect_parrarel3.png");
		moveSquareSmall.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE);
		moveSquareSmall.setAlpha(0.5f);

		// Factor 0 keeps the dark base still; factors 20, 15 and 10 make the big, middle and small
		// layers move progressively slower.
		autoParallaxBackground
				.attachParallaxEntity(new ParallaxEntity(0, darkBackground));
		autoParallaxBackground.attachParallaxEntity(new ParallaxEntity(20,
				moveSquareBig));
		autoParallaxBackground.attachParallaxEntity(new ParallaxEntity(15,
				moveSquareMiddle));
		autoParallaxBackground.attachParallaxEntity(new ParallaxEntity(10,
				moveSquareSmall));

		return autoParallaxBackground;
	}

	public static AutoParallaxBackground parallaxBackgroundOnResultScene(
			final KeyListenScene scene) {

		final AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground(
				0, 0, 0, 5);

		final Sprite darkBackground = Utility.image(scene,
				"background_dark.png");
		final Sprite moveLayer1 = Utility.image(scene,
				"background_result_move1.png");
		moveLayer1.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE);
		// Alpha 0.1 with additive blending leaves the result layers only faintly visible.
		moveLayer1.setAlpha(0.1f);

		final Sprite moveLayer2 = Utility.image(scene,
				"background_result_move2.png");
		moveLayer2.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE);
		moveLayer2.setAlpha(0.1f);

		final Sprite moveLayer3 = Utility.image(scene,
				"background_result_move.png");
		moveLayer3.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE);
		moveLayer3.setAlpha(0.1f);

		autoParallaxBackground
				.attachParallaxEntity(new ParallaxEntity(0, darkBackground));

		// Layers are drawn in attach order; moveLayer3 has factor 0, so it stays fixed above the
		// dark base.
		autoParallaxBackground
				.attachParallaxEntity(new ParallaxEntity(0, moveLayer3));
		autoParallaxBackground.attachParallaxEntity(new ParallaxEntity(30,
				moveLayer1));
		autoParallaxBackground.attachParallaxEntity(new ParallaxEntity(20,
				moveLayer2));
		autoParallaxBackground.attachParallaxEntity(new ParallaxEntity(10,
				moveLayer1));

		return autoParallaxBackground;
	}

	/**
	 * Loads a sound from assets through the engine's SoundManager; if creation throws, the
	 * exception is swallowed and null is returned, so callers must check for null.
	 */
	public static Sound sound(final KeyListenScene scene,
			final String filePath) {

		Sound sound = null;

		try {
			sound = SoundFactory.createSoundFromAsset(scene.getBaseActivity()
					.getEngine().getSoundManager(), scene.getBaseActivity(),
					filePath);
		} catch (final Exception e) {
		}

		return sound;
	}

	/**
	 * Same pattern as sound, using the MusicManager; returns null if loading throws.
	 */
	public static Music music(final KeyListenScene scene,
			final String filePath) {

		Music music = null;

		try {
			music = MusicFactory.createMusicFromAsset(scene.getBaseActivity()
					.getEngine().getMusicManager(), scene.getBaseActivity(),
					filePath);
		} catch (final Exception e) {
		}

		return music;
	}

	/**
	 * Every sprite comes from the activity's ResourceUtil, which lets resetAllTexture release what
	 * scenes loaded.
	 */
	public static Sprite image(final KeyListenScene scene,
			final String fileName) {
		return scene.getBaseActivity().getResourceUtil().getSprite(fileName);
	}

	/**
	 * Builds a font on its own 512x512 bilinear, premultiplied-alpha atlas with antialiasing on.
	 */
	public static Font font(final KeyListenScene scene,
			final String filePathForAsset, final int size, final int color) {

		final ITexture fontTexture = new BitmapTextureAtlas(
				scene.getBaseActivity().getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// This sets FontFactory's global asset base path, so filePathForAsset is resolved under
		// "font/", and later FontFactory calls see the same base.
		FontFactory.setAssetBasePath("font/");
		final Font font = FontFactory.createFromAsset(scene
				.getBaseActivity().getFontManager(), fontTexture, scene
				.getBaseActivity().getAssets(), filePathForAsset, size, true,
				color);
		// The font is loaded before it is returned, so callers can use it in Text right away.
		font.load();

		return font;
	}

	public static Text text(final KeyListenScene scene,
			final Font usingFont) {
		// The Text starts far off-screen at -10000, and the 56-character starting string sets how
		// many characters it can hold; callers may later set text of that length or shorter.
		return new Text(-10000, -10000, usingFont,
				"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ !*'", 
				new TextOptions(HorizontalAlign.CENTER), 
				scene.getBaseActivity().getVertexBufferObjectManager());
	}
	
	/**
	 * Only dims the sprite for an off option; an on option keeps its current alpha.
	 */
	public static void initOptAlpha(final Sprite sprite, final boolean opt) {
		if(!opt) {
			sprite.setAlpha(0.3f);
		}
	}
	
	/**
	 * Unfolds vertically over 0.2 seconds: Y scale goes from 0 to 1 while X stays 1, and alpha
	 * rises to 1 (on) or 0.3 (off).
	 */
	public static void appearOptScale(final Sprite sprite, final boolean opt) {
		final float alpha = opt ? 1 : 0.3f;
		sprite.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, alpha), new ScaleModifier(0.2f, 1, 1, 0, 1)));
	}
	
	/**
	 * Reverse of appearOptScale: folds Y from 1 to 0 and fades from the on/off alpha down to 0.
	 */
	public static void disappearOptScale(final Sprite sprite, final boolean opt) {
		final float alpha = opt ? 1 : 0.3f;
		sprite.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, alpha, 0), new ScaleModifier(0.2f, 1, 1, 1, 0)));
	}
	
	/**
	 * Flips the option: with opt true, the sprite is dimmed to 0.3 and false is saved under optStr
	 * and returned; with opt false, it goes to 1.0 and true is saved and returned.
	 */
	public static boolean changeOptState(final Sprite sprite, final boolean opt, final String optStr, final SharedPreferences pref) {
		final boolean ret;
		if(opt) {
			sprite.setAlpha(0.3f);
			ret = false;
		}else {
			sprite.setAlpha(1.0f);
			ret = true;
		}
		final SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(optStr, ret);
		// commit writes synchronously, so the saved value is on disk before the new state is
		// returned.
		editor.commit();
		return ret;
	}

}
