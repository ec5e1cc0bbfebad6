/*
 * Shows the result screen after a song: it stores the best score and full-combo flags, animates
 * the score bars, rank and bonus banners on timers, and offers retry, next, store and share
 * buttons. The constructor copies the play results into fields and then runs init, which builds
 * everything and schedules timed handlers from 1.5 to 2.5 seconds. Touch input is switched on by a
 * 2-second timer, so onSceneTouchEvent never sees taps before the buttons have faded in. The
 * buttonFinished flag is shared by the touch handler, onPause and onResume: once retry or next is
 * chosen, the result music is released and those lifecycle methods stop touching it.
 */
package jp.gartania.pokerizu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.KeyEvent;

import java.io.IOException;
import java.util.ArrayList;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.AutoParallaxBackground;
import org.andengine.entity.scene.background.ParallaxBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.ease.EaseCircularIn;
import org.andengine.util.modifier.ease.EaseCircularOut;

public class ResultScene extends KeyListenScene implements IOnSceneTouchListener{
	private String file;
	/**
	 * True for the easy chart and false for the hard chart; this selects the preference keys, the
	 * level badge and the share text.
	 */
	private boolean easy;
	private boolean rev;
	private String title;
	private int score;
	private int great;
	private int combo;
	private int note;
	private Sound sFullCombo;
	private Sound sAllGreat;
	private static Sprite button_retry;
	private static Sprite button_next;
	private static Sprite button_google;
	private static Sprite button_twitter;
	/**
	 * Set only when the random draw in init created button_google; the touch handler checks it
	 * before using that sprite.
	 */
	private boolean google_link_enable;
	/**
	 * Becomes true on the first retry or next tap, so a second tap cannot start a second
	 * transition or release the music twice.
	 */
	private boolean buttonFinished;
	private static Sprite bar_title;
	private static Sprite bar_score;
	private static Sprite bar_combo;
	private static Sprite bar_great;
	private Music mResult;
	private boolean isnoflick;
	private Sound sPlay;
	private Text text_rank;
	/**
	 * Starts a fresh scene for these results; the caller passes the song file and the difficulty
	 * flags so that retry can replay the same chart.
	 */
	private ArrayList<Integer> xyvalue;
	private int sp;

	public ResultScene(MultiSceneActivity context, String file, String title, int score, int combo, int great, int note, boolean easy, boolean rev) {
		super(context);
		this.file = file;
		this.title = title;
		this.score = score;
		this.combo = combo;
		this.great = great;
		this.note = note;
		this.easy = easy;
		this.rev = rev;
		// init reads every field set above, so it must run after them.
		this.init();
	}
	
