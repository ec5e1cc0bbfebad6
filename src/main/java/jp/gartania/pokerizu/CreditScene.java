/*
 * Shows a scrolling credits screen with tappable links and a button that returns to the main
 * scene. init fills the credit lists through initList, attaches the background, top button and
 * scroll track, then lays out text rows as children of an invisible rectangle, dummy.
 * onSceneTouchEvent drags dummy vertically within [-max, 0] and moves the scroll ball to match.
 * Each link's onAreaTouched shares touch, target and token with onSceneTouchEvent, which cancels a
 * pending link press when the finger drags off it. init calls mMusic.play(), so
 * prepareSoundAndMusic must have loaded mMusic before init runs.
 */
package jp.gartania.pokerizu;

import android.app.Activity;
import android.content.Intent;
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
import org.andengine.entity.primitive.Rectangle;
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

public class CreditScene extends KeyListenScene implements IOnSceneTouchListener{
	/**
	 * line counts the text rows laid out so far, each 40 pixels tall starting at y=50; max is how
	 * far up, in pixels, dummy may scroll.
	 */
	private int line, max;
	/**
	 * t is the text most recently created by the layout helpers; target is the link most recently
	 * pressed, recolored on release.
	 */
	private Text t, target;
	private Font font;
	private Sound sButton, sClick;
	private Music mMusic;
	/**
	 * Read from the "language" preferences and false when unset, so Japanese text is the default.
	 */
	boolean english;
	private Sprite topButton, scrollBall;
	/**
	 * Set once the top button is pressed; it blocks a second exit and keeps onResume and onPause
	 * away from the released music.
	 */
	private boolean finish = false;
	/**
	 * True from a press on a link until release or until the drag leaves token; a link opens on
	 * release only while it is true.
	 */
	private boolean touch = false;
	/**
	 * dummy holds every credit text, so changing its y scrolls them all; token is an invisible
	 * copy of the pressed link's on-screen bounds, used to detect a drag off the link.
	 */
	private Rectangle dummy, token;
	/**
	 * Finger y and dummy y captured at press; a move adds the finger's travel to dummyY.
	 */
	float offsetY, dummyY;
	private ITexture texture;
	/**
	 * Each inner list is one credit row: element 0 holds the name with an empty url, and any
	 * further elements are labeled links; list1, list2 and list3 fill the image, sound and song
	 * sections.
	 */
	private ArrayList<ArrayList<Url>> list1, list2, list3;
	
