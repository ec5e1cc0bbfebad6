/*
 * Shows the game manual as a row of full-width slides that the player pages through with two arrow
 * sprites, and returns to the main scene through a top button. The first slide is attached to the
 * scene and each later one is its child, placed 1000 px further right, so moving that one sprite
 * moves the whole row. Arrow taps change num and add or remove 1000 px in gap, and onManagedUpdate
 * spends gap at 100 px per frame, giving a 10-frame slide for each page. Music starts in init and
 * is paused or resumed through onPause and onResume until the top button releases it.
 */
package jp.gartania.pokerizu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;

import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.ease.EaseCircularIn;
import org.andengine.util.modifier.ease.EaseCircularOut;

public class ManualScene extends KeyListenScene implements IOnSceneTouchListener{
	private Sprite leftArrow;
	private Sprite rightArrow;
	private Sprite topButton;
	/**
	 * Current page, 1-based, kept between 1 and pages.
	 */
	private int num = 1;
	/**
	 * Number of slides: nine in Japanese, eight in English.
	 */
	private final int pages = getBaseActivity().getSharedPreferences("language", Context.MODE_PRIVATE).getBoolean("english", false) ? 8 : 9;
	private Text numText;
	private Sprite slide;
	/**
	 * Pixels the slide row still has to travel: positive moves it left (forward) and negative
	 * moves it right. It changes by 1000 per tap and by 100 per frame, so it stays a multiple of
	 * 100 and reaches exactly 0.
	 */
	private int gap;
	private Sound sClick, sButton;
	private Music mMusic;
	/**
	 * Set once the top button is pressed. It blocks a second exit and keeps onPause and onResume
	 * away from the released music.
	 */
	private boolean finish = false;

	private static final ArrayList<Note> noteList = new ArrayList<Note>();

