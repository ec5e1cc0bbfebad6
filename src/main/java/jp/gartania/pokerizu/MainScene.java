/*
 * Runs the title and main-menu screen as a touch-driven state machine held in selectStep. At 0 it
 * shows the pulsing logo and "touch start !"; the first tap opens the ring menu and the language,
 * ranking and sync buttons (step 1). From step 1 a ring button either slides the song panel into
 * view (step 5) or fades to black and, after a timer, swaps in another scene. From step 5 a
 * category or course button starts the matching scene, and a tap low on the screen returns to step
 * 1. Every frame also spawns a drifting translucent square and removes those that have left the
 * play area.
 */
package jp.gartania.pokerizu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.ease.EaseCircularIn;
import org.andengine.util.modifier.ease.EaseCircularOut;

/**
 * Each touch is routed through selectStep: 0 title, 1 ring menu, 5 song panel, and 2, 10 to 14 or
 * 20 once a scene change has begun. No branch matches 2 or the higher values, so later taps are
 * ignored during the fade.
 */
public class MainScene extends KeyListenScene implements
		IOnSceneTouchListener {
	private Music mMain;
	private Sound sTap;
	private Sound sBoo;
	private Sound sPon;
	/**
	 * Starts at 0, so the first touch always takes the title branch.
	 */
	private int selectStep;
	private Sprite backGround, logo, bMenu, course, ranking, sync, language1,
			language2;
	private Text texttap;
	private Sprite bGet;
	private Rectangle ringMenu;
	/**
	 * Mirrors the "english" flag in the "language" preferences; it picks which of language1 and
	 * language2 is shown and is written back on each toggle.
	 */
	private boolean english;
	private Sprite ringmenu1;
	private Sprite ringmenu2;
	private Sprite ringmenu3;
	private Sprite ringmenu4;
	private Sprite ringmenu5;

	Sprite bCancel;
	Sprite bCancel2;
	Sprite bDownload;
	Sprite bDownload2;
	private Sprite song_default;
	private Sprite song_extra;
	private Sprite song_extra2;
	private Sprite song_extra3;
	private Sprite song_extra4;
	int tagpop = 11;
	int special;
	int silver;
	int gold;
	int pop;
	int bronze;
	int normal;
	int point;
	int playCount;
	int silverh;
	int goldh;
	int bronzeh;

	public MainScene(MultiSceneActivity base) { // コンストラクター
		super(base); // 各シーンに必須
		init(); // 各シーンに必須
	}

	@Override
	public void init() {
		this.setOnSceneTouchListener(this);
		backGround = getBaseActivity().getResourceUtil().getSprite(
				"background_dark.png");
		this.attachChild(backGround);

		logo = getBaseActivity().getResourceUtil().getSprite("titlelogo.png");
		// Centres the logo on the point (300, 300) by subtracting half of its width and height.
		logo.setPosition(300 - logo.getWidth() / 2, 300 - logo.getHeight() / 2);
		// GL_SRC_ALPHA with GL_ONE blends additively, so the sprite brightens whatever is drawn
		// beneath it rather than covering it.
		logo.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		// Repeats forever: a 0.316 s ease from scale 1.1 to 1, then 0.316 s back to 1.1, which
		// makes one pulse of about 0.632 s. The same loop is used on bMenu and texttap so all
		// three beat together.
		logo.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(0.31578946f,
						1.1f, 1f, EaseCircularIn.getInstance()),
						new ScaleModifier(0.31578946f, 1f, 1.1f,
								EaseCircularOut.getInstance()))));
		this.attachChild(logo);

		// Transparent 1000 by 600 rectangle that acts as a container for the five ring buttons, so
		// one move, scale or rotation applies to all of them. It is also a Rectangle child of the
		// scene, so the sweep in onManagedUpdate checks it; it stays at y 0 or 390, inside the
		// bounds that sweep keeps.
		ringMenu = new Rectangle(0, 0, 1000, 600, getBaseActivity()
				.getVertexBufferObjectManager());
		ringMenu.setAlpha(0);
		this.attachChild(ringMenu);

		ringmenu1 = getBaseActivity().getResourceUtil().getSprite(
				"button_song.png");
		// Child positions are relative to ringMenu; these five x values (500, 310, 690, 400, 600)
		// lay the buttons out around the centre line x = 500.
		ringmenu1.setPosition(500 - ringmenu1.getWidth() / 2, 10);
		ringmenu1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		ringMenu.attachChild(ringmenu1);

		ringmenu2 = getBaseActivity().getResourceUtil().getSprite(
				"button_manual.png");
		ringmenu2.setPosition(310 - ringmenu2.getWidth() / 2, 160);
		ringmenu2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		ringMenu.attachChild(ringmenu2);

		ringmenu3 = getBaseActivity().getResourceUtil().getSprite(
				"button_setting.png");
		ringmenu3.setPosition(690 - ringmenu3.getWidth() / 2, 160);
		ringmenu3.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		ringMenu.attachChild(ringmenu3);

		ringmenu4 = getBaseActivity().getResourceUtil().getSprite(
				"button_result.png");
		ringmenu4.setPosition(400 - ringmenu4.getWidth() / 2, 360);
		ringmenu4.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		ringMenu.attachChild(ringmenu4);

		ringmenu5 = getBaseActivity().getResourceUtil().getSprite(
				"button_credit.png");
		ringmenu5.setPosition(600 - ringmenu5.getWidth() / 2, 360);
		ringmenu5.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		ringMenu.attachChild(ringmenu5);

		// Starts collapsed to scale 0; the first tap grows it back to 1.
		ringMenu.setScale(0.0f);

		// Centred on (750, 300) at first; the first tap moves its x to 430.
		bMenu = getBaseActivity().getResourceUtil().getSprite("button_menu.png");
		bMenu.setPosition(750 - bMenu.getWidth() / 2, 300 - bMenu.getHeight()
				/ 2);
		bMenu.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		bMenu.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(0.31578946f,
						1.1f, 1f, EaseCircularIn.getInstance()),
						new ScaleModifier(0.31578946f, 1f, 1.1f,
								EaseCircularOut.getInstance()))));
		attachChild(bMenu);
		// Z index 2 puts the buttons above the drifting squares, which use 1. The value only takes
		// effect after the sortChildren call in addRect.
		bMenu.setZIndex(2);

		bGet = getBaseActivity().getResourceUtil().getSprite(
				"button_moresong.png");
		// Starts at x 1000, which is past the right edge of the 1000-wide layout used here, and
		// slides in to x 770 on the first tap.
		bGet.setPosition(1000, 520);
		attachChild(bGet);
		bGet.setZIndex(2);

		song_default = getBaseActivity().getResourceUtil().getSprite(
				"button_default.png");
		// The song category buttons start above the screen at y -370 (row one) or -180 (row two).
		// Moving everything down 390 on entering step 5 brings them to y 20 and 210.
		song_default.setPosition(200 - song_default.getWidth() / 2, -370);
		song_default.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		attachChild(song_default);
		song_default.setZIndex(2);

		song_extra = getBaseActivity().getResourceUtil().getSprite(
				"button_extra.png");
		song_extra.setPosition(400 - song_extra.getWidth() / 2, -370);
		song_extra.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		attachChild(song_extra);
		song_extra.setZIndex(2);

		song_extra2 = getBaseActivity().getResourceUtil().getSprite(
				"button_extra2.png");
		song_extra2.setPosition(600 - song_extra2.getWidth() / 2, -370);
		song_extra2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		attachChild(song_extra2);
		song_extra2.setZIndex(2);

		song_extra3 = getBaseActivity().getResourceUtil().getSprite(
				"button_extra3.png");
		song_extra3.setPosition(800 - song_extra3.getWidth() / 2, -370);
		song_extra3.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		attachChild(song_extra3);
		song_extra3.setZIndex(2);

		song_extra4 = getBaseActivity().getResourceUtil().getSprite(
				"button_extra4.png");
		song_extra4.setPosition(200 - song_extra4.getWidth() / 2, -180);
		song_extra4.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		attachChild(song_extra4);
		song_extra4.setZIndex(2);

		course = getBaseActivity().getResourceUtil().getSprite(
				"button_course.png");
		// The course button shares the second row (y -180) with song_extra4, at the right-hand
		// side.
		course.setPosition(800 - course.getWidth() / 2, -180);
		course.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE);
		attachChild(course);
		course.setZIndex(2);

		SharedPreferences prefs = getBaseActivity().getSharedPreferences(
				"language", Context.MODE_PRIVATE);
		// Read before the language sprites are built; onSceneTouchEvent uses it to choose which
		// one to fade in.
		english = prefs.getBoolean("english", false);

		language1 = getBaseActivity().getResourceUtil().getSprite(
				"language_setting_1.png");
		// Both language sprites sit at (10, 470) with alpha 0. Only one is faded in, and the
		// toggle branch hit-tests language1's bounds for both.
		language1.setPosition(10, 470);
		language1.setAlpha(0);
		attachChild(language1);
		language1.setZIndex(2);

		language2 = getBaseActivity().getResourceUtil().getSprite(
				"language_setting_2.png");
		language2.setPosition(10, 470);
		language2.setAlpha(0);
		attachChild(language2);
		language2.setZIndex(2);

		ranking = getBaseActivity().getResourceUtil().getSprite(
				"btn_ranking.png");
		ranking.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE);
		ranking.setPosition(820, 0);
		// Ranking and sync are scaled to 0.6 and start invisible. They fade in on the first tap
		// and fade out while the song panel is shown.
		ranking.setScale(.6f);
		ranking.setAlpha(0);
		ranking.setZIndex(2);

		attachChild(ranking);

		sync = getBaseActivity().getResourceUtil().getSprite("btn_sync.png");
		sync.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		sync.setPosition(-25, 0);
		sync.setScale(.6f);
		sync.setAlpha(0);
		sync.setZIndex(2);

		attachChild(sync);

		// 512 by 512 atlas that holds the glyphs of the 40-pixel white font built just below.
		final BitmapTextureAtlas texture = new BitmapTextureAtlas(
				getBaseActivity().getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Sets the asset base path before createFromAsset, so "BOOKOSB.TTF" is looked up under
		// font/.
		FontFactory.setAssetBasePath("font/");
		final Font textFont = FontFactory.createFromAsset(
				getBaseActivity().getFontManager(), texture, getBaseActivity()
						.getAssets(), "BOOKOSB.TTF", 40, true, Color.WHITE);
		// Loads the font before the Text that uses it is created.
		textFont.load();
		final VertexBufferObjectManager vbom = getBaseActivity()
				.getVertexBufferObjectManager();
		texttap = new Text(-100, -100, textFont, "touch start !",
				new TextOptions(HorizontalAlign.CENTER), vbom);
		// Placed after construction, because the text's width is only known once the string has
		// been laid out. This centres it horizontally on x = 500.
		texttap.setPosition(500 - texttap.getWidth() / 2, 500);
		texttap.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(0.31578946f,
						1.1f, 1f, EaseCircularIn.getInstance()),
						new ScaleModifier(0.31578946f, 1f, 1.1f,
								EaseCircularOut.getInstance()))));
		texttap.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		texttap.setAlpha(0.7f);
		this.attachChild(texttap);

		Sprite black = getBaseActivity().getResourceUtil().getSprite(
				"black.png");
		// A full black sprite that fades from alpha 1 to 0 over one second, giving a fade-in when
		// the scene opens.
		black.registerEntityModifier(new AlphaModifier(1, 1, 0));// 1秒で完全透明に
		this.attachChild(black);

		prepareSoundAndMusic(); // 音など各シーンに必須
		// Needs prepareSoundAndMusic to have set mMain first.
		mMain.play(); // 再生する各シーンに必須

		// Called before the pack checks below.
		getBaseActivity().getResourceUtil().setFilePath();

		// Records a mounted flag for each pack 1 to 8. The song branch later reads flags 2 to 8
		// through isMounted to decide whether a category can open.
		for(int i=1;i<=8;i++){
			boolean exists=getBaseActivity().getResourceUtil().existObbFile(i);
			getBaseActivity().getResourceUtil().setMounted(exists,i);
		}

		getBaseActivity().createGoogleApiClient();
		// Signs in with false at start-up, while the ranking and sync buttons call signIn(true).
		getBaseActivity().signIn(false);

	}

	/**
	 * Called once per frame from onManagedUpdate. It creates a 100 by 100 square at (450, 250),
	 * centred on (500, 300), that grows from scale 0, fades from alpha 0.1 and travels outward for
	 * 2 s.
	 */
	private void addRect() {

		final Rectangle rnd = new Rectangle(450, 250, 100, 100,
				getBaseActivity().getVertexBufferObjectManager());
		rnd.setAlpha(0.1f);
		// The two MathUtils.random(0, 1) calls each give 0 or 1. In the first case the square ends
		// at a random x and at y -100 or 700 (0*800-100 or 1*800-100). In the second it ends at x
		// -100 or 1100 and a random y. Either way the end point lies outside the -50..1050 by
		// -50..650 box, so onManagedUpdate's sweep always detaches it before its 2 s move ends.
		if (MathUtils.random(0, 1) == 0) {
			int endX = MathUtils.random(-50, 1050);
			rnd.registerEntityModifier(new ScaleModifier(2, 0, 1));
			// The 4 s fade outlasts the 2 s move, so squares are still faintly visible when the
			// sweep detaches them.
			rnd.registerEntityModifier(new AlphaModifier(4, 0.1f, 0f));
			rnd.registerEntityModifier(new MoveModifier(2, 450, endX, 250,
					MathUtils.random(0, 1) * 800 - 100));
		} else {
			int endY = MathUtils.random(-50, 650);
			rnd.registerEntityModifier(new ScaleModifier(2, 0, 1));
			rnd.registerEntityModifier(new AlphaModifier(4, 0.1f, 0f));
			rnd.registerEntityModifier(new MoveModifier(2, 450, MathUtils
					.random(0, 1) * 1200 - 100, 250, endY));
		}

		this.attachChild(rnd);
		// Z index 1 draws the square above children left at the default 0, such as the background
		// and logo, and below the z 2 buttons. sortChildren is needed because setZIndex alone does
		// not reorder the children.
		rnd.setZIndex(1);
		this.sortChildren();
	}

	@Override
	public void prepareSoundAndMusic() {
		try {
			sTap = SoundFactory.createSoundFromAsset(getBaseActivity()
					.getEngine().getSoundManager(), getBaseActivity(),
					"playButton.ogg");

			mMain = MusicFactory.createMusicFromAsset(getBaseActivity()
					.getEngine().getMusicManager(), getBaseActivity(),
					"main.ogg");

			sBoo = SoundFactory.createSoundFromAsset(getBaseActivity()
					.getEngine().getSoundManager(), getBaseActivity(),"sound_boo.ogg");

			sPon = SoundFactory.createSoundFromAsset(getBaseActivity()
					.getEngine().getSoundManager(), getBaseActivity(),"pon.ogg");

			mMain.setVolume(0.5f);

		} catch (IOException e) {
		}

	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene,
			final TouchEvent pSceneTouchEvent) {
		// Reacts only to the down part of a touch. The checks run in a fixed order, and the first
		// branch whose step and hit test match wins.
		if (pSceneTouchEvent.isActionDown()) {
			float x = pSceneTouchEvent.getX();
			float y = pSceneTouchEvent.getY();

			// Step 0 to 1: fades the prompt, moves the logo off to x -500, slides bMenu to (430,
			// 230) and bGet to x 770. It then fades in the language, ranking and sync controls.
			if (selectStep == 0) { // touch start押された後
				sTap.play();
				selectStep++;
				texttap.registerEntityModifier(new AlphaModifier(0.3f, 0.8f, 0));
				logo.registerEntityModifier(new MoveModifier(0.3f, logo.getX(),
						-500, logo.getY(), logo.getY()));
				bMenu.registerEntityModifier(new MoveModifier(0.3f, bMenu
						.getX(), 430, 230, 230));
				bGet.registerEntityModifier(new MoveModifier(0.3f, bGet.getX(),
						770, 520, 520));

				// Waits 0.4 s, until the 0.3 s slides have finished, then grows the ring menu from
				// 0 to 1 while spinning it from -180 degrees to 0 over 0.2 s.
				ringMenu.registerEntityModifier(new SequenceEntityModifier(
						new DelayModifier(0.4f), new ParallelEntityModifier(
								new ScaleModifier(0.2f, 0, 1),
								new RotationModifier(0.2f, -180, 0))));
				if (!english) {
					language1
							.registerEntityModifier(new AlphaModifier(0.3f, 0,
									1));
				} else {
					language2
							.registerEntityModifier(new AlphaModifier(0.3f, 0,
									1));
				}
				ranking.registerEntityModifier(new AlphaModifier(0.3f, 0, 1));
				sync.registerEntityModifier(new AlphaModifier(0.3f, 0, 1));

			} else if (selectStep == 1 && language1.contains(x, y)) {
				// Flips the language flag and crossfades the two sprites in 0.1 s. The new value
				// is committed to preferences at once, so it is kept across restarts.
				if (!english) {
					english = true;
					language1.registerEntityModifier(new AlphaModifier(0.1f, 1,
							0));
					language2.registerEntityModifier(new AlphaModifier(0.1f, 0,
							1));
				} else {
					english = false;
					language2.registerEntityModifier(new AlphaModifier(0.1f, 1,
							0));
					language1.registerEntityModifier(new AlphaModifier(0.1f, 0,
							1));
				}

				SharedPreferences prefs = getBaseActivity()
						.getSharedPreferences("language", Context.MODE_PRIVATE);
				Editor et = prefs.edit();
				et.putBoolean("english", english);
				et.commit();
				sPon.play();
			} else if (selectStep == 1 && ranking.contains(x, y)) {
				sTap.play();
				Log.d("hoge", "hoge");

				// When signed in, each song's stored "easy" and "hard" values are summed over the
				// titles in SongTitleList.list split on ';', and the two sums are sent as separate
				// scores. Missing keys count as 0: for example, two songs with easy 100 and 250
				// send 350. When not signed in, it only asks to sign in.
				if (getBaseActivity().isSignedIn()) {
					// ランキングを送信
					SharedPreferences prefs = getBaseActivity()
							.getSharedPreferences("song", Context.MODE_PRIVATE);
					String[] song = SongTitleList.list.split(";");
					int easysum = 0;
					int hardsum = 0;
					for (int i = 0; i < song.length; i++) {
						easysum += prefs.getInt(song[i] + "easy", 0);
						hardsum += prefs.getInt(song[i] + "hard", 0);
					}
					getBaseActivity().sendScore(R.string.easyscore, easysum);
					getBaseActivity().sendScore(R.string.hardscore, hardsum);
					getBaseActivity().showLeaderBoard();
				} else {
					getBaseActivity().signIn(true);
				}
			} else if (selectStep == 1 && sync.contains(x, y)) {
				sTap.play();
				if (!getBaseActivity().isSignedIn()) {
					getBaseActivity().signIn(true);
				} else {
					// Sync only starts when the activity's loading flag is false, so a tap while a
					// sync is running does nothing.
					if(!getBaseActivity().loading)getBaseActivity().syncScoreData();
				}
			} else if (selectStep == 1
					&& bGet.contains(pSceneTouchEvent.getX(),
							pSceneTouchEvent.getY())) {
				// Moving to step 2 stops every branch from matching, so repeated taps during the
				// 1.1 s fade cannot start a second transition.
				selectStep++;
				if (mMain.isPlaying()) {
					mMain.stop();
					mMain.release();
				}
				sTap.play();
				Sprite black = getBaseActivity().getResourceUtil().getSprite("black.png");
				// The scene-change pattern: a black sprite fades from 0 to 1 over 1 s. Z index 10
				// plus sortChildren draws it above every other child. The 1.1 s timer fires just
				// after the fade is complete, then resets textures and swaps in the next scene.
				black.registerEntityModifier(new AlphaModifier(1, 0, 1));
				this.attachChild(black);
				black.setZIndex(10);
				this.sortChildren();

				this.registerUpdateHandler(new TimerHandler(1.1f,
						new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								ResourceUtil.getInstance(getBaseActivity())
										.resetAllTexture();
								KeyListenScene scene = new DownloadScene(
										getBaseActivity());
								getBaseActivity().getEngine().setScene(scene);
							}
						}));

			} else if (selectStep == 1
					&& ringmenu1.contains(pSceneTouchEvent.getX(),
							pSceneTouchEvent.getY())) {
				// The increment is overwritten at once: the song panel is step 5.
				selectStep++;
				sTap.play();

				selectStep = 5;// 準備
				// Shifts the whole menu layout down 390 over 0.3 s. This pushes the ring to y 390
				// and brings the song buttons from y -370 and -180 to 20 and 210.
				ringMenu.registerEntityModifier(new MoveModifier(0.3f, ringMenu
						.getX(), ringMenu.getX(), ringMenu.getY(), ringMenu
						.getY() + 390));
				bMenu.registerEntityModifier(new MoveModifier(0.3f, bMenu
						.getX(), bMenu.getX(), bMenu.getY(), bMenu.getY() + 390));
				song_default.registerEntityModifier(new MoveModifier(0.3f,
						song_default.getX(), song_default.getX(), song_default
								.getY(), song_default.getY() + 390));
				song_extra.registerEntityModifier(new MoveModifier(0.3f,
						song_extra.getX(), song_extra.getX(), song_extra
								.getY(), song_extra.getY() + 390));
				song_extra2.registerEntityModifier(new MoveModifier(0.3f,
						song_extra2.getX(), song_extra2.getX(), song_extra2
								.getY(), song_extra2.getY() + 390));
				song_extra3.registerEntityModifier(new MoveModifier(0.3f,
						song_extra3.getX(), song_extra3.getX(), song_extra3
								.getY(), song_extra3.getY() + 390));
				song_extra4.registerEntityModifier(new MoveModifier(0.3f,
						song_extra4.getX(), song_extra4.getX(), song_extra4
								.getY(), song_extra4.getY() + 390));
				course.registerEntityModifier(new MoveModifier(0.3f, course
						.getX(), course.getX(), course.getY(), course.getY() + 390));
				bGet.registerEntityModifier(new MoveModifier(0.3f, bGet.getX(),
						bGet.getX(), bGet.getY(), bGet.getY() + 390));

				language1.registerEntityModifier(new MoveModifier(0.3f, language1.getX(),
						language1.getX(), language1.getY(), language1.getY() + 390));
				language2.registerEntityModifier(new MoveModifier(0.3f, language2.getX(),
						language2.getX(), language2.getY(), language2.getY() + 390));

				// Ranking and sync fade out instead of moving; they return in the step 5 back
				// branch.
				ranking.registerEntityModifier(new AlphaModifier(0.3f, 1, 0));
				sync.registerEntityModifier(new AlphaModifier(0.3f, 1, 0));
			} else if (selectStep == 1
					&& ringmenu2.contains(pSceneTouchEvent.getX(),
							pSceneTouchEvent.getY())) {
				selectStep++;
				// Unlike the bGet branch, these ring branches stop and release the music without
				// first checking isPlaying.
				mMain.stop();
				mMain.release();
				sTap.play();
				Sprite black = getBaseActivity().getResourceUtil().getSprite("black.png");
				black.registerEntityModifier(new AlphaModifier(1, 0, 1));
				this.attachChild(black);
				black.setZIndex(10);
				this.sortChildren();

				this.registerUpdateHandler(new TimerHandler(1.1f,
						new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								ResourceUtil.getInstance(getBaseActivity())
										.resetAllTexture();
								KeyListenScene scene = new ManualScene(
										getBaseActivity());
								getBaseActivity().getEngine().setScene(scene);
							}
						}));
			} else if (selectStep == 1
					&& ringmenu3.contains(pSceneTouchEvent.getX(),
							pSceneTouchEvent.getY())) {
				selectStep++;
				mMain.stop();
				mMain.release();
				sTap.play();
				Sprite black = getBaseActivity().getResourceUtil().getSprite("black.png");
				black.registerEntityModifier(new AlphaModifier(1, 0, 1));
				this.attachChild(black);
				black.setZIndex(10);
				this.sortChildren();

				// At 1.0 s, once the black fade is complete, a loading background is attached. The
				// scene switch follows at 1.1 s.
				this.registerUpdateHandler(new TimerHandler(1f,
						new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								Sprite loading = getBaseActivity()
										.getResourceUtil().getSprite(
												"background_loading.png");
								MainScene.this.attachChild(loading);
							}
						}));
				this.registerUpdateHandler(new TimerHandler(1.1f,
						new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								ResourceUtil.getInstance(getBaseActivity())
										.resetAllTexture();
								KeyListenScene scene = new SettingScene(
										getBaseActivity());
								getBaseActivity().getEngine().setScene(scene);
							}
						}));
			} else if (selectStep == 1
					&& ringmenu4.contains(pSceneTouchEvent.getX(),
							pSceneTouchEvent.getY())) {
				selectStep++;
				mMain.stop();
				mMain.release();
				sTap.play();
				Sprite black = getBaseActivity().getResourceUtil().getSprite("black.png");
				black.registerEntityModifier(new AlphaModifier(1, 0, 1));
				this.attachChild(black);
				black.setZIndex(10);
				this.sortChildren();

				this.registerUpdateHandler(new TimerHandler(1.1f,
						new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								ResourceUtil.getInstance(getBaseActivity())
										.resetAllTexture();
								KeyListenScene scene = new RecordsScene(
										getBaseActivity());
								getBaseActivity().getEngine().setScene(scene);
							}
						}));
			} else if (selectStep == 1
					&& ringmenu5.contains(pSceneTouchEvent.getX(),
							pSceneTouchEvent.getY())) {
				selectStep++;
				mMain.stop();
				mMain.release();
				sTap.play();
				Sprite black = getBaseActivity().getResourceUtil().getSprite("black.png");
				black.registerEntityModifier(new AlphaModifier(1, 0, 1));
				this.attachChild(black);
				black.setZIndex(10);
				this.sortChildren();

				this.registerUpdateHandler(new TimerHandler(1.1f,
						new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								ResourceUtil.getInstance(getBaseActivity())
										.resetAllTexture();
								KeyListenScene scene = new CreditScene(
										getBaseActivity());
								getBaseActivity().getEngine().setScene(scene);
							}
						}));
			} else if (selectStep == 5 && pSceneTouchEvent.getY() > 440) {
				selectStep = 1;
				sTap.play();
				ringMenu.registerEntityModifier(new MoveModifier(0.3f, ringMenu
						.getX(), ringMenu.getX(), ringMenu.getY(), ringMenu
						.getY() - 390));
				bMenu.registerEntityModifier(new MoveModifier(0.3f, bMenu
						.getX(), bMenu.getX(), bMenu.getY(), bMenu.getY() - 390));
				song_default.registerEntityModifier(new MoveModifier(0.3f,
						song_default.getX(), song_default.getX(), song_default
								.getY(), song_default.getY() - 390));
				song_extra.registerEntityModifier(new MoveModifier(0.3f,
						song_extra.getX(), song_extra.getX(), song_extra
								.getY(), song_extra.getY() - 390));
				song_extra2.registerEntityModifier(new MoveModifier(0.3f,
						song_extra2.getX(), song_extra2.getX(), song_extra2
								.getY(), song_extra2.getY() - 390));
				song_extra3.registerEntityModifier(new MoveModifier(0.3f,
						song_extra3.getX(), song_extra3.getX(), song_extra3
								.getY(), song_extra3.getY() - 390));
				song_extra4.registerEntityModifier(new MoveModifier(0.3f,
						song_extra4.getX(), song_extra4.getX(), song_extra4
								.getY(), song_extra4.getY() - 390));
				course.registerEntityModifier(new MoveModifier(0.3f, course
						.getX(), course.getX(), course.getY(), course.getY() - 390));
				bGet.registerEntityModifier(new MoveModifier(0.3f, bGet.getX(),
						bGet.getX(), bGet.getY(), bGet.getY() - 390));
				language1
						.registerEntityModifier(new MoveModifier(0.3f, language1
								.getX(), language1.getX(), language1.getY(),
								language1.getY() - 390));
				language2
						.registerEntityModifier(new MoveModifier(0.3f, language2
								.getX(), language2.getX(), language2.getY(),
								language2.getY() - 390));
				ranking.registerEntityModifier(new AlphaModifier(0.3f, 0, 1));
				sync.registerEntityModifier(new AlphaModifier(0.3f, 0, 1));

			} else if (selectStep == 5
					&& (song_default.contains(pSceneTouchEvent.getX(),
							pSceneTouchEvent.getY())
							|| song_extra.contains(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY())
							|| song_extra2.contains(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY())
							|| song_extra3.contains(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()) || song_extra4
							.contains(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()))) {
				// Each extra category needs at least one of its packs mounted: 2 or 3, 4 or 5, 6
				// or 7, or 8. If none is, a buzz and a toast are shown and selectStep stays 5, so
				// the panel remains usable. The default category has no pack check.
				boolean packMissing = false;
				if (song_default.contains(pSceneTouchEvent.getX(),
						pSceneTouchEvent.getY())) {
					selectStep = 10;
				} else if (song_extra.contains(pSceneTouchEvent.getX(),
						pSceneTouchEvent.getY())) {
					if (getBaseActivity().getResourceUtil().isMounted(2)||getBaseActivity().getResourceUtil().isMounted(3)) {
						selectStep = 11;
					}else{
						packMissing = true;
						sBoo.play();
						getBaseActivity().myToast("please download extend pack vol.2 or 3");

					}
				} else if (song_extra2.contains(pSceneTouchEvent.getX(),
						pSceneTouchEvent.getY())) {
					if (getBaseActivity().getResourceUtil().isMounted(4)||getBaseActivity().getResourceUtil().isMounted(5)) {
						selectStep = 12;
					}else{
						packMissing = true;
						sBoo.play();
						getBaseActivity().myToast("please download extend pack vol.4 or 5");
					}
				} else if (song_extra3.contains(pSceneTouchEvent.getX(),
						pSceneTouchEvent.getY())) {
					if (getBaseActivity().getResourceUtil().isMounted(6)||getBaseActivity().getResourceUtil().isMounted(7)) {
						selectStep = 13;
					}else{
						packMissing = true;
						sBoo.play();
						getBaseActivity().myToast("please download extend pack vol.6 or 7");
					}
				} else if (song_extra4.contains(pSceneTouchEvent.getX(),
						pSceneTouchEvent.getY())) {
					if (getBaseActivity().getResourceUtil().isMounted(8)) {
						selectStep = 14;
					}else{
						packMissing = true;
						sBoo.play();
						getBaseActivity().myToast("please download extend pack vol.8");
					}
				}
				if(!packMissing){
					mMain.stop();
					mMain.release();
					sTap.play();
					Sprite black = getBaseActivity().getResourceUtil().getSprite("black.png");
					black.registerEntityModifier(new AlphaModifier(1, 0, 1));
					this.attachChild(black);
					black.setZIndex(10);
					this.sortChildren();
					// Requests garbage collection before the next scene loads.
					System.gc();
					this.registerUpdateHandler(new TimerHandler(1.1f,
							new ITimerCallback() {
								public void onTimePassed(
										final TimerHandler pTimerHandler) {
									ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();

									SharedPreferences preferences = getBaseActivity()
											.getSharedPreferences("song", Context.MODE_PRIVATE);
									Editor et = preferences.edit();
									// Turns the step into a category index, 10 to 14 giving 0 to
									// 4. For example, song_extra2 sets 12, so "slt" = 2. It is
									// written before SongSelectScene is constructed.
									et.putInt("slt", selectStep - 10);
									et.commit();

							KeyListenScene scene = new SongSelectScene(
									getBaseActivity());


									getBaseActivity().getEngine().setScene(scene);
								}
							}));
				}
			} else if (selectStep == 5
					&& course.contains(pSceneTouchEvent.getX(),
							pSceneTouchEvent.getY())) {
				// Step 20 matches no branch, so further taps are ignored. The fade and the change
				// to the course scene are left to Utility.
				selectStep = 20;
				mMain.stop();
				mMain.release();
				sTap.play();
				System.gc();
				Utility.blackFadeOut(this);
				Utility.transitionCourseSelectScene(this);

			}
		}
		// Always returns false, so the touch is not marked as consumed here.
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Reports key events as not handled.
		return false;
	}

	/**
	 * Restarts the music only when it is not already playing, so repeated resumes do not restart
	 * it.
	 */
	public void onResume() {
		if (!mMain.isPlaying()) {
			mMain.play();
		}

	}

	public void onPause() {
		if (mMain.isPlaying()) {
			mMain.pause();
		}
	}

	@Override
	public final void onManagedUpdate(final float pSecondsElapsed) {
		addRect();

		for (int i = 0; i < this.getChildCount(); i++) {
			// Any Rectangle child is checked, including ringMenu. A square is detached once its
			// top-left corner leaves the x -50..1050 by y -50..650 box.
			if (this.getChildByIndex(i) instanceof Rectangle) {
				Rectangle rect = (Rectangle) this.getChildByIndex(i);
				if (rect.getX() < -50 || rect.getX() > 1050
						|| rect.getY() < -50 || rect.getY() > 650) {
					this.detachChild(rect);
				}
			}
		}
		// Calls the superclass after spawning and culling, so the modifiers and timers registered
		// on this scene keep advancing.
		super.onManagedUpdate(pSecondsElapsed);
	}
}