	public CreditScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		//全部hard codingで・・・
		english = getBaseActivity().getSharedPreferences("language", Activity.MODE_PRIVATE).getBoolean("english", false);
		init();
	}

	/**
	 * Pairs a displayed label with the address it opens.
	 */
	class Url{
		String name, url;
		public Url(String name, String url){
			this.name = name;
			this.url = url;
		}
	}

	/**
	 * Rebuilds all three lists; rows appear on screen in the order they are added.
	 */
	private void initList() {
		/*	image	*/
		list1 = new ArrayList<ArrayList<Url>>();
		ArrayList<Url> hm = new ArrayList<Url>();
		hm.add(new Url("ぴぽや", ""));
		hm.add(new Url("site", "http://piposozai.blog76.fc2.com/"));
		list1.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("矢印デザイン", ""));
		hm.add(new Url("site", "http://yajidesign.com/"));
		list1.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Vector Club", ""));
		hm.add(new Url("site", "http://vectorclub.net/"));
		list1.add(hm);
		
		/*	sounds	*/
		list2 = new ArrayList<ArrayList<Url>>();
		hm = new ArrayList<Url>();
		hm.add(new Url("音楽素材/魔王魂", ""));
		hm.add(new Url("site", "http://maoudamashii.jokersounds.com/"));
		list2.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("効果音素材：ポケットサウンド", ""));
		hm.add(new Url("site", "http://pocket-se.info/"));
		list2.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Music is VFR", ""));
		hm.add(new Url("site", "http://musicisvfr.com/"));
		list2.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("効果音ラボ", ""));
		hm.add(new Url("site", "http://soundeffect-lab.info/"));
		list2.add(hm);
		
		/*	songs	*/
		list3 = new ArrayList<ArrayList<Url>>();
		// A row with only a name entry shows no link; up to three link entries may follow the
		// name.
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 01", ""));
		hm.add(new Url("muzie", "http://www.muzie.ne.jp/artist/a000001/"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 02", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 03", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 04", ""));
		hm.add(new Url("muzie", "http://www.muzie.ne.jp/artist/r000004/"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 05", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 06", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 07", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 08", ""));
		hm.add(new Url("site", "http://artist08.example/"));
		hm.add(new Url("twitter", "https://twitter.com/artist08"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 09", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 10", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 11", ""));
		hm.add(new Url("site", "http://artist11.example/index.html"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 12", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 13", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 14", ""));
		hm.add(new Url("site", "http://artist14.example/"));
		hm.add(new Url("twitter", "https://twitter.com/artist14"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 15", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 16", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 17", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 18", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 19", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 20", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 21", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 22", ""));
		hm.add(new Url("site", "http://artist22.example/"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 23", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 24", ""));
		hm.add(new Url("site", "http://artist24.example/"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 25", ""));
		hm.add(new Url("muzie", "http://www.muzie.ne.jp/artist/r000025/"));
		hm.add(new Url("twitter", "https://twitter.com/artist25"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 26", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 27", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 28", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 29", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 30", ""));
		hm.add(new Url("site", "http://artist30.example/"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 31", ""));
		hm.add(new Url("muzie", "http://www.muzie.ne.jp/artist/a000031/"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 32", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 33", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 34", ""));
		hm.add(new Url("site", "http://artist34.example/musics/rule.htm"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 35", ""));
		hm.add(new Url("site", "http://artist35.example/"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 36", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 37", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 38", ""));
		hm.add(new Url("site", "http://artist38.example/"));
		hm.add(new Url("twitter", "https://twitter.com/artist38"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 39", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 40", ""));
		hm.add(new Url("site", "http://artist40.example/"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 41", ""));
		hm.add(new Url("site", "http://artist41.example/"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 42", ""));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 43", ""));
		hm.add(new Url("site", "http://artist43.example/"));
		list3.add(hm);		
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 44", ""));
		hm.add(new Url("site", "http://artist44.example/index.html"));
		hm.add(new Url("myspace", "https://myspace.com/artist44"));
		list3.add(hm);
		hm = new ArrayList<Url>();
		hm.add(new Url("Artist 45", ""));
		list3.add(hm);
	}

	@Override
	public void init() {
		initList();
		// Attached first so everything added later draws above them.
		attachChild(getBaseActivity().getResourceUtil().getSprite("background_dark.png"));
		attachChild(getBaseActivity().getResourceUtil().getSprite("credit.png"));
		topButton = getBaseActivity().getResourceUtil().getSprite("button_top.png");
		topButton.setPosition(820, 500);
		// Additive blending brightens what lies under the button.
		topButton.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		attachChild(topButton);
		// The rectangle's own alpha is 0, so only its attached texts show; it starts at y=0, the
		// top of the scroll range.
		dummy = new Rectangle(0, 0, 100, 100, getBaseActivity().getVertexBufferObjectManager());
		attachChild(dummy);
		dummy.setAlpha(0);
		// The track runs from y=150 to y=470 at x=950; these numbers reappear in the scroll-ball
		// formula in onSceneTouchEvent.
		Rectangle scrollTrack = new Rectangle(950, 150, 2, 320, getBaseActivity().getVertexBufferObjectManager());
		attachChild(scrollTrack);
		scrollTrack.setZIndex(0);
		scrollBall = getBaseActivity().getResourceUtil().getSprite("progress_circle.png");
		// Centers the ball on the track's x and on its top end, which matches dummy at y=0.
		scrollBall.setPosition(scrollTrack.getX() + scrollTrack.getWidth() / 2 - scrollBall.getWidth() / 2, scrollTrack.getY() - scrollBall.getHeight() / 2);
		scrollBall.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		attachChild(scrollBall);
		scrollBall.setZIndex(1);
		// Applies the z-indexes so the ball draws over the track.
		sortChildren();

		texture = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		FontFactory.setAssetBasePath("font/");
		// Glyphs are rendered into the 512x512 atlas above at size 30, which fits inside the
		// 40-pixel row pitch.
		font = FontFactory.createFromAsset(getBaseActivity().getFontManager(), texture, getBaseActivity().getAssets(), "mplus-1p-medium.ttf", 30, true, Color.WHITE);
		font.load();
		// Rows are numbered from 0 so the first line lands at y=50.
		line = 0;
		if(!english){
			addPlaneString("アプリ作者 : kazeno");
			addPlaneString("");
			addPlaneString("※使用させていただいているものは全て，");
			addPlaneString("非営利目的の場合に限り二次使用が可能というものか，");
			addPlaneString("作者様に使用許可をいただいているものです．");
			addPlaneString("");
			addPlaneString("青い文字はリンクになっています．");
			addPlaneString("");
			addPlaneString("画像 : ");
			addListString(list1);
			addPlaneString("");
			addPlaneString("効果音・ＢＧＭ : ");
			addListString(list2);
			addPlaneString("");
			addPlaneString("プレイアブル楽曲 : ");
			addListString(list3);
		}else{
			addPlaneString("developer : kazeno");
			addPlaneString("");
			addPlaneString("※All images and sounds and songs used in this app are");
			addPlaneString("available by writing a link or");
			addPlaneString("that creators permit using these things in this app.");
			addPlaneString("");
			addPlaneString("blue string is a link.");
			addPlaneString("");
			addPlaneString("images : ");
			addListString(list1);
			addPlaneString("");
			addPlaneString("sounds・BGM : ");
			addListString(list2);
			addPlaneString("");
			addPlaneString("playable songs : ");
			addListString(list3);
		}
		// Content height minus a 500-pixel view: both languages lay out 9 headings, 3+4+45 list
		// rows and 4 blank lines, 65 rows in all, so max = 65*40 - 500 = 2100.
		max = line * 40 - 500;

		// Drags and top-button presses arrive through onSceneTouchEvent.
		setOnSceneTouchListener(this);
		mMusic.play();
	}
	/**
	 * Puts s at x=50 on the current row, then moves to the next row, so row 0 sits at y=50 and row
	 * 3 at y=170.
	 */
	private void addPlaneString(String s){
		t = new Text(50, line * 40 + 50, font, s, getBaseActivity().getVertexBufferObjectManager());
		dummy.attachChild(t);
		line++;
	}
	/**
	 * Each entry takes one row: the name at x=80, indented past the headings, then its links
	 * starting 40 pixels after the name; line advances once per entry.
	 */
	private void addListString(ArrayList<ArrayList<Url>> list) {
		for (int i = 0; i < list.size(); i++) {
			t = new Text(80, line * 40 + 50, font, list.get(i).get(0).name, getBaseActivity().getVertexBufferObjectManager());
			dummy.attachChild(t);

			float offset = t.getX() + t.getWidth() + 40;
			for (int j = 1; j < list.get(i).size(); j++) {
				offset = addLinkText(offset, list.get(i).get(j).name, list.get(i).get(j).url);
				// The separator goes only between links, so none follows the last link or a lone
				// name.
				if (j != list.get(i).size() - 1) {
					t = new Text(offset, line * 40 + 50, font, "  /   ", getBaseActivity().getVertexBufferObjectManager());
					dummy.attachChild(t);
					offset = t.getX() + t.getWidth();
				}
			}
			line++;
		}
	}

	/**
	 * Adds one tappable link at x on the current row and returns its right edge, where the next
	 * item starts.
	 */
	private float addLinkText(float x, String name, final String url) {
		Text text = new Text(x, line * 40 + 50, font, name, getBaseActivity().getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// On press the link turns yellowish and its bounds are copied into token in scene
				// coordinates, by adding dummy's offset to the link's position inside dummy.
				if (pSceneTouchEvent.isActionDown()) {
					setColor(1, 1, 0.5f);
					touch = true;
					sClick.play();
					target = this;
					token = new Rectangle(dummy.getX() + this.getX(), dummy.getY() + this.getY(), this.getWidth(), this.getHeight(), getBaseActivity().getVertexBufferObjectManager());
					token.setAlpha(0);
					getBaseActivity().getEngine().getScene().attachChild(token);
				} else if (pSceneTouchEvent.isActionUp()) {
					// The link opens only if no drag has left token since the press.
					if(touch){
						Uri uri = Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						getBaseActivity().startActivity(i);
					}
				}
				// Returning false leaves the event unconsumed, so the scene listener can still
				// start a drag or reset the link.
				return false;
			}
		};
		// This light blue is the resting link color that onSceneTouchEvent restores on release.
		text.setColor(0.4f, 0.8f, 1);
		// Without registration onAreaTouched would never fire for this text.
		registerTouchArea(text);
		dummy.attachChild(text);
		return text.getX() + text.getWidth();
	}

	@Override
	public void prepareSoundAndMusic() {
		// sClick plays on link presses, sButton on the top button, and mMusic is the screen's
		// background track.
		try {
			sClick = SoundFactory.createSoundFromAsset(getBaseActivity().getEngine().getSoundManager(), getBaseActivity(), "arrowButton.ogg");
			sButton = SoundFactory.createSoundFromAsset(getBaseActivity().getEngine().getSoundManager(), getBaseActivity(), "playButton.ogg");
			mMusic = MusicFactory.createMusicFromAsset(getBaseActivity().getEngine().getMusicManager(), getBaseActivity(), "credit.ogg");
		} catch (final IOException e) {
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Returns false for every key, so this scene handles no key events.
		return false;
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Checked on every event, but only a press proceeds, and only before finish is set, so the
		// exit runs once.
		if(topButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
			if(pSceneTouchEvent.isActionDown() && !finish){
				finish = true;
				// Music is paused before release and never touched again, since finish now guards
				// onResume and onPause.
				if(mMusic.isPlaying()) mMusic.pause();
				mMusic.release();
				sButton.play();
				Sprite black = getBaseActivity().getResourceUtil().getSprite("black.png");
				// The black overlay fades from alpha 0 to 1 over one second; the 1.1 s timer fires
				// just after it is fully opaque.
				black.registerEntityModifier(new AlphaModifier(1, 0, 1));
				attachChild(black);
				registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						// Frees shared textures and both sounds before the new MainScene replaces
						// this scene.
						ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
						sButton.release();
						sClick.release();
						KeyListenScene scene = new MainScene(getBaseActivity());
						getBaseActivity().getEngine().setScene(scene);
					}
				}));
			}
		// The anchor is taken on every press, including presses on a link or the top button.
		if(pSceneTouchEvent.isActionDown()){
			offsetY = pSceneTouchEvent.getY();
			dummyY = dummy.getY();
		}else if(pSceneTouchEvent.isActionMove()){
			// Example: dummy at -100 and a press at y=300, now at y=250, gives newY=-150, so the
			// content follows the finger up 50 pixels before being clamped to [-max, 0].
			float newY = dummyY - offsetY + pSceneTouchEvent.getY();
			if(newY > 0) newY = 0;
			else if(newY < -max) newY = -max;
			dummy.setY(newY);
			// Leaving the pressed link's bounds cancels it, so a drag that starts on a link
			// scrolls without opening it.
			if(token != null){
				if(!token.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
					detachChild(token);
					touch = false;
				}
			}
			// Maps the scroll distance onto the 320-pixel track: with max=2100, a scroll of 1050
			// puts the ball's center at 150+160=310.
			scrollBall.setY(150 - scrollBall.getHeight()/2 + (-dummy.getY())*320/max);
		}else if(pSceneTouchEvent.isActionUp()){
			// target stays set after its first press, so every later release also restores its
			// color and clears touch.
			if(target != null){
				target.setColor(0.4f, 0.8f, 1);
				touch = false;
				detachChild(token);
			}
		}
		return false;
	}

	/**
	 * Resumes the track when the app returns, except after the exit, when the music has already
	 * been released.
	 */
	public void onResume() {
		if(!finish && !mMusic.isPlaying())mMusic.play();
	}

	/**
	 * Pauses the track while the app is in the background, under the same finish guard.
	 */
	public void onPause() {
		if(!finish && mMusic.isPlaying())mMusic.pause();
	}
	@Override
	public final void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}
}