	@Override
	public void init() {
		// Plays with the no-flick option save nothing, and their numbers are drawn in the gray
		// font further down.
		SharedPreferences optionPref = getBaseActivity().getSharedPreferences("option",Context.MODE_PRIVATE);
		isnoflick = optionPref.getBoolean("noflick", false);
		if(!isnoflick) {
			SharedPreferences songPref = getBaseActivity().getSharedPreferences("song",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = songPref.edit();
			String difficulty = "easy";
			if(easy) {
				difficulty = "easy";
				// A full combo means every note was part of the combo; the flag key is the title
				// plus a suffix for the difficulty.
				if(combo==note) editor.putBoolean(title + "efc", true);
			}
			else {
				difficulty = "hard";
				if(combo==note) editor.putBoolean(title + "hfc", true);
			}
			
			// The best score is stored under the title plus "easy" or "hard" and is only replaced
			// by a higher score, e.g. a stored 850000 stays when this play scored 820000.
			int record = songPref.getInt(title+difficulty, 0);
			if (score > record) {
				editor.putInt (title+difficulty, score);
			}
			// commit writes synchronously, so the new record and flags are saved before the scene
			// draws.
			editor.commit();
		}

		// The layers with a parallax factor of 0 stay still, while the three faint moving layers
		// scroll at factors 30, 20 and 10 times the change rate of 5.
		AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground(0, 0, 0, 5);
		
		Sprite background1 = getBaseActivity().getResourceUtil().getSprite("background_result_move1.png");
		// Additive blending: at alpha 0.1 the moving layers only lighten what is under them.
		background1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		background1.setAlpha(0.1f);
		Sprite background2 = getBaseActivity().getResourceUtil().getSprite("background_result_move2.png");
		background2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		background2.setAlpha(0.1f);
		Sprite background3 = getBaseActivity().getResourceUtil().getSprite("background_result_move.png");
		background3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		background3.setAlpha(0.1f);
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(0, getBaseActivity().getResourceUtil().getSprite("background_dark.png")));
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(0, getBaseActivity().getResourceUtil().getSprite("background_result.png")));

		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(0, background3));
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(30.0f, background1));
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(20.0f, background2));
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(10.0f, background1));
		setBackground(autoParallaxBackground);
	
		{
			Sprite s = bar_title = getBaseActivity().getResourceUtil().getSprite("background_result_bar_title.png");
			s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			// Each bar waits off screen, then slides in over one second from x = -500 to 305 -
			// width/2. For a 400-pixel-wide bar it ends at x = 105.
			s.setPosition(-305-s.getWidth()/2, 180-s.getHeight()/2);
			attachChild(s);
			s.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.5f), new MoveModifier(1, -500, 805-500-s.getWidth()/2, s.getY(), s.getY(), EaseCircularOut.getInstance())));
		}
		{
			Sprite s = bar_score = getBaseActivity().getResourceUtil().getSprite("background_result_bar_score.png");
			s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			s.setPosition(-305-s.getWidth()/2, 295-s.getHeight()/2);
			attachChild(s);
			// Start delays of 0.5, 0.7, 0.9 and 1.1 seconds make the four bars arrive one after
			// another.
			s.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.7f), new MoveModifier(1, -500, 805-500-s.getWidth()/2, s.getY(), s.getY(), EaseCircularOut.getInstance())));
		}{
			Sprite s = bar_combo = getBaseActivity().getResourceUtil().getSprite("background_result_bar_combo.png");
			s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			s.setPosition(-305-s.getWidth()/2, 375-s.getHeight()/2);
			attachChild(s);
			s.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.9f), new MoveModifier(1, -500, 805-500-s.getWidth()/2, s.getY(), s.getY(), EaseCircularOut.getInstance())));
		}{
			Sprite s = bar_great = getBaseActivity().getResourceUtil().getSprite("background_result_bar_great.png");
			s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			s.setPosition(-305-s.getWidth()/2, 455-s.getHeight()/2);
			attachChild(s);
			s.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1.1f), new MoveModifier(1, -500, 805-500-s.getWidth()/2, s.getY(), s.getY(), EaseCircularOut.getInstance())));
		}
		
		// Two copies of the same 40-point face, white and gray, each need their own texture atlas;
		// the gray one marks no-flick results.
		ITexture fontTexture = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		FontFactory.setAssetBasePath("font/");
		Font font = FontFactory.createFromAsset(getBaseActivity().getFontManager(), fontTexture, getBaseActivity().getAssets(), "BOOKOSB.TTF", 40, true, Color.WHITE);
		font.load();
		ITexture fontTexture2 = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		FontFactory.setAssetBasePath("font/");
		Font font2 = FontFactory.createFromAsset(getBaseActivity().getFontManager(), fontTexture2, getBaseActivity().getAssets(), "BOOKOSB.TTF", 40, true, Color.GRAY);
		font2.load();
		VertexBufferObjectManager vertexBufferObjectManager = getBaseActivity().getVertexBufferObjectManager();
		{
			// The string of spaces sets how many characters this Text can hold, so any text set
			// later must be no longer than it.
			Text t = new Text(-100, -100, font, "                                          ", new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
			t.setText(""+title);
			// The title is shrunk to 75% when it is longer than 15 characters, or when its first
			// character takes more than one byte in the default charset, which is true of
			// non-ASCII characters under UTF-8.
			if(String.valueOf(t.getText().charAt(0)).getBytes().length > 1 || t.getText().length() > 15) {
				t.setScale((float) (t.getScaleX()*0.75));
			}
			if(t.getText().equals("DOCO DOCO BEAT")||t.getText().equals("Flarebirds of Scarlet Prism")) {
				t.setScale((float) (t.getScaleX()*0.9));
			}
			if(t.getText().equals("Alice in Misanthrope -厭世アリス-")) {
				t.setScale((float) (t.getScaleX()*0.8));
			}
			// The text is centred on the title bar using its width; the bars are its parents, so
			// these coordinates are relative to the bar.
			t.setPosition(bar_title.getWidth()/2-t.getWidth()/2, 95-t.getHeight()/2);
			bar_title.attachChild(t);
		}{
			Text t = new Text(-100, -100, isnoflick?font2:font, "                                          ", new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
			t.setText(""+score);
			// Score, combo and great values are all centred on the point (300, 35) inside their
			// own bar.
			t.setPosition(300-t.getWidth()/2, 35-t.getHeight()/2);
			bar_score.attachChild(t);
		}{
			Text t = new Text(-100, -100, isnoflick?font2:font, "                                          ", new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
			// Shown as a fraction of all notes, e.g. "312/340".
			t.setText(""+combo + "/" + note);
			t.setPosition(300-t.getWidth()/2, 35-t.getHeight()/2);
			bar_combo.attachChild(t);
		}{
			Text t = new Text(-100, -100, isnoflick?font2:font, "                                          ", new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
			t.setText(""+great + "/" + note);
			t.setPosition(300-t.getWidth()/2, 35-t.getHeight()/2);
			bar_great.attachChild(t);
		}
		{
			button_retry = getBaseActivity().getResourceUtil().getSprite("background_result_retry.png");
			button_retry.setPosition(940-360, 500);
			button_retry.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			button_retry.setAlpha(0);
			attachChild(button_retry);
			
			button_next = getBaseActivity().getResourceUtil().getSprite("background_result_next.png");
			button_next.setPosition(1160-360, 500);
			button_next.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			button_next.setAlpha(0);
			attachChild(button_next);
			
			button_twitter = getBaseActivity().getResourceUtil().getSprite("twitter.png");
			button_twitter.setPosition(20, 20);
			button_twitter.setAlpha(0);
			attachChild(button_twitter);
			
			// Both buttons wait one second, then fade from 0 to 1 while rising 50 pixels into
			// place, so they are fully shown at 2 seconds.
			button_retry.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1f), new ParallelEntityModifier(new AlphaModifier(1, 0f, 1f), new MoveModifier(1, button_retry.getX(), button_retry.getX() , button_retry.getY() + 50f, button_retry.getY()))));
			button_next.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1f), new ParallelEntityModifier(new AlphaModifier(1, 0f, 1f), new MoveModifier(1, button_next.getX(), button_next.getX() , button_next.getY() + 50f, button_next.getY()))));

			google_link_enable = false;
			// MathUtils.random(0, 4) includes both ends, so the store button appears on about one
			// result in five.
			if(MathUtils.random(0,4)==0) {
				google_link_enable = true;
				SharedPreferences languagePref = getBaseActivity().getSharedPreferences("language",Context.MODE_PRIVATE);
				boolean english = languagePref.getBoolean("english", false);
				if(!english)
					button_google = getBaseActivity().getResourceUtil().getSprite("button_google.png");
				else
					button_google = getBaseActivity().getResourceUtil().getSprite("button_google_e.png");
				// Placed in the bottom-left corner, taking the screen height to be 600.
				button_google.setPosition(0, 600 - button_google.getHeight());
				button_google.setAlpha(0);
				attachChild(button_google);
				// The button fades in and grows from scale 0 to full size in parallel after the
				// same one-second delay as the other buttons.
				button_google.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1f), new ParallelEntityModifier(new AlphaModifier(1, 0f, 1f), new ScaleModifier(1f, 0f, 1f))));
			}
			button_twitter.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1f), new AlphaModifier(1, 0f, 1f)));
			// Touch input is only accepted once the intro animations have finished
			registerUpdateHandler(new TimerHandler(2f, new ITimerCallback() {
		        public void onTimePassed(final TimerHandler pTimerHandler) {
		        	setTouch();
		       	}
	    	}));
		}
		// Cleared here, before the 2-second timer turns on touch input.
		buttonFinished = false;


		Sprite s;
		if(easy) s = getBaseActivity().getResourceUtil().getSprite("level_easy.png");
		else s = getBaseActivity().getResourceUtil().getSprite("level_hard.png");
		// The difficulty badge is attached to the title bar, so it moves in with that bar.
		s.setPosition(500-s.getWidth()/2, 98-s.getHeight()/2);
		bar_title.attachChild(s);
		
		// The sounds and music are created here, and mResult must exist before it is played on the
		// next line.
		prepareSoundAndMusic();
		
		mResult.play();
		

		
		// A third atlas holds the 120-point font used only for the large rank letters.
		ITexture fontTexture3 = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font rankfont;
		if(!isnoflick) rankfont = FontFactory.createFromAsset(getBaseActivity().getFontManager(), fontTexture3, getBaseActivity().getAssets(), "BOOKOSB.TTF", 120, true, Color.WHITE);
		else rankfont = FontFactory.createFromAsset(getBaseActivity().getFontManager(), fontTexture3, getBaseActivity().getAssets(), "BOOKOSB.TTF", 120, true, Color.GRAY);
		rankfont.load();
		text_rank = new Text(-100, -100, rankfont, "                                          ", new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
		attachChild(text_rank);
		
		// After 1.5 seconds the rank is chosen by score thresholds: 999999 and up is SSS, then
		// 950000 SS, 900000 S, 800000 A, 700000 B, and anything lower is C. For example, 930000
		// gives S.
		registerUpdateHandler(new TimerHandler(1.5f, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				text_rank.setPosition(770-text_rank.getWidth()/2, 240-text_rank.getHeight()/2);
				if(score >= 999999) text_rank.setText("SSS");
				else if(score >= 950000) text_rank.setText("SS");
				else if(score >= 900000) text_rank.setText("S");
				else if(score >= 800000) text_rank.setText("A");
				else if(score >= 700000) text_rank.setText("B");
				else text_rank.setText("C");
				// The letters grow horizontally from 5x to 1x and vertically from 0 to 1x over
				// half a second.
				text_rank.registerEntityModifier(new ScaleModifier(0.5f, 5.0f, 1.0f, 0.0f, 1.0f, EaseCircularIn.getInstance()));
				// Set again because setText changed the width, and the first call had centred the
				// wider 42-space placeholder.
				text_rank.setPosition(770-text_rank.getWidth()/2, 240-text_rank.getHeight()/2);
			}
		}));
		
		// At 2 seconds, a full combo plays its sound and pops in a banner scaled from 5x/0 down to
		// 0.75.
		registerUpdateHandler(new TimerHandler(2f, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				if(combo==note) {
					sFullCombo.play();
					Sprite s = getBaseActivity().getResourceUtil().getSprite("string_fullcombo.png");
					s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					s.setPosition(770-s.getWidth()/2, 350-s.getHeight()/2);
					s.setScale(0);
					attachChild(s);
					s.registerEntityModifier(new ScaleModifier(0.3f, 5.0f, 0.75f, 0.0f, 0.75f, EaseCircularIn.getInstance()));
				}
			}
		}));
		
		// At 2.5 seconds the all-great banner follows the same way, 70 pixels lower than the
		// full-combo one.
		registerUpdateHandler(new TimerHandler(2.5f, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				if(great==note) {
					sAllGreat.play();
					Sprite s = getBaseActivity().getResourceUtil().getSprite("string_allgreat.png");
					s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					s.setPosition(770-s.getWidth()/2, 420-s.getHeight()/2);
					s.setScale(0);
					attachChild(s);
					s.registerEntityModifier(new ScaleModifier(0.3f, 5.0f, 0.75f, 0.0f, 0.75f, EaseCircularIn.getInstance()));
					// A z-index of 5 with sortChildren draws this banner above the bars and
					// buttons; the fade overlay's z-index of 10 still covers it.
					s.setZIndex(5);
					sortChildren();
				}
			}
		}));
		
		SharedPreferences dataPref = getBaseActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
		SharedPreferences.Editor datawrite = dataPref.edit();
		// Every result screen adds one to the play count, including no-flick plays.
		datawrite.putInt("playCount", dataPref.getInt("playCount", 0) + 1 );
		datawrite.commit();
		getBaseActivity().getSharedPreferences("song",Context.MODE_PRIVATE);
		// The count is read back after the commit, so it already includes this play; e.g. the
		// tenth result gives 10 and unlocks the first two play achievements.
		final int count = dataPref.getInt("playCount", 0);
		if(count >= 1) getBaseActivity().unlockAchievement(R.string.playfirst);
		if(count >= 10) getBaseActivity().unlockAchievement(R.string.play10times);
		if(count >= 100) getBaseActivity().unlockAchievement(R.string.play100times);
		// The achievement unlocks are requested again on each later result once their condition
		// holds.
		if(combo==note) getBaseActivity().unlockAchievement(R.string.fullcombofirst);
		if(great==note) getBaseActivity().unlockAchievement(R.string.allgreatfirst);
	}
	/**
	 * Called from the 2-second timer so that taps are handled only after the intro animations have
	 * ended.
	 */
	private void setTouch() {
		setOnSceneTouchListener(this);
	}
	
	@Override
	public final void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

	}

	/**
	 * Loads the button sound, both banner sounds and the looping result music from assets; an
	 * IOException is caught here, leaving the fields that were not created null.
	 */
	@Override
	public void prepareSoundAndMusic() {
		try 
        {
			sPlay = SoundFactory.createSoundFromAsset(getBaseActivity().getEngine().getSoundManager(), getBaseActivity(), "playButton.ogg");
			sFullCombo = SoundFactory.createSoundFromAsset(getBaseActivity().getEngine().getSoundManager(), getBaseActivity(), "fullcombo.ogg");
			sAllGreat = SoundFactory.createSoundFromAsset(getBaseActivity().getEngine().getSoundManager(), getBaseActivity(), "allgreat.ogg");
            mResult = MusicFactory.createMusicFromAsset(getBaseActivity().getEngine().getMusicManager(), getBaseActivity(), "result.ogg");
        } 
        catch (final IOException e) 
        {

        }
	}
	
	/**
	 * Returning false leaves every key event unconsumed by this scene.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent pKeyEvent) {
		return false;
	}
	
    @Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
    	if(pSceneTouchEvent.isActionDown()) {
			// Retry and next share one guarded branch, so only the first tap on either of them
			// counts.
			if(!buttonFinished && (button_retry.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) || button_next.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))) {
				buttonFinished = true;
				// The music is released at once, which is why onPause and onResume check
				// buttonFinished before using it.
				if(mResult.isPlaying()) mResult.stop();
				mResult.release();
				sPlay.play();
				final Sprite black = getBaseActivity().getResourceUtil().getSprite("black.png");
				// A black overlay fades in over one second with z-index 10, covering everything
				// before the scene changes.
				black.registerEntityModifier(new AlphaModifier(1f, 0.0f, 1f));
				attachChild(black);
				black.setZIndex(10);
				sortChildren();
				if(button_next.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					// The 1.1-second wait lets the one-second fade finish before textures are
					// reset and the sounds released, and only then does song select start.
					registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
						public void onTimePassed(final TimerHandler pTimerHandler) {
							ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
							sPlay.release();
							sFullCombo.release();
							sAllGreat.release();
							final KeyListenScene scene = new SongSelectScene(getBaseActivity()); //曲選択画面へ
							getBaseActivity().getEngine().setScene(scene);
						}
					}));
				}
				else if(button_retry.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					// At 1.0 seconds, when the screen is fully black, a loading image is attached
					// while the next scene is built.
					registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
						public void onTimePassed(final TimerHandler pTimerHandler) {
							Sprite loading = getBaseActivity().getResourceUtil().getSprite("background_loading.png");
							attachChild(loading);
						}
					}));
					registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
						public void onTimePassed(final TimerHandler pTimerHandler) {
							ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
							sPlay.release();
							sFullCombo.release();
							sAllGreat.release();
							SharedPreferences optionPref = getBaseActivity().getSharedPreferences("option",Context.MODE_PRIVATE);
							// The new play scene gets the same song file and difficulty flags that
							// were passed into this screen.
							final KeyListenScene scene = new PlayScene(getBaseActivity(), file, easy, rev);
							getBaseActivity().getEngine().setScene(scene);
							
						}
					}));
				}
			}
			else if(google_link_enable && button_google.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				// Opens the app's store page in an outside activity, then scales the button to 0
				// to hide it.
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=jp.gartania.pokerizu");
				final Intent i = new Intent( Intent.ACTION_VIEW, uri );
				getBaseActivity().startActivity(i);
				button_google.setScale(0);
			}
			else if(button_twitter.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				// The share text holds the difficulty, a no-flick tag, a face chosen by the rank
				// shown, and a type suffix.
				String level = "Easy";
				if(!easy) level = "Hard";
				if(isnoflick) level = level + ":No Flick";
				String face = "";
				String rank = (String) text_rank.getText();
				if(rank == "C") face = "(｡>﹏<｡)";
				else if(rank == "B") face = "(´▽`)";
				else if(rank == "A") face = "(ﾉ≧ڡ≦)";
				else if(rank == "S") face = "(≧▽≦)";
				else if(rank == "SS") face = "╰(*´︶`*)╯";
				else if(rank == "SSS") face = "＋。:.ﾟ٩(๑＞▽＜๑)۶:.｡＋ﾟ";
				String type = "";
				if(combo == note) type = " FC";
				// When both hold, the all-great suffix replaces the full-combo one.
				if(great == note) type = " AG";
				String message = "ポケリズをプレイ！";
				SharedPreferences languagePref = getBaseActivity().getSharedPreferences("language",Context.MODE_PRIVATE);
				boolean english = languagePref.getBoolean("english", false);
				if(!english)
					message = "ポケリズをプレイ！";
				else
					message = "Now I play Pocket Rhythm! ";
				// Only the message part is URL-encoded; the hashtag is added already encoded as
				// %23, and the store link is added as is.
				String contents = Uri.encode(message + face + "\n- " + title + " (" + level + ") " + score + 
						" " + text_rank.getText() + type + "\n") + "%23pokerizu "
						+ "https://play.google.com/store/apps/details?id=jp.gartania.pokerizu";
				Uri uri = Uri.parse("http://twitter.com/share?text=" + contents);
				final Intent i = new Intent( Intent.ACTION_VIEW, uri );
				getBaseActivity().startActivity(i);            	
			}
    	}
		return false;
	}
	
	public void onResume() {
		// Resumes the result music after the activity returns to the foreground, for example from
		// the share or store page. After retry or next the music is released and stays off.
		if(!buttonFinished && !mResult.isPlaying()) mResult.play();
	}
	
	/**
	 * Pauses the result music while the activity is in the background, but only while it has not
	 * yet been released by retry or next.
	 */
	public void onPause() {
		if(!buttonFinished && mResult.isPlaying()) mResult.pause();
	}
}