	public ManualScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		init();
	}

	@Override
	public void init() {

		this.attachChild(this.getBaseActivity().getResourceUtil().getSprite("background_dark.png") );
		this.attachChild(this.getBaseActivity().getResourceUtil().getSprite("manual.png") );

		leftArrow = this.getBaseActivity().getResourceUtil()
				.getSprite("manual_arrow.png");
		leftArrow.setRotationCenter(leftArrow.getWidth() / 2,
				leftArrow.getHeight() / 2);
		// Rotated 180 degrees about its own centre, the shared arrow image points the other way.
		// The two arrows are centred on y 540, at x 150 and x 300.
		leftArrow.setRotation(180);
		leftArrow.setPosition(150 - leftArrow.getWidth() / 2,
				540 - leftArrow.getHeight() / 2);

		// Each arrow pulses between 80 and 100 percent scale, four seconds each way, in an endless
		// loop.
		LoopEntityModifier leftArrowModifier = new LoopEntityModifier(
				new SequenceEntityModifier(
						new ScaleModifier(4, 0.8f, 1, EaseCircularIn
								.getInstance()), new ScaleModifier(4, 1, 0.8f,
								EaseCircularOut.getInstance())));
		leftArrow.registerEntityModifier(leftArrowModifier);
		// GL_SRC_ALPHA with GL_ONE is additive blending, so these sprites brighten what lies
		// beneath instead of covering it.
		leftArrow.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE);
		this.attachChild(leftArrow);

		rightArrow = this.getBaseActivity().getResourceUtil()
				.getSprite("manual_arrow.png");
		rightArrow.setPosition(300 - rightArrow.getWidth() / 2,
				540 - rightArrow.getHeight() / 2);

		LoopEntityModifier rightArrowModifier = new LoopEntityModifier(
				new SequenceEntityModifier(
						new ScaleModifier(4, 0.8f, 1, EaseCircularIn
								.getInstance()), new ScaleModifier(4, 1, 0.8f,
								EaseCircularOut.getInstance())));
		rightArrow.registerEntityModifier(rightArrowModifier);
		rightArrow.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE);
		this.attachChild(rightArrow);

		topButton = this.getBaseActivity().getResourceUtil()
				.getSprite("button_top.png");
		topButton.setPosition(820, 510);
		topButton.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE);
		this.attachChild(topButton);

		//フォント
		ITexture texture = new BitmapTextureAtlas(
				this.getBaseActivity().getTextureManager(),
				512,
				512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The base path is a static setting of FontFactory, so it also applies to any later
		// FontFactory asset load in the app.
		FontFactory.setAssetBasePath("font/");
		// Size 50, antialiased, white.
		Font font = FontFactory.createFromAsset(this.getBaseActivity().getFontManager(),
				texture,
				this.getBaseActivity().getAssets(),
				"BOOKOSB.TTF",
				50,
				true,
				Color.WHITE);

		font.load();

		VertexBufferObjectManager vertexBufferObjectManager = this.getBaseActivity().getVertexBufferObjectManager();
		// ページ番号テキストオブジェクトの初期化
		numText = new Text(-100, 40, font,
				"     ", vertexBufferObjectManager);
		// The five-space placeholder given to the Text sets its character capacity, which must
		// cover the longest page label, such as "9/9". The initial -100, 40 position is replaced
		// by the centring.
		showNum(num);
		numText.setPosition(500 - numText.getWidth() / 2, 530  - numText.getHeight() / 2);
		this.attachChild(numText);


		// スライドのロード
    	SharedPreferences languagePref = getBaseActivity().getSharedPreferences("language", Context.MODE_PRIVATE);
    	boolean english = languagePref.getBoolean("english", false); 
    	// The slide set must match pages: nine Japanese images at x 0 to 8000 and eight English
    	// ones at x 0 to 7000, so the last page is reachable and no page lies past it. The row is
    	// attached after the arrows, button and number, so it draws over them wherever they
    	// overlap.
    	if(!english){
			slide = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_1.png");
			slide.setPosition(0, 0);
			slide.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			this.attachChild(slide);
			Sprite slide_2;
			slide_2 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_2.png");
			slide_2.setPosition(1000, 0);
			slide_2.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_2);
	
			Sprite slide_3;
			slide_3 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_3.png");
			slide_3.setPosition(2000, 0);
			slide_3.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_3);
	
			Sprite slide_4;
			slide_4 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_4.png");
			slide_4.setPosition(3000, 0);
			slide_4.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_4);
	
			Sprite slide_5;
			slide_5 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_5.png");
			slide_5.setPosition(4000, 0);
			slide_5.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_5);
	
			Sprite slide_5p5;
			slide_5p5 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_5p5.png");
			// manual_5p5 is the sixth page, sitting between manual_5 and manual_6.
			slide_5p5.setPosition(5000, 0);
			slide_5p5.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_5p5);
	
			Sprite slide_6;
			slide_6 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_6.png");
			slide_6.setPosition(6000, 0);
			slide_6.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_6);
	
			Sprite slide_7;
			slide_7 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_7.png");
			slide_7.setPosition(7000, 0);
			slide_7.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_7);
	
			Sprite slide_8;
			slide_8 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_8.png");
			slide_8.setPosition(8000, 0);
			slide_8.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_8);
    	}else{
			slide = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_1_e.png");
			slide.setPosition(0, 0);
			slide.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			this.attachChild(slide);
			Sprite slide_2;
			slide_2 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_2_e.png");
			slide_2.setPosition(1000, 0);
			slide_2.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_2);
	
			Sprite slide_3;
			slide_3 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_3_e.png");
			slide_3.setPosition(2000, 0);
			slide_3.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_3);
	
			Sprite slide_4;
			slide_4 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_4_e.png");
			slide_4.setPosition(3000, 0);
			slide_4.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_4);
	
			Sprite slide_5;
			slide_5 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_5_e.png");
			slide_5.setPosition(4000, 0);
			slide_5.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_5);
	
			Sprite slide_5p5;
			slide_5p5 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_5p5_e.png");
			slide_5p5.setPosition(5000, 0);
			slide_5p5.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_5p5);
	
			Sprite slide_6;
			slide_6 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_6_e.png");
			slide_6.setPosition(6000, 0);
			slide_6.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_6);
	
			Sprite slide_7;
			slide_7 = this.getBaseActivity()
					.getResourceUtil().getSprite("manual_7_e.png");
			slide_7.setPosition(7000, 0);
			slide_7.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			slide.attachChild(slide_7);
    	}
		// Taps reach onSceneTouchEvent only after this registration.
		this.setOnSceneTouchListener(this);

		// mMusic must already exist here, so prepareSoundAndMusic has to run before init; if its
		// asset load failed, mMusic is still null at this point.
		mMusic.play();
	}

	@Override
	public void prepareSoundAndMusic() {
		// An IOException is swallowed, leaving any sound or music not yet created as null.
		try {
			sClick = SoundFactory.createSoundFromAsset(
					this.getBaseActivity().getEngine().getSoundManager(),
					this.getBaseActivity(), "arrowButton.ogg");
			sButton = SoundFactory.createSoundFromAsset(
					this.getBaseActivity().getEngine().getSoundManager(),
					this.getBaseActivity(), "playButton.ogg");

			mMusic = MusicFactory.createMusicFromAsset(
					this.getBaseActivity().getEngine().getMusicManager(),
					this.getBaseActivity(), "manual.ogg");
		} catch (IOException e) {

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Returning false ignores every key, including the menu press that MainActivity forwards
		// here.
		return false;
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene,
			TouchEvent pSceneTouchEvent) {
		// Only the down part of a touch counts, so each tap turns at most one page; moves and
		// releases do nothing.
		if (leftArrow.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())
				&& pSceneTouchEvent.isActionDown()) {
			sClick.play();
			// At the first or last page the click still plays but nothing moves. Each tap adds 1000
			// to gap, so quick taps queue several pages of scrolling.
			if (num > 1) {
				num--;
				gap -= 1000;
			}
			showNum(num);
		} else if (rightArrow.contains(pSceneTouchEvent.getX(),
				pSceneTouchEvent.getY()) && pSceneTouchEvent.isActionDown()) {
			sClick.play();
			// From page 1, two quick right taps give num 3 and gap 2000. Twenty frames later the
			// row sits at x -2000, with manual_3 on screen.
			if (num < pages) {
				num++;
				gap += 1000;
			}
			showNum(num);
		} else if (topButton.contains(pSceneTouchEvent.getX(),
				pSceneTouchEvent.getY()) && pSceneTouchEvent.isActionDown() && !finish) {
			// The exit runs once: the music is paused and released, the button sound plays, and a
			// black sprite fades from alpha 0 to 1 over one second.
			finish = true;
			if(mMusic.isPlaying()){
				mMusic.pause();
			}
			mMusic.release();
			sButton.play();
			Sprite black = getBaseActivity().getResourceUtil().getSprite("black.png");
			black.registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
			this.attachChild(black);
			// The 1.1 s timer fires just after the 1 s fade ends. It frees both sounds and the
			// font, then puts a new MainScene on the engine directly with setScene.
			this.registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					sClick.release();
					sButton.release();
					numText.getFont().unload();
					KeyListenScene scene = new MainScene(getBaseActivity());
					getBaseActivity().getEngine().setScene(scene);
				}
			}));
		}
		return false;
	}

	private void showNum(int i) {
		// Rewriting the text changes its width, so the label is recentred on (500, 530) each time.
		numText.setText(i + "/" + pages);
		numText.setPosition(500 - numText.getWidth() / 2, 530  - numText.getHeight() / 2);
	}

	@Override
	public final void onManagedUpdate(float pSecondsElapsed) {
		// Runs once per engine frame and ignores pSecondsElapsed, so a page turn always takes 10
		// frames, however long those frames last.
		if (gap > 0) {
			gap -= 100;
			slide.setX(slide.getX() - 100);
		} else if (gap < 0) {
			gap += 100;
			slide.setX(slide.getX() + 100);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
	/**
	 * This method and onPause check finish so they never touch mMusic after it has been released.
	 * Otherwise they play or pause only when the music's state differs from the one wanted.
	 */
	public void onResume(){
		if(!finish && !mMusic.isPlaying()){
			mMusic.play();
		}
	}
	public void onPause(){
		if(!finish && mMusic.isPlaying()){
			mMusic.pause();
		}
	}


}
