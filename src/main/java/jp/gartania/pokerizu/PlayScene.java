/*
 * Runs one play of a rhythm chart on a tick clock. init builds the scene and HUD, parses the chart
 * from assets into Note entries, and loads the music and sounds; after a delay it starts
 * countHandler. Each tick, countHandler spawns note sprites ahead of their timing, scrolls them
 * toward the judgement line, drops missed ones, and at the end hands off to a result scene or to
 * the next course stage. Touch handling judges taps, flicks and holds against targetNoteNum, which
 * it shares with countHandler, and feeds combo, score and, in course mode, a gauge. Sprites find
 * their Note through a noteList index, and hold bars through a Pointer2 user-data object; a modal
 * pause scene can resume, end or restart the play.
 */
package jp.gartania.pokerizu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.AutoParallaxBackground;
import org.andengine.entity.scene.background.ParallaxBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.ease.EaseCircularIn;
import org.andengine.util.modifier.ease.EaseCircularOut;

/**
 * Game Scene.
 */
@SuppressLint("FloatMath")
public class PlayScene extends KeyListenScene implements IOnSceneTouchListener {

	//Course parameters
	boolean isCourse;		//Plays courses?
	/**
	 * Course state shared across stages: read for gauge type, stage index, level and starting
	 * gauge, and written with this stage's results in goNext or zeroed on retry.
	 */
	Course course;

	//GAUGE
	String gaugeType;		//TYPE(ENJOY / NORMAL / EXCITE)
	Sprite gaugeFrame;
	/**
	 * gaugeBar holds 56 lit segments drawn over the 56 segments of gaugeBarDark at the same
	 * positions; gaugeUpdate shows the first ceil(percent * 56 / 100) lit ones. Both arrays exist
	 * only in course mode.
	 */
	Sprite[] gaugeBar;
	Sprite[] gaugeBarDark;
	Text tGaugePercent;		//ゲージのパーセンテージのText
	/**
	 * Kept within 0 to 100 by gaugeChange, which stops changing it once it reaches 0; goNext
	 * treats any value above 0 as surviving the stage.
	 */
	double gaugePercent;	//現在の数値
	/**
	 * These four fail values are a snapshot taken when the gauge empties (in gaugeUpdate) or when
	 * the player ends from the pause menu; goNext records them instead of the live stats when the
	 * stage is failed.
	 */
	int failScore;
	int failMaxCombo;
	int failGreatNum;
	double failGaugePercent;//失敗時刻の数値

	/**
	 * Chart file name under the score/ asset folder; it is also cut down to build the title sprite
	 * name and is passed on to the result and retry scenes.
	 */
	private final String playScore;	//Score file fileName
	private boolean easy;			//Easy level?

	private float scrollspeed = 1;		//Scroll speed
	/**
	 * Starting tempo from #BPM times ten as an int, so BPM 120 is stored as 1200; #BPMCHANGE does
	 * not alter it.
	 */
	private int BPMx10;

	/**
	 * NOTENUM is the size of noteList, so both ends of a hold count. SPEED is how many ticks
	 * before its timing a note spawns at longrange 1. LASTNOTE is the start time of the last chart
	 * line holding a note. LASTCOUNT is the time at the end of the last note line read.
	 */
	private int NOTENUM,SPEED,LASTNOTE,LASTCOUNT;
	/**
	 * Seconds between gameStart and the music starting, read from #OFFSET.
	 */
	private float OFFSET;

	/**
	 * count is the tick clock, in the same time units as Note timings; noteCount indexes the next
	 * noteList entry to spawn and nextNoteCount holds that entry's timing.
	 */
	private int count,noteCount,nextNoteCount;
	/**
	 * Multiplier on SPEED for how early notes spawn. init sets it to 2 when the first note is at
	 * least two leads away; otherwise it rises by 0.01 per spawned note until it reaches 2.
	 */
	private float longrange = 1;

	//Note ID
	private final int TAG_NOTE_TAP = 11;
	/**
	 * Tags let the scene-child loops tell notes from bars: tap, flick and hold sprites carry their
	 * noteList index as user data, while TAG_BAR sprites carry a Pointer2 linking the hold's start
	 * and end sprites.
	 */
	private final int TAG_NOTE_FLIC = 12;
	private final int TAG_NOTE_HOLD = 13;
	private final int TAG_BAR = 21;

	//Effect color ID
	private final int BLUE = 31;
	/**
	 * Selectors for displayFlashEffect, where any value other than BLUE or PINK picks the green
	 * effect.
	 */
	private final int PINK = 32;
	private final int GREEN = 33;

	/**
	 * Every chart note in file order, filled once by registerScore; a hold takes two consecutive
	 * entries, its start (type 0) and its end.
	 */
	private final ArrayList<Note> noteList = new ArrayList<Note>();

	private Sprite buttonPause; //Pause Button
	/**
	 * Marker moved along the progress bar by countHandler; it is created only outside course mode.
	 */
	private Sprite progressCircle;
	/**
	 * count's value when init finishes, taken from the offset preferences; gameStart compares
	 * against it to see whether the clock has already been started.
	 */
	private int startCount = 0;
	private Sound sFullCombo;
	private Sound sClick;

	private Sound sTap,sFlick;
	private AnimatedSprite blueEffect,pinkEffect,greenEffect;
	private AnimatedSprite greenEffectSmall; //緑でホールドノートがタッチされっぱなしの時のエフェクト

	/**
	 * HUD set on the camera in init; scores, effects, judgement strings and buttons live here, so
	 * they do not scroll with the scene.
	 */
	private HUD hud;
	private Text scoreText;
	private Text comboText;

	private String scoreName;
	private String musicFileName;
	/**
	 * Released and set to null by goResult, goNext and the retry action, after which nothing in
	 * this scene plays it again.
	 */
	private Music mMusic;
	private int targetNoteNum; //targetNoteNumは判定を行うノートのnoteListにおける順番で、ホールド中のノートもこのカウントで追跡する。noteNumはホールド中のノートは2カウントされる 
	/**
	 * Debug texts kept at alpha 0; registerScore writes the last chart line read, or a failure
	 * marker, into text4, and touch handling writes note types and touch states into text3 and
	 * text4.
	 */
	private Text text,text2,text3,text4;

	private float touchX,touchY;
	/**
	 * Set on touch-down and cleared when a touch is judged, released or its hold dropped; move and
	 * up handling act only while it is set, and held bars shrink only while it is set.
	 */
	private boolean fingerOn;

	/**
	 * nowScore is the real score; score is the displayed value that onManagedUpdate raises toward
	 * it a step per frame.
	 */
	private int score,nowScore;
	private int greatNum,maxCombo,combo;
	/**
	 * Keeps fullCombo from running more than once per play.
	 */
	private boolean fullComboMark;

	PauseScene mPauseScene;
	private Sprite[] rbar;

	Vibrator vib;
	boolean isvib,issound,isstop,isnoflick,istype2;
	/**
	 * Mirrored layout: notes travel right to left and most X positions are reflected across the
	 * 1000-pixel-wide screen.
	 */
	boolean rev;

	/**
	 * Set when the end of play is scheduled or the player ends or retries from pause; it blocks
	 * rescheduling the end, opening the pause menu and the delayed music start.
	 */
	private boolean songFinished;

	/**
	 * Repeats every 0.001 s, so count advances in steps that match the chart's timings, which are
	 * computed as 60000 / BPM per beat. Each run spawns at most one chart entry (two for a hold),
	 * moves every note and bar, detaches notes that passed the line, advances the progress marker,
	 * schedules the end of play, and clears faded HUD effects.
	 */
	private final TimerHandler countHandler = new TimerHandler(0.001f, true, new ITimerCallback() {
		@Override 
		public void onTimePassed(final TimerHandler pTimerHandler) {
			final ArrayList<Note> nl = noteList;
			// A note spawns exactly SPEED * longrange ticks before its timing, since count rises
			// by one per run; with SPEED 1500 and longrange 1, a note timed at 3500 spawns at
			// count 2000.
			if (noteCount < nl.size() && count == nextNoteCount - (int)(SPEED*longrange)) {
				//Add case
				final int notetype = nl.get(noteCount).getNoteType();
				// Type 5 is a tap and type 0 a hold start, where addHoldNote also spawns the
				// following entry as the hold's end; every other digit is a flick direction.
				if(notetype == 5) addTapNote();
				else if(notetype == 0) addHoldNote();
				else addFlickNote(notetype);
				// For a hold, addHoldNote has already moved noteCount onto the end entry, so this
				// increment steps past both halves.
				noteCount++;
				if(noteCount < nl.size()) {
					nextNoteCount = nl.get(noteCount).getTiming();
					// Each spawn lengthens the lead of later notes until longrange reaches 2,
					// giving notes further from the line more time on screen.
					if(longrange < 2) longrange += 0.01;
				}
			}

			//Move notes
			for(int i = 6; i < getChildCount(); i++) {
				// Index 6 skips the background, the four debug texts and the title that init
				// attaches to the scene before any note.
				if(getChildByIndex(i) instanceof Sprite) {
					final Sprite note = (Sprite)getChildByIndex(i);
					if(note.getTag() == TAG_BAR) {
						//ホールドだったのでバーの座標も動かす
						final int timing = nl.get((Integer)((Pointer2)note.getUserData()).getStartNote().getUserData()).getTiming();
						final float scroll = nl.get((Integer)((Pointer2)note.getUserData()).getStartNote().getUserData()).getSpeed();
						// Once the bar's left end reaches the judgement line (690, or 310 when
						// mirrored) while a finger is down, the bar stops moving and shrinks
						// instead.
						if (((note.getX() >= 690 && !rev) || (note.getX() <= 310 && rev)) && fingerOn) {
							//押さえている間はバーを判定ラインに固定して縮める
							if (note.getScaleX() >= 0) {
								if(!rev) note.setX(690);
								else note.setX(310);
								// The remaining span to the end note's timing is turned into
								// pixels and divided by 10 for the X scale, so the bar's visible
								// length falls to zero as count reaches the end timing; once the
								// scale goes negative it is no longer updated.
								note.setScaleX((nl.get((Integer)((Pointer2)note.getUserData()).getEndNote().getUserData()).getTiming()-count)*800/10/SPEED*scroll);
							}
						}
						else{
							// Not held, or not yet at the line: the bar moves with its start note
							// at the same 800-pixels-per-SPEED rate, offset so that it trails the
							// note head.
							if(!rev) note.setX((count - timing)*800/SPEED*scroll+690);
							else note.setX(1000-((count - timing)*800/SPEED*scroll+690));
						}
					}else{
						// The note's X is a linear function of count minus timing. The integer
						// product is divided by SPEED before the float scroll factor is applied,
						// so positions move in whole-pixel steps at scroll 1.
						final int timing = nl.get((Integer)note.getUserData()).getTiming();
						final float scroll = nl.get((Integer)note.getUserData()).getSpeed();
						if(!rev){
							// At count == timing this gives 650, the judgement line; at spawn time
							// (count - timing = -SPEED at longrange 1, scroll 1) it gives -150,
							// just off the left edge.
							note.setX((count - timing)*800/SPEED*scroll+670 - 20);
						}
						else{
							// Mirror of the formula above, reflected across the 1000-pixel width
							// with an extra offset for the sprite's width; at count == timing the
							// note sits at 260.
							note.setX(1000 - ((count - timing)*800/SPEED*scroll+670) - 50 - 20);
						}
						// A note is missed once it moves 80 pixels past the line. With SPEED 1500
						// and scroll 1 this happens 152 ticks after its timing, just outside the
						// 150-tick good window.
						if((note.getX() > 730 && !rev) || (note.getX() < 170 && rev)){
							detachChild(note);
							//bar delete
							for(int j = 6; j < getChildCount(); j++) {
								// If the missed note starts a hold, its bar and end note go too
								// and targetNoteNum advances an extra step for the end entry,
								// since the end can no longer be judged.
								if(getChildByIndex(j) instanceof Sprite) {
									final Sprite bar = (Sprite)getChildByIndex(j);
									if(bar.getTag() == TAG_BAR) {
										final Pointer2 holdEnds = ((Pointer2)bar.getUserData());
										if(note == holdEnds.getStartNote()) {
											detachChild(bar);
											detachChild(holdEnds.getEndNote());
											fingerOn = false;
											targetNoteNum++;
											break;
										}
									}
								}
							}
							// Timing 0 with lane -1 is judged as a miss whenever count is past
							// 150, and it skips the lane flash and vibration.
							displayTimingString(0,(int)note.getY(),-1);
							targetNoteNum++;
						}
					}
				}
			}
			// count advances after the notes have been placed, so spawning and judging in this run
			// both use the same count value.
			count++;
			//end of sound check
			if (count <= LASTNOTE) {
				if(!isCourse){
					// The marker travels 580 pixels as count goes from 0 to LASTNOTE; halfway
					// through the chart it sits at 115 + 290 = 405.
					if(!rev) progressCircle.setX(count * 580 / LASTNOTE + 115);
					else progressCircle.setX(count * 580 / LASTNOTE + 115 + 150);
				}
			} else if ((!songFinished) && (!mMusic.isPlaying())) {
				// The end of play is scheduled once count is past the last note line and the music
				// has stopped, and only once, because songFinished is set first.
				songFinished = true;
				// A quarter-second pause before leaving, taken as a result screen for a single
				// song or the next course step with forceEnd false.
				registerUpdateHandler(new TimerHandler(0.25f, new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						if(!isCourse){
							goResult();
						}else{
							goNext(false);
						}
					}
				}));
			}
			//fullCombo check
			if(combo == NOTENUM && fullComboMark == false) {
				// combo reaching NOTENUM means every entry, both hold ends included, was judged
				// good or great without a break.
				fullComboMark = true;
				fullCombo();
			}
			//エフェクトが見終わったら（Alphaが 0 になったら）削除するよ
			for(int j = 11; j < hud.getChildCount(); j++) {
				// Index 11 skips the fixed HUD items; judgement strings and the full-combo sprite
				// are attached later, and those whose fade has reached alpha 0 are detached here.
				if(hud.getChildByIndex(j).getAlpha() == 0) hud.detachChild(hud.getChildByIndex(j));
			}
		}
	});

	boolean mPause;
	/**
	 * コンストラクタ
	 */
	public PlayScene(final MultiSceneActivity baseActivity, final String score, final boolean easy,boolean rev) {
		// Single-song play from a chart file name; the initial flags must be set before init,
		// which reads easy, rev and isCourse while building the scene.
		super(baseActivity);
		mPause = false;
		songstart = false;
		this.playScore = score;
		this.easy = easy;
		this.rev = rev;
		this.isCourse = false;
		noteList.clear();
		init();
	}
	/**
	 * Course play: the chart is the course's song for its current stage, and init reads
	 * course.gaugeType, stage and gauge to build the gauge.
	 */
	public PlayScene(final MultiSceneActivity baseActivity, final Course course, final boolean easy,boolean rev) {
		super(baseActivity);
		mPause = false;
		songstart = false;
		this.course = course;
		this.playScore = course.songFile[course.stage];
		this.easy = easy;
		this.rev = rev;
		this.isCourse = true;
		noteList.clear();
		init();
	}

	/**
	 * スコアの取得
	 */
	private final void registerScore() {
		// Parses the chart. Header lines (#TITLE, #BPM, #HARDSPEED, #OFFSET, #FILE) may appear
		// anywhere. Note lines are read only between #EASYSTART or #HARDSTART (matching easy) and
		// #END; lines there shorter than two characters are skipped.
		try {
			// Headers (#TITLE, #BPM, #HARDSPEED, #OFFSET, #FILE) are matched on every line,
			// including lines inside the note section.
			InputStream is = null;
			//AssetManagerから楽譜をロード
			final AssetManager assetManager = getBaseActivity().getAssets();
			is = assetManager.open("score/" + playScore);
			final BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String s;
			boolean start = false;

			// The first note line starts at beat 7, so at BPM 120 its first slot is at time 10000
			// * 7 * 60 / 1200 = 3500; nowBase is the time already passed before the current tempo
			// took effect.
			int nowCount = 7,nowBase = 0,tBPMx10 = 0;

			while((s = br.readLine()) != null) {
				// A tempo change restarts beat counting at the end of the last note line: nowBase
				// becomes LASTCOUNT and nowCount 0, and later lines use the new tempo.
				if(start && s.length() >= 10 && s.substring(0,10).equals("#BPMCHANGE")){
					tBPMx10 = (int)(Double.parseDouble(s.split(" ")[1])*10);
					nowBase = LASTCOUNT;
					nowCount = 0;
				}else if(start && s.length() > 6 && s.substring(0,6).equals("#SPEED")){
					// Sets the scroll speed stored in each note read after this line, until the
					// next #SPEED.
					scrollspeed = Float.parseFloat(s.split(" ")[1]);
				}else if(start && s.length() >= 2 && !s.equals("#END") && !s.substring(0,2).equals("//")){            //コメントじゃなければ
					// Inside the section, every other line of two or more characters that is not
					// #END and does not start with // is read as character pairs: a note type
					// digit, or '-' for an empty slot, followed by a lane.
					final int lineLength = s.length();
					for(int i = 0; i < lineLength; i+=2){
						// Beat of this slot. For "51--52--", lineLength is 8, so the slots fall on
						// beats +0, +1, +2 and +3.
						final float timing = nowCount + (i*4.0f/lineLength);

						//ノーツを生成
						if(s.charAt(i) != '-'){
							// The type must be a single digit; anything else throws and lands in
							// the catch below.
							int noteType = Integer.parseInt("" + s.charAt(i));
							// With the no-flick option every non-zero type, hold ends included,
							// becomes a tap (5); hold starts keep type 0.
							if(isnoflick && noteType != 0) {
								noteType = 5;
							}
							int lane;
							// A lane of 'r' picks a random lane from 1 to 4 each time the chart is
							// read.
							if(s.charAt(i+1) == 'r'){
								lane = MathUtils.random(1, 4);
							}
							else{
								lane = Integer.parseInt("" + s.charAt(i+1));
							}
							// Time is nowBase plus the slot's beat at 60000 / BPM per beat. At BPM
							// 120 with nowCount 7 and the third slot of an 8-character line, the
							// beat is 9 and the time 4500.
							noteList.add(new Note((int)(nowBase+10000*(timing)*60/tBPMx10),noteType,lane,scrollspeed));
							// LASTNOTE uses the line's starting beat, not the slot's, so it marks
							// the start of the last line that contains a note.
							LASTNOTE = nowBase+10000*(nowCount)*60/tBPMx10;
						}
					}//end for
					//一行読み込んだ
					nowCount += 4;
					// After a line, LASTCOUNT is the time at the line's end; at BPM 120 after the
					// first line, beat 11 gives 5500.
					LASTCOUNT = nowBase+10000*(nowCount)*60/tBPMx10;
				}//end else if

				//TITLEを読み込んだ
				if(s.length() >= 6 && s.substring(0,6).equals("#TITLE")) {
					// The title is everything after the seventh character, skipping the separator
					// that follows #TITLE.
					scoreName = s.substring(7,s.length());
				}

				//BPMを読み込んだ
				if(s.length() >= 5 && s.substring(0,5).equals("#BPM ")) {
					// The "#BPM " prefix includes the space so #BPMCHANGE is not taken as a new
					// base tempo; this line also recomputes SPEED and rereads the play options.
					BPMx10 = (int)(Double.parseDouble(s.split(" ")[1])*10);
					tBPMx10 = BPMx10;
					//スピード等をoptionから読み込み
					final SharedPreferences pref = getBaseActivity().getSharedPreferences("option", Context.MODE_PRIVATE);
					// A speed option of 4 gives 1500 * 1800 / BPMx10, so 1500 ticks of lead at BPM
					// 180 and 2250 at BPM 120; higher option values shorten the lead.
					SPEED = ((8 - pref.getInt("speed", 4)) * 200 + 700) * 180 * 10 / BPMx10;
					isvib = pref.getBoolean("vibrate", false);
					issound = pref.getBoolean("sound",false);
					isstop = pref.getBoolean("stop",false);
					isnoflick = pref.getBoolean("noflick",false);
					istype2 = pref.getBoolean("notetype2",false);
				}
				// The hard multiplier scales whatever SPEED is at that point, so in the chart it
				// must follow #BPM, which would otherwise overwrite it.
				if((easy == false) && (s.length() >= 10) && (s.substring(0, 10).equals("#HARDSPEED"))) {
					//HARD譜面だったらスクロールにハードの速さを反映
					SPEED = (int) (SPEED*Float.parseFloat(s.split(" ")[1]));
				}
				if(s.length() >= 7 && s.substring(0,7).equals("#OFFSET")) {
					OFFSET = Float.parseFloat(s.split(" ")[1]);
				}
				if(s.length() >= 5 && s.substring(0,5).equals("#FILE")) {
					musicFileName = s.split(" ")[1];
				}
				// Note lines are read only after the start marker that matches the easy flag; the
				// marker line itself is not parsed as notes.
				if(((easy == true) && (s.equals("#EASYSTART"))) || (easy == false) && (s.equals("#HARDSTART"))) {
					start = true;
				}
				if(start && s.equals("#END")){
					break;
				}
			}//end while

			// Shows the line that ended the loop, which is #END, or "null" if the file ran out
			// first.
			text4.setText(""+s+"");

			br.close();
			is.close();

		} catch (Exception e) {
			// On any exception noteList keeps whatever was added before the failing line.
			text4.setText("failure");
		}
	}

	/**
	 * BGM / 効果音の読み込み
	 */
	@Override
	public final void prepareSoundAndMusic() {

		Log.d("###", ""+getBaseActivity().getResourceUtil().getObbPath(1));

		boolean yetload = true;

		try {
			// Looks in up to eight paths reported as mounted by the resource util and loads the
			// first file there whose name is musicFileName.
			for(int i=1; i<=8; i++){
				if(getBaseActivity().getResourceUtil().isMounted(i)){
					File file = new File(getBaseActivity().getResourceUtil().getObbPath(i)+"/"+musicFileName);
					if(file.exists()){
						yetload = false;
						mMusic = MusicFactory.createMusicFromFile(getBaseActivity().getEngine().getMusicManager(), file);
						break;
					}
				}
			}

			// Only if no mounted path has the file, the music is loaded from the bundled assets
			// under the same name.
			if(yetload){
				mMusic = MusicFactory.createMusicFromAsset(this.getBaseActivity().getEngine().getMusicManager(), getBaseActivity(), musicFileName);
			}
			// The four effect sounds always come from assets.
			sFullCombo = SoundFactory.createSoundFromAsset(getBaseActivity().getEngine().getSoundManager(), getBaseActivity(), "fullcombo.ogg");
			sClick = SoundFactory.createSoundFromAsset(getBaseActivity().getEngine().getSoundManager(), getBaseActivity(), "arrowButton.ogg");
			sTap = SoundFactory.createSoundFromAsset(getBaseActivity().getEngine().getSoundManager(),getBaseActivity(),"sound_tap.ogg");
			sFlick = SoundFactory.createSoundFromAsset(getBaseActivity().getEngine().getSoundManager(),getBaseActivity(),"sound_flick.ogg");
		} catch (final IOException e) {
		}
	}

	/**
	 * Set once the delayed start has played the music; songResume resumes only when it is set, so
	 * a pause before the music starts leaves starting to the OFFSET timer.
	 */
	boolean songstart;
	private final void gameStart(){
		// Touches reach onSceneTouchEvent only from here on, so nothing is judged during the start
		// delay.
		setOnSceneTouchListener(this);

		// Starts the clock only while count is still at its starting value; the unregister keeps
		// countHandler from being registered twice.
		if(count == startCount) {
			unregisterUpdateHandler(countHandler);

			registerUpdateHandler(countHandler);
			// After OFFSET seconds the music is played (or paused if it is already playing), so
			// the chart clock leads the audio by OFFSET plus the negative starting count.
			registerUpdateHandler(new TimerHandler(OFFSET, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if(!songFinished){
						if (mMusic.isPlaying()) {
							mMusic.pause();
						} else {
							mMusic.play();
							songstart=true;
						}
					}
				}
			}));
		}

	}

	/**
	 * リザルト画面に移行する
	 */
	private final void goResult() {
		// Stops and frees the music, fades the HUD, and after one second clears the HUD, resets
		// all textures and switches to the result scene.
		if(mMusic.isPlaying()) {
			mMusic.stop();
		}
		mMusic.release();
		mMusic = null;
		Utility.blackFadeOutHUD(this,hud);
		registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				hud.detachChildren();
				ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();

				// The result scene gets the real score (nowScore), not the animated display value.
				final KeyListenScene scene = new ResultScene(getBaseActivity(), playScore, scoreName, nowScore, maxCombo, greatNum, NOTENUM, easy, rev);

				getBaseActivity().getEngine().setScene(scene);		//Scene Change to RESULT
			}
		}));
	}

	/**
	 * Records this stage into the course and either loads the next stage or shows the course
	 * result. forceEnd is true when the player ended from the pause menu.
	 */
	private final void goNext(boolean forceEnd) {
		if(mMusic.isPlaying()) {
			mMusic.stop();
		}
		mMusic.release();
		mMusic = null;
		Utility.blackFadeOutHUD(this,hud);

		course.noteNum[course.stage] = NOTENUM;
		// Live stats count only if the gauge is above 0 and the stage either ended normally or was
		// the last stage (index 2) with every note already spawned; otherwise the fail snapshot is
		// stored and the course is marked not cleared.
		if(gaugePercent > 0 && (! forceEnd || (noteCount == NOTENUM && course.stage == 2))){
			course.score[course.stage] = nowScore;
			course.maxCombo[course.stage] = maxCombo;
			course.greatNum[course.stage] = greatNum;
			course.gauge = gaugePercent;
		}else{
			course.score[course.stage] = failScore;
			course.maxCombo[course.stage] = failMaxCombo;
			course.greatNum[course.stage] = failGreatNum;
			course.gauge = failGaugePercent;
			course.clear = false;
		}

		// Moves on only while the gauge survives, stages 0 and 1 remain, and the stage was not
		// ended by force; the next scene reads the incremented stage to pick its chart.
		if(gaugePercent > 0 && course.stage < 2 && ! forceEnd){
			Utility.showLoadingHUD(this, hud);
			course.stage++;
			Utility.transitionPlaySceneWithCourse(this, course, course.level, rev);
		}else{
			Utility.transitionCourseResultScene(this, course, rev, hud);
		}
	}

	/**
	 * FullCombo
	 */
	private final void fullCombo() {
		// Plays the fanfare and pops a sprite over the play area with additive blending.
		sFullCombo.play();
		Sprite s = getBaseActivity().getResourceUtil().getSprite("string_fullcombo.png");
		s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		s.setPosition(450-s.getWidth()/2, 135-s.getHeight()/2);
		s.setScale(0);
		hud.attachChild(s);
		// Scales X from 5 to 1 and Y from 0 to 1 over 0.3 s, so the banner snaps in from a wide
		// flat line.
		s.registerEntityModifier(new ScaleModifier(0.3f,5.0f,1.0f,0.0f,1.0f,EaseCircularIn.getInstance()));
	}

	/**
	 * ノートを追加する
	 */
	private final void addTapNote() {
		// The start position only sets the lane's Y (lane * 91 + 19, so lane 1 is at 110);
		// countHandler replaces the X on its next pass.
		final Sprite note = getBaseActivity().getResourceUtil().getSprite("tap_note.png");
		note.setTag(TAG_NOTE_TAP);
		if(!rev) note.setPosition(-110 , noteList.get(noteCount).getLane() * 91 + 19);
		else note.setPosition(1000+150 , noteList.get(noteCount).getLane() * 91 + 19);
		// User data is the note's noteList index, which touch judging compares with targetNoteNum.
		note.setUserData(noteCount);
		attachChild(note);
	}

	/**
	 * Same placement as a tap, but the sprite is rotated about its centre to show the flick
	 * direction.
	 */
	private final void addFlickNote(final int notetype) {
		Sprite note;
		if(!istype2) note = Utility.image(this, "flic_note.png");
		else note = Utility.image(this, "flic_note2.png");
		note.setRotationCenterX(note.getWidth()/2);
		note.setRotationCenterY(note.getHeight()/2);
		note.setTag(TAG_NOTE_FLIC);
		note.setRotation(getRotationNum(notetype));

		if(!rev) note.setPosition(-110 , noteList.get(noteCount).getLane() * 91 + 19);
		else note.setPosition(1000+150 , noteList.get(noteCount).getLane() * 91 + 19);

		note.setUserData(noteCount);
		attachChild(note);
	}
	/**
	 * Spawns a hold from two consecutive entries: the start at noteCount and the end at noteCount
	 * + 1, which needs an entry after the start. It creates the start sprite, a bar linking them,
	 * and the end sprite.
	 */
	private final void addHoldNote() {
		Sprite note;
		note = getBaseActivity().getResourceUtil().getSprite("hold_note.png");

		if(!rev) note.setPosition(-110 , noteList.get(noteCount).getLane() * 91 + 19);
		else note.setPosition(1000+150 , noteList.get(noteCount).getLane() * 91 + 19);
		note.setTag(TAG_NOTE_HOLD);
		note.setUserData(noteCount);
		//まず holdnoteを追加する
		noteList.get(noteCount+1).setLane(noteList.get(noteCount).getLane());
		// Leaves noteCount on the end entry, so the caller's increment moves past both halves.
		noteCount++;
		nextNoteCount = noteList.get(noteCount).getTiming();
		//次に holdnotebar を追加する
		Sprite holdBar = getBaseActivity().getResourceUtil().getSprite("hold_note_bar.png");
		// The bar sits 35 pixels behind the note head and uses a 90-pixel lane step with a +55
		// offset, so it runs through the lane's middle.
		if(!rev) holdBar.setPosition(-145 , noteList.get(noteCount-1).getLane() * 90 + 55);
		else holdBar.setPosition(1000+145 , noteList.get(noteCount-1).getLane() * 90 + 55);
		holdBar.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

		// The scale centre is at the bar's left edge (the right edge when mirrored), so length
		// changes keep that edge fixed at the judgement line while held.
		if(!rev) holdBar.setScaleCenter(10, 15);
		else holdBar.setScaleCenter(0, 15);

		holdBar.setScaleY(1.5f);
		// X scale is the span in pixels divided by 10: a 750-tick hold at SPEED 1500 gives 750 *
		// 800 / 10 / 1500 = 40, times the start note's scroll speed.
		final float f = (noteList.get(noteCount).getTiming() - noteList.get(noteCount-1).getTiming())*800/10/SPEED;
		holdBar.setScaleX(noteList.get(noteCount-1).getSpeed()*f);
		holdBar.setTag(TAG_BAR);
		// The Pointer2 lets countHandler and touch handling find the bar from either end sprite.
		final Pointer2 holdEnds = new Pointer2();
		holdEnds.setStartNote(note);
		holdBar.setUserData(holdEnds);
		// The bar is attached first so both notes draw over it.
		attachChild(holdBar);
		attachChild(note);
		final int num = noteCount;
		final int noteType = noteList.get(num).getNoteType();
		// A type 5 end is a plain hold head that is judged on release; any other type gets a flick
		// head that is judged on a swipe.
		if(noteType == 5) note = getBaseActivity().getResourceUtil().getSprite("hold_note.png");
		else{
			if(!istype2) note = Utility.image(this, "hold_note_flic.png");
			else note = Utility.image(this, "hold_note_flic2.png");
		}
		holdEnds.setEndNote(note);
		note.setTag(TAG_NOTE_HOLD);
		// Both hold sprites are tagged TAG_NOTE_HOLD, so touch code tells start from end by the
		// entry's type (0 for the start).
		note.setRotation(getRotationNum(noteType));
		if(!rev) note.setPosition(-110 , noteList.get(num).getLane() * 91 + 19);
		else note.setPosition(1000+150 , noteList.get(num).getLane() * 91 + 19);
		note.setUserData(num);
		attachChild(note);
	}

	/**
	 * Rotation steps 45 degrees clockwise around the digits 8, 9, 6, 3, 2, 1, 4, 7, starting at 0
	 * for 8; any other type (8 included) gets 0.
	 */
	private final int getRotationNum(final int notetype){
		int rotationNum;
		switch(notetype) {
		case 7:
			rotationNum = -45;
			break;
		case 4:
			rotationNum = -90;
			break;
		case 1:
			rotationNum = -135;
			break;
		case 2:
			rotationNum = 180;
			break;
		case 9:
			rotationNum = 45;
			break;
		case 6:
			rotationNum = 90;
			break;
		case 3:
			rotationNum = 135;
			break;
		default:
			rotationNum = 0;
		}
		return rotationNum;
	}

	/**
	 * Declines every key event.
	 */
	@Override
	public final boolean dispatchKeyEvent(final KeyEvent e) {
		return false;
	}

	/**
	 * Removes the pause scene and, if the music had been started, resumes it 0.03 s later.
	 */
	public void songResume(){
		clearChildScene();
		if(songstart && !mMusic.isPlaying()){
			this.registerUpdateHandler(new TimerHandler(0.03f, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {	
					mMusic.resume();
				}
			}));
		}
	}
	/**
	 * Applies a pause-menu choice: 0 resumes, 1 ends the play, 2 restarts it.
	 */
	public void deleteChild(int action){
		if(action == 0){
			mPause = false;
			// Collapses the menu vertically around Y 300 over one second before resuming, so play
			// stays frozen during the animation.
			mPauseScene.setScaleCenterY(300);
			mPauseScene.registerEntityModifier(new ScaleModifier(1f,1f,1f,1f,0f,EaseCircularIn.getInstance()));
			mPauseScene.registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					songResume();
				}
			}));
		}else if(action == 1){
			// The songFinished check lets this run only once, even though countHandler, being
			// frozen, cannot schedule the end by itself.
			clearChildScene();
			mPause = false;
			if(songFinished == false){
				songFinished = true;
				if(isCourse == false) goResult();
				else{
					// A forced course end records the current stats as the fail snapshot, which
					// goNext uses unless the last stage already had all its notes spawned.
					failScore = nowScore;
					failMaxCombo = maxCombo;
					failGreatNum = greatNum;
					goNext(true);
				}
			}
		}else if(action == 2){
			// Retry sets songFinished so the OFFSET timer cannot start the released music.
			clearChildScene();
			mPause = false;
			songFinished = true;
			if(mMusic.isPlaying()) {
				mMusic.stop();
			}
			mMusic.release();
			mMusic = null;
			Utility.blackFadeOutHUD(this,hud);
			Utility.showLoadingHUD(this, hud);
			if(isCourse){
				// A course retry wipes all three stages' results and restarts from stage 0.
				for(int i = 0; i < 3; i++){
					course.score[i] = 0;
					course.maxCombo[i] = 0;
					course.greatNum[i] = 0;
					course.noteNum[i] = 0;
				}
				course.stage = 0;
				Utility.transitionPlaySceneWithCourse(this, course, course.level, rev);
			}else{
				// A single-song retry waits 1.1 s for the fade, then builds a fresh scene with the
				// same chart, difficulty and mirroring.
				registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						hud.detachChildren();
						ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
						final KeyListenScene scene = new PlayScene(getBaseActivity(), playScore, easy, rev);
						getBaseActivity().getEngine().setScene(scene);
					}
				}));
			}
		}
	}

	/**
	 * Opens the menu only when not already paused.
	 */
	public void pausePlay(){
		if(mPause == false){
			if(mMusic.isPlaying()) mMusic.pause();
			mPause = true;
			mPauseScene = new PauseScene();
			// Modal update and touch stop this scene's update handlers and touches while the menu
			// is up, so count and note movement freeze; the scene is still drawn underneath.
			setChildScene(mPauseScene,false,true,true);
		}
	}

	/**
	 * Pause menu with Retry, Resume and End buttons at X 250, 450 and 650, each popping in over
	 * 0.2 s.
	 */
	class PauseScene extends Scene implements IOnSceneTouchListener{
		Sprite btnResume,btnToResult,btnRetry;
		public PauseScene(){
			setBackgroundEnabled(false);
			Sprite back = getBaseActivity().getResourceUtil().getSprite("btn_pause_back.png");
			attachChild(back);
			back.registerEntityModifier(new AlphaModifier(0.2f,0,1));

			btnResume = getBaseActivity().getResourceUtil().getSprite("btn_resume.png");
			btnResume.setPosition(450,235);
			btnResume.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
			attachChild(btnResume);
			btnResume.registerEntityModifier(new ParallelEntityModifier(new ScaleModifier(0.2f,0f,1f,1f,1f),new AlphaModifier(0.2f,0,1)));

			btnToResult = getBaseActivity().getResourceUtil().getSprite("btn_end.png");
			btnToResult.setPosition(650,235);
			btnToResult.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
			attachChild(btnToResult);
			btnToResult.registerEntityModifier(new ParallelEntityModifier(new ScaleModifier(0.2f,0f,1f,1f,1f),new AlphaModifier(0.2f,0,1)));

			btnRetry = getBaseActivity().getResourceUtil().getSprite("btn_return.png");
			btnRetry.setPosition(250,235);
			btnRetry.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
			attachChild(btnRetry);
			btnRetry.registerEntityModifier(new ParallelEntityModifier(new ScaleModifier(0.2f,0f,1f,1f,1f),new AlphaModifier(0.2f,0,1)));

			setOnSceneTouchListener(this);
		}
		/**
		 * Acts only on touch-down over a button and only while paused; it returns true so touches
		 * never reach the play scene.
		 */
		@Override
		public boolean onSceneTouchEvent(Scene pScene,TouchEvent pSceneTouchEvent){
			if(mPause == true){
				if(btnResume.contains(pSceneTouchEvent.getX(),pSceneTouchEvent.getY()) && pSceneTouchEvent.isActionDown()) {
					sClick.play();
					deleteChild(0);
				}else if(btnToResult.contains(pSceneTouchEvent.getX(),pSceneTouchEvent.getY()) && pSceneTouchEvent.isActionDown()) {
					sClick.play();
					deleteChild(1);
				}else if(btnRetry.contains(pSceneTouchEvent.getX(),pSceneTouchEvent.getY()) && pSceneTouchEvent.isActionDown()) {
					sClick.play();
					deleteChild(2);
				}
			}
			return true;
		}
	}
	
	/**
	 * Touches on the pause button open the menu. Other touches are judged only against the note
	 * whose index equals targetNoteNum, so notes must be hit in chart order.
	 */
	@Override
	public final boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {

		if(buttonPause.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && pSceneTouchEvent.isActionDown()) {
			if(!songFinished){
				sClick.play();
				pausePlay();
			}
		}else{

		// Touch-down records the origin used by flick detection and judges a tap, or the start of
		// a hold, in the touched lane.
		if(pSceneTouchEvent.isActionDown()){
			//指が初めてタッチした時
			fingerOn = true;
			touchX = pSceneTouchEvent.getX();
			touchY = pSceneTouchEvent.getY();

			for(int i = 6; i < getChildCount(); i++) {
				if(getChildByIndex(i) instanceof Sprite) {
					final Sprite note = (Sprite)getChildByIndex(i);
					int tag = note.getTag();
					if(tag == TAG_NOTE_TAP || tag == TAG_NOTE_HOLD) {
						//タップかホールド
						final int num = (Integer)note.getUserData();
						// A note qualifies only if it is the current target and the touch Y falls
						// in its lane's band.
						if(num == targetNoteNum && laneJudge(noteList.get(num).getLane(),(int)touchY)) {
							//レーンがあっている
							if (tag == TAG_NOTE_TAP){
								//タップ
								final int timing = noteList.get(num).getTiming();
								// Touches more than 300 ticks from the note's timing are ignored
								// rather than judged.
								if(Math.abs(count - timing) < 300) {
									detachChild(note);
									targetNoteNum++;
									fingerOn = false;
									// displayTimingString returns true only for good or great, and
									// only then does the flash effect play.
									final boolean judge = displayTimingString(timing,(int)note.getY(),noteList.get(num).getLane());
									if(judge == true) displayFlashEffect(BLUE,(int)note.getX(),(int)note.getY());
									soundOnTouch(true);
									return true;
							}
						}
						else{
							//ホールド
								final int timing = noteList.get(num).getTiming();
								// A hold start is judged on touch-down; fingerOn stays set so the
								// bar is held until the end note is released or flicked.
								if(Math.abs(count - timing) < 300){
									detachChild(note);
									targetNoteNum++;
									final boolean judge = displayTimingString(timing,(int)note.getY(),noteList.get(num).getLane());
									// On a good or great, the looping effect is placed at the
									// judgement line and the hold continues.
									if(judge == true){
										if(!rev) greenEffectSmall.setPosition(640,note.getY()-8);
										else greenEffectSmall.setPosition(360-greenEffectSmall.getWidth(),note.getY()-8);
										greenEffectSmall.setAlpha(1);
										soundOnTouch(true);
										return true;
									}else{
										// A hold start judged fault or miss also drops its bar and
										// end note and skips the end entry, so the whole hold is
										// lost.
										for(i = 6; i < getChildCount(); i++) {
											if(getChildByIndex(i) instanceof Sprite) {
												final Sprite bar = (Sprite)getChildByIndex(i);
												if(bar.getTag() == TAG_BAR) {
													final Pointer2 holdEnds = ((Pointer2)bar.getUserData());
													if(note == holdEnds.getStartNote()) {
														detachChild(bar);
														detachChild(holdEnds.getEndNote());
														fingerOn = false;
														targetNoteNum++;
														return true;
													}
												}
											}
										}
									}
									return true;
								}
							}
						}
					}
				}
			}
		} else if(pSceneTouchEvent.isActionMove()) {
			//指が動いた時
			if(fingerOn) {
				// Touch-move matches flicks and flick-type hold ends against the swipe direction
				// from the recorded origin.
				int angleArea;
				angleArea = 0;
				// Moves of 15 pixels or less give area 0, which matches no flick type.
				if(MathUtils.distance(pSceneTouchEvent.getX(),pSceneTouchEvent.getY(),touchX,touchY) > 15) {
					final float angle = MathUtils.radToDeg(MathUtils.atan2(pSceneTouchEvent.getX() - touchX,pSceneTouchEvent.getY() - touchY));
					// atan2 gets dx first, so 0 degrees points down the screen. A swipe right (dx
					// 20, dy 0) gives 90 degrees, 270 / 45 = 6, and area 8 - 6 = 2; up gives area
					// 8, down 4 and left 6.
					angleArea = 8 - (int)(180 + angle)/45 % 8;
				}
				for(int i = 6; i < getChildCount(); i++) {
					if(getChildByIndex(i) instanceof Sprite) {
						final Sprite note = (Sprite)getChildByIndex(i);
						final int tag = note.getTag();
						if(tag == TAG_NOTE_FLIC || tag == TAG_NOTE_HOLD) {
							//フリックかホールド
							final int num = (Integer)note.getUserData();
							// Hold starts have type 0, which flickJudge never accepts, so only
							// flick notes and flick-type hold ends can match here.
							if(num == targetNoteNum && laneJudge(noteList.get(num).getLane(),(int)touchY) && flickJudge(noteList.get(num).getNoteType(), angleArea)) {
								//レーンもフリックもあっている
								final int timing = noteList.get(num).getTiming();
								// A flick within 300 ticks is judged by timing and plays the flick
								// sound.
								if(Math.abs(count - timing) < 300 && tag == TAG_NOTE_FLIC) {
									detachChild(note);
									targetNoteNum++;
									fingerOn = false;
									final boolean judge = displayTimingString(timing,(int)note.getY(),noteList.get(num).getLane());
									if(judge == true) displayFlashEffect(PINK,(int)note.getX(),(int)note.getY());
									soundOnTouch(false);
									return true;
								}
								else if(Math.abs(count - timing) < 300 && tag == TAG_NOTE_HOLD) {
									// A flicked hold end removes its bar, is judged by timing, and
									// hides the looping hold effect.
									detachChild(note);
									targetNoteNum++;
									fingerOn = false;
									for(int j = 6; j < getChildCount(); j++) {
										if(getChildByIndex(j) instanceof Sprite) {
											final Sprite bar = (Sprite)getChildByIndex(j);
											if(bar.getTag() == TAG_BAR) {
												final Pointer2 holdEnds = ((Pointer2)bar.getUserData());
												if(note == holdEnds.getEndNote()) {
													detachChild(bar);
													final boolean judge = displayTimingString(timing,(int)note.getY(), noteList.get(num).getLane());
													if(judge == true) displayFlashEffect(GREEN, (int)note.getX(),(int)note.getY());
													soundOnTouch(false);
													greenEffectSmall.setAlpha(0);
													break;
												}
											}
										}
									}

								}
								else {
								// A correct swipe too far from the note's timing moves the origin
								// to the current point, so a later swipe is measured from there.
								touchX = pSceneTouchEvent.getX();
								touchY = pSceneTouchEvent.getY();
								}
							}
						}
					}
				}
				// Moves while a finger is down are consumed here even when nothing matched.
				return true;
			}
		} else if(pSceneTouchEvent.isActionUp()) {
			//指が放された時
			if(fingerOn) {
				for(int i = 6; i < getChildCount(); i++) {
					if(getChildByIndex(i) instanceof Sprite) {
						Sprite note = (Sprite)getChildByIndex(i);
						if(note.getTag() == TAG_NOTE_HOLD) {
							//ホールド
							final int num = (Integer)note.getUserData();
							// On release, only a hold end (type not 0) that is the current target
							// is judged; its bar is removed.
							if(num == targetNoteNum && laneJudge(noteList.get(num).getLane(),(int)touchY) && noteList.get(num).getNoteType() != 0) {
								//レーンがあっている && ノートタイプが0ではない
								final int timing = noteList.get(num).getTiming();
								detachChild(note);
								for(int j = 6; j < getChildCount(); j++) {
									if(getChildByIndex(j) instanceof Sprite) {
										final Sprite bar = (Sprite)getChildByIndex(j);
										if(bar.getTag() == TAG_BAR) {
											final Pointer2 holdEnds = ((Pointer2)bar.getUserData());
											if(note == holdEnds.getEndNote()) {
												detachChild(bar);
												boolean judge;
												// A plain (type 5) end is judged by release timing;
												// a flick-type end released without a swipe is given
												// timing 99999999, which is always early enough to
												// be judged a fault.
												if(noteList.get(num).getNoteType() == 5) judge= displayTimingString(timing,(int)note.getY(),noteList.get(num).getLane());
												else judge = displayTimingString(99999999,(int)note.getY(),-1);
												if(judge == true) displayFlashEffect(GREEN,(int)note.getX(),(int)note.getY());
												soundOnTouch(true);
												greenEffectSmall.setAlpha(0);
												break;
											}
										}
									}
								}
								// The end entry is passed whichever way it was judged.
								targetNoteNum++;
								text3.setText(""+noteList.get(num).getNoteType()+"");
								break;
							}
						}
					}
				}
			}
			// Every release parks the looping hold effect off-screen and clears fingerOn.
			greenEffectSmall.setPosition(-1000,-1000);
			fingerOn = false;
		} else if(pSceneTouchEvent.isActionOutside()) {
			text4.setText("outside imi humei");
		} else if(pSceneTouchEvent.isActionCancel()) {
			text4.setText("cancel hagero");
		}
		}
		return true;
	}

	/**
	 * Each lane accepts a 140-pixel band of touch Y around it; bands are 90 pixels apart, so
	 * neighbouring lanes overlap by 50 and a touch at Y 200 fits lanes 1 and 2. Any other lane
	 * value returns false.
	 */
	private final boolean laneJudge(final int lane, final int touch) {
		boolean judge = false;
		switch(lane) {
		case 1:
			if(touch >= 95 && touch <= 235) judge = true;
			break;
		case 2:
			if(touch >= 185 && touch <= 325) judge = true;
			break;
		case 3:
			if(touch >= 275 && touch <= 415) judge = true;
			break;
		case 4:
			if(touch >= 365 && touch <= 505) judge = true;
			break;
		}
		return judge;
	}

	/**
	 * Each flick digit accepts two neighbouring 45-degree areas from the move handler; area 0 and
	 * types without a case, such as 5, always return false.
	 */
	private final boolean flickJudge(final int noteType, final int area) {
		boolean judge = false;
		switch(noteType) {
		case 1:
			if(area == 5 || area == 6) judge = true;
			break;
		case 2:
			if(area == 4 || area == 5) judge = true;
			break;
		case 3:
			if(area == 3 || area == 4) judge = true;
			break;
		case 4:
			if(area == 6 || area == 7) judge = true;
			break;
		case 6:
			if(area == 2 || area == 3) judge = true;
			break;
		case 7:
			if(area == 7 || area == 8) judge = true;
			break;
		case 8:
			if(area == 8 || area == 1) judge = true;
			break;
		case 9:
			if(area == 1 || area == 2) judge = true;
			break;
		}
		return judge;
	}

	/**
	 * コンボを加算する
	 */
	private final void comboIncrement(final int amount, final double rate) {
		// A negative amount equal to the combo resets it to 0; maxCombo keeps the best value
		// reached.
		combo += amount;
		if(maxCombo < combo) maxCombo = combo;
		comboText.setText("" + combo + "");
		comboText.setX(490 - comboText.getWidth());
		comboText.registerEntityModifier(new ScaleModifier(0.2f, 1.5f, 1.0f,EaseCircularOut.getInstance()));
		// Every tenth combo also spins the counter once.
		if(combo%10 == 0) comboText.registerEntityModifier(new RotationModifier(0.2f, 0, 360));

		//現在がbad以下の場合(combo 0 入っている) 加算値が来ない
		int bonusWeight = combo;
		// The bonus weight is the combo after this hit, capped at 20, and rate scales the whole
		// award: 1 for great, 0.5 for good, 0 for a break.
		if(combo > 20) bonusWeight = 20;
		// The bonus weight runs 1 to 20 and then stays at 20, so over a full combo it sums to
		// 20*NOTENUM-190. All greats therefore total about 1,000,000. With 100 notes a great at
		// combo 20 or more adds 5000+276*20.
		nowScore += (int)((500000/NOTENUM + 500000/(NOTENUM*20-190)*bonusWeight)*rate);
	}
	/**
	 * エフェクトを表示させます
	 */
	private final void displayFlashEffect(final int color, final int x, final int y) {
		//31 : tap 32 : flic それ以外 : hold
		if(color == BLUE) {
			// Each effect sprite is reused, moved 15 pixels up and left of the note, and replayed
			// at 25 ms per frame without looping.
			blueEffect.setPosition(x-15, y-15);
			blueEffect.animate(25, false);
		} else if(color == PINK) {
			pinkEffect.setPosition(x-15, y-15);
			pinkEffect.animate(25, false);

		} else {
			greenEffect.setPosition(x-15, y-15);
			greenEffect.animate(25, false);
		}
	}
	/**
	 * 音を鳴らさせます
	 */
	private final void soundOnTouch(final boolean tap) {
		// Hit sounds play only when the sound option is on; taps and hold releases use the tap
		// sound, flicks the flick sound.
		if(issound){
			if(tap==true) sTap.play(); 
			else sFlick.play();
		}
	}
	/**
	 * 判定を表示させる
	 */
	private final boolean displayTimingString(final int timing, final int y, final int lane) {
		// Grades count against timing and applies combo, score and gauge changes. A lane above 0
		// adds a lane flash and optional vibration. It returns true for good or great.
		Sprite string;

		boolean judge;

		if (Math.abs(count - timing) < 80) {
			//great
			string = getBaseActivity().getResourceUtil().getSprite("great_string.png");
			// Great is within 79 ticks either side: full points, a great count, and gauge step 2.
			judge = true;
			comboIncrement(1, 1);
			greatNum++;
			gaugeChange(2);
		} else if (Math.abs(count - timing) < 150) {
			//good
			string = getBaseActivity().getResourceUtil().getSprite("good_string.png");
			// Good is 80 to 149 ticks either side: half points, no great count, gauge step 1.
			judge = true;
			comboIncrement(1, 0.5);
			gaugeChange(1);
		} else if (count - timing < 0) {
			//fault
			string = getBaseActivity().getResourceUtil().getSprite("fault_string.png");
			// Early by 150 or more is a fault and breaks the combo.
			judge = false;
			comboIncrement(-combo, 0);
			gaugeChange(0);
		} else {
			// Late by 150 or more is a miss, with the same penalty as a fault.
			string = getBaseActivity().getResourceUtil().getSprite("miss_string.png");
			judge = false;
			comboIncrement(-combo, 0);
			gaugeChange(0);
		}

		// The string starts off-screen; its modifier moves it near the judgement area at the
		// note's height.
		string.setPosition(-100, -100);
		string.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		string.setAlpha(1.0f);
		if(!rev){
			// It grows from half size while rising 10 pixels over 0.4 s, then fades out in 0.1 s,
			// reaching the alpha 0 that countHandler's cleanup detects.
			string.registerEntityModifier(new SequenceEntityModifier(new ParallelEntityModifier(new ScaleModifier(0.4f, 0.5f, 1.0f,EaseCircularOut.getInstance()),new MoveModifier(0.4f, 500, 500, y-20, y-30)), new AlphaModifier(0.1f, 1.0f, 0.0f)));
		}
		else{
			string.registerEntityModifier(new SequenceEntityModifier(new ParallelEntityModifier(new ScaleModifier(0.4f, 0.5f, 1.0f,EaseCircularOut.getInstance()),new MoveModifier(0.4f, 500-string.getWidth(), 500-string.getWidth(), y-20, y-30)), new AlphaModifier(0.1f, 1.0f, 0.0f)));
		}
		hud.attachChild(string);
		if(judge && (lane > 0)) {
			// Flashes the lane's bar by stretching it to three times its height and easing back
			// over 0.2 s.
			rbar[lane-1].registerEntityModifier(new ScaleModifier(0.2f, 1.0f, 1.0f,3,1.0f,EaseCircularIn.getInstance()));
			if(isvib) vib.vibrate(10);
		}
		return judge;
	}

	public void onResume() {
	}
	public void onPause() {
		// Opens the pause menu when the activity pauses, unless it is already open.
		if(mPause == false) pausePlay();
	}

	@Override
	public final void onManagedUpdate(final float pSecondsElapsed) {
		if(nowScore > score) {
			// The displayed score climbs by a third of a note's base value per frame: with 100
			// notes, 500000 / 100 / 3 = 1666 a frame.
			score += 500000/NOTENUM/3;
			if(score > 999999)score = 999999;
			if(score > nowScore) score = nowScore;
			// An all-great play shows exactly 999999 and sets nowScore to match.
			if(greatNum == NOTENUM) {
				score = 999999;
				nowScore = 999999;
			}
			scoreText.setText("" + score + "");
			if(!rev) scoreText.setX(240 - scoreText.getWidth());
			else scoreText.setX(970 - scoreText.getWidth());
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * ゲージの表示更新
	 */
	private void gaugeUpdate() {
		// Redraws the percentage text centred in the frame and lights the segment count for the
		// current value.
		tGaugePercent.setText((int)gaugePercent + "%");
		tGaugePercent.setPosition(55 - tGaugePercent.getWidth()/2, 25 - tGaugePercent.getHeight()/2);

		// 60% gives ceil(33.6) = 34 lit segments; any value above 0 lights at least one.
		double litSegments = Math.ceil(gaugePercent/100.0 * 56.0);
		// Zero lit segments means the gauge is empty; the frame dims and the stats at that moment
		// become the fail snapshot.
		if(litSegments == 0) {
			gaugeFrame.setAlpha(0.7f);
			failScore = nowScore;
			failMaxCombo = maxCombo;
			failGreatNum = greatNum;
		}

		for(int i = 0; i < 56; i++) {
			if(i < litSegments) {
				gaugeBar[i].setAlpha(1.0f);
			} else {
				gaugeBar[i].setAlpha(0);
			}
		}
	}

	/**
	 * ゲージの変化判定
	 * [0,1,2] -> [BAD , GOOD, GREAT]
	 *
	 * ENJOY
	 * Great -> gp += 1
	 * Good -> gp += 0.5
	 * Bad -> gp -= 1
	 *
	 * NORMAL
	 * Great -> gp += 0.4
	 * Good -> gp += 0.2
	 * Bad -> gp -= 4
	 *
	 * EXCITE
	 * Great -> gp += 0.1
	 * Good -> gp += 0
	 * Bad -> gp -= 8
	 */
	private void gaugeChange(final int judge) {
		// Once empty, the gauge no longer changes for the rest of this play.
		if(gaugePercent == 0) return;

		//Bad
		if(judge == 0 ) {
			// Breaks cost 1, 4 or 8 by gauge type; a type outside the three listed changes
			// nothing.
			if(gaugeType.equals("enjoy")) gaugePercent -= 1;
			else if(gaugeType.equals("normal")) gaugePercent -= 4;
			else if(gaugeType.equals("excite")) gaugePercent -= 8;
		} else if(judge == 1) {
			//Good
			if(gaugeType.equals("enjoy")) gaugePercent += 0.5;
			else if(gaugeType.equals("normal")) gaugePercent += 0.2;
			else if(gaugeType.equals("excite")) gaugePercent += 0;
		} else if(judge == 2) {
			//Great
			if(gaugeType.equals("enjoy")) gaugePercent += 1;
			else if(gaugeType.equals("normal")) gaugePercent += 0.4;
			else if(gaugeType.equals("excite")) gaugePercent += 0.1;
		}
		//上限
		if(gaugePercent > 100) gaugePercent = 100;
		//下限
		if(gaugePercent <= 0){
			gaugePercent = 0;
		}
		// Every change redraws, so gaugeUpdate also sees the moment the gauge first reaches 0.
		gaugeUpdate();
	}
	/**
	 * Builds everything in a fixed order: sound, scene background, debug texts, chart, clock
	 * state, effects, parallax background, HUD, title and offsets, then judgement preloading and
	 * gauge setup. It then waits before gameStart.
	 */
	@Override
	public final void init() {
		hud = new HUD();
		//バイブ初期化
		vib = (Vibrator) getBaseActivity().getSystemService(Context.VIBRATOR_SERVICE);
		((MainActivity)getBaseActivity()).mCamera.setHUD(hud);
		// Runs before registerScore has set musicFileName; the second call below loads the music
		// named by the chart.
		prepareSoundAndMusic();
		{
			//0.backTex
			Sprite s = getBaseActivity().getResourceUtil().getSprite("background.png");
			// This background copy is invisible, but its children (lane bars, judgement line and
			// beat pulses) still draw; in mirrored play it is flipped horizontally.
			s.setAlpha(0);
			if(rev) s.setScaleX(-1);
			attachChild(s);
			{
				//1.barTex
				rbar = new Sprite[4];
				for(int i = 0; i < 4; i++) {
					rbar[i] = getBaseActivity().getResourceUtil().getSprite("background_play_bar.png");
					rbar[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					// Lane bars are spaced 90 pixels apart from Y 155, matching the lane step used
					// to place bars.
					rbar[i].setY(i * 90 + 155);
					s.attachChild(rbar[i]);
				}
				Sprite sb = getBaseActivity().getResourceUtil().getSprite("background_play_just.png");
				sb.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				s.attachChild(sb);
				sb = getBaseActivity().getResourceUtil().getSprite("background_play_just2.png");
				s.attachChild(sb);
			}
			{
				//TextDebug
				
				Texture texture = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				// Font for the invisible debug texts.
				Font font = new Font(getBaseActivity().getFontManager(),texture, Typeface.DEFAULT_BOLD,30, true,Color.BLACK);
				getBaseActivity().getTextureManager().loadTexture(texture);
				getBaseActivity().getFontManager().loadFont(font);
				
				text = new Text(10, 10, font,"test", 20, new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager(),DrawType.DYNAMIC);
				text.setAlpha(0);
				attachChild(text);
				
				text2 = new Text(10, 40, font,"test2", 20, new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager(),DrawType.DYNAMIC);
				text2.setAlpha(0);
				attachChild(text2);

				text3 = new Text(10, 70, font,"test2", 20, new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager(),DrawType.DYNAMIC);
				text3.setAlpha(0);
				attachChild(text3);
				
				text4 = new Text(10, 100, font,"test2", 20, new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager(),DrawType.DYNAMIC);
				text4.setAlpha(0);
				attachChild(text4);

				
			}

			//Read scoreData from file
			registerScore();

			//ノーツカウント
			NOTENUM = noteList.size();

			//1拍あたりの秒数
			final float secondsPerBeat = 600f/(BPMx10);
			// Now that the chart has set musicFileName, the music and sounds are loaded again.
			prepareSoundAndMusic();
			count = 0;
			noteCount = 0;
			// Reads the first entry, so the chart must contain at least one note.
			nextNoteCount = noteList.get(noteCount).getTiming();
			//longrangeの計算
			if(nextNoteCount - SPEED * 2 >= 0) longrange = 2;
			// Judging starts at the first entry.
			targetNoteNum = 0;
			fullComboMark = false;

			score = 0;
			nowScore = 0;
			combo = 0;
			greatNum = 0;
			maxCombo = 0;
			songFinished = false;
			fullComboMark = false;

			{
				//TAPの時のエフェクト
				blueEffect = getBaseActivity().getResourceUtil().getAnimatedSprite("effect_blue.png", 10, 1);
				// Effects start off-screen and are moved into place on each hit.
				blueEffect.setPosition(-100, -100);
				blueEffect.setScale(2.25f);
				hud.attachChild(blueEffect);
				//FLICの時のエフェクト
				pinkEffect = getBaseActivity().getResourceUtil().getAnimatedSprite("effect_pink.png", 10, 1);
				pinkEffect.setPosition(-100, -100);
				hud.attachChild(pinkEffect);
				pinkEffect.setScale(2.25f);
				//HOLDノーマルの時のエフェクト
				greenEffect = getBaseActivity().getResourceUtil().getAnimatedSprite("effect_green.png", 10, 1);
				greenEffect.setPosition(-100, -100);
				greenEffect.setScale(2.25f);
				hud.attachChild(greenEffect);
				//HOLDループ中エフェクト
				greenEffectSmall = getBaseActivity().getResourceUtil().getAnimatedSprite("effect_green_loop.png", 10, 1);
				greenEffectSmall.setPosition(-1000, -1000);
				greenEffectSmall.setScale(1.25f);
				// Loops continuously; it is shown only by moving it on screen and setting its
				// alpha.
				greenEffectSmall.animate(8, true);
				hud.attachChild(greenEffectSmall);
			}

			{
				//2.autoscroll&rotate
				final AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground(0, 0, 0, 5);
				final Sprite s1 = getBaseActivity().getResourceUtil().getSprite("background.png");

				final Sprite s2 = getBaseActivity().getResourceUtil().getSprite("backgear.png");
				s2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				s2.setAlpha(0.1f);
				s2.setPosition(0, 450);

				final Sprite s3 = getBaseActivity().getResourceUtil().getSprite("backgear.png");
				s3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				s3.setAlpha(0.1f);
				s3.setScaleCenter(500, 125);
				s3.setRotation(180);
				s3.setPosition(0, -100);

				float gearspeed;
				// Gear scroll speed follows tempo (10 / secondsPerBeat, so 20 at BPM 120),
				// reverses when mirrored, and is 0 with the stop option.
				if(isstop) gearspeed = 0;
				else if(!rev) gearspeed = 10f/secondsPerBeat;
				else gearspeed = -10f/secondsPerBeat;

				// The plain background layer does not scroll; the two gear layers scroll at the
				// gear speed.
				autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(0.0f,s1));
				autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(gearspeed,s2));
				autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(gearspeed,s3));
				setBackground(autoParallaxBackground);
			}
			{
				//3.beat thing
				Sprite backBeat = getBaseActivity().getResourceUtil().getSprite("backbeat.png");
				// Two beat pulses at the top and bottom edges loop between scales 1.75 and 1.0,
				// one beat each way.
				backBeat.setPosition(0, 450);
				backBeat.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				backBeat.setScale(1.0f);
				// secondsPerBeat is 0.5 at BPM 120, so one grow-and-shrink pulse lasts two
				// beats.
				backBeat.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(secondsPerBeat, 1.75f, 1.0f,EaseCircularIn.getInstance()), new ScaleModifier(secondsPerBeat, 1.0f, 1.75f,EaseCircularOut.getInstance()))));
				backBeat.setAlpha(0.75f);
				s.attachChild(backBeat);

				backBeat = getBaseActivity().getResourceUtil().getSprite("backbeat.png");
				backBeat.setPosition(0, -150);
				backBeat.setRotationCenterX(500);
				backBeat.setRotationCenterY(150);
				backBeat.setRotation(180);
				backBeat.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				backBeat.setScale(1.0f);
				backBeat.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(secondsPerBeat, 1.75f, 1.0f,EaseCircularIn.getInstance()), new ScaleModifier(secondsPerBeat, 1.0f, 1.75f,EaseCircularOut.getInstance()))));
				backBeat.setAlpha(0.75f);
				s.attachChild(backBeat);
				
			}

			{
				//4.testimage
				Sprite testback;
				if(!rev) testback = getBaseActivity().getResourceUtil().getSprite("test.png");
				else testback = getBaseActivity().getResourceUtil().getSprite("test2.png");
				testback.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
				hud.attachChild(testback);

				{
					//5.pauseButton
					buttonPause = getBaseActivity().getResourceUtil().getSprite("pause_button.png");
					buttonPause.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
					// The pause button is at the bottom left, or at the bottom right when
					// mirrored; onSceneTouchEvent tests touches against it.
					if(!rev) buttonPause.setPosition(20, 495);
					else buttonPause.setPosition(1000-110, 495);
					hud.attachChild(buttonPause);
				}

				// Course play shows the gauge; single-song play shows the progress bar and marker
				// that countHandler moves.
				if(isCourse) {
					//GAUGE
					gaugeType = course.gaugeType;
					gaugeFrame = Utility.image(this, "gauge_frame.png");
					if(!rev) gaugeFrame.setPosition(120, 517);
					else gaugeFrame.setPosition(265, 517);
					hud.attachChild(gaugeFrame);

					gaugeBarDark = new Sprite[56];
					gaugeBar = new Sprite[56];
					for(int i = 0; i < 56; i++) {
						if(gaugeType.equals("enjoy")) {
							gaugeBarDark[i] = Utility.image(this, "gauge_bar_enjoy_dark.png");
						} else if (gaugeType.equals("normal")) {
							gaugeBarDark[i] = Utility.image(this, "gauge_bar_normal_dark.png");
						} else {
							gaugeBarDark[i] = Utility.image(this, "gauge_bar_excite_dark.png");
						}
						gaugeBarDark[i].setScale(0.5f);
						// Segments are 9 pixels apart starting at X 83 inside the frame, with the
						// dark and lit copies overlapping.
						gaugeBarDark[i].setPosition(i*9 + 83, -0.5f);
						gaugeFrame.attachChild(gaugeBarDark[i]);

						if(gaugeType.equals("enjoy")) {
							gaugeBar[i] = Utility.image(this, "gauge_bar_enjoy.png");
						} else if (gaugeType.equals("normal")) {
							gaugeBar[i] = Utility.image(this, "gauge_bar_normal.png");
						} else {
							gaugeBar[i] = Utility.image(this, "gauge_bar_excite.png");
						}
						gaugeBar[i].setScale(0.5f);
						gaugeBar[i].setPosition(i*9 + 83, -0.5f);
						gaugeBar[i].setAlpha(0);
						gaugeFrame.attachChild(gaugeBar[i]);
					}

					Font fGauge = Utility.font(this, "BOOKOSB.TTF", 20, Color.BLACK);
					tGaugePercent = Utility.text(this, fGauge);
					gaugeFrame.attachChild(tGaugePercent);
				} else {
					//progress_bar
					{
						Sprite progressBar = Utility.image(this, "progress_bar.png");
						progressBar.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
						// When mirrored, the bar is flipped horizontally before being attached to
						// the frame sprite.
						if(!rev){
							testback.attachChild(progressBar);	
						}
						else{
							progressBar.setScaleX(-1);
							progressBar.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
							testback.attachChild(progressBar);
						}
					}
					
					progressCircle = Utility.image(this, "progress_circle.png");
					if(!rev){
						progressCircle.setPosition(115,525);	
					}
					else{
						progressCircle.setPosition(115+150,525);
					}
					
					hud.attachChild(progressCircle);
				}
				{
					final ITexture textureScore = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
					final ITexture textureCombo = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
					//6a.scoreDisplay
					FontFactory.setAssetBasePath("font/");
					final Font scoreFont = FontFactory.createFromAsset(getBaseActivity().getFontManager(), textureScore ,getBaseActivity().getAssets(),"BOOKOSB.TTF", 50, true, Color.WHITE);
					scoreFont.load();
					//6b.comboDisplay
					final Font comboFont = FontFactory.createFromAsset(getBaseActivity().getFontManager(), textureCombo ,getBaseActivity().getAssets(),"BOOKOSB.TTF", 90, true, Color.WHITE);
					comboFont.load();

					final VertexBufferObjectManager vertexBufferObjectManager = getBaseActivity().getVertexBufferObjectManager();
					// The ten-digit initial string reserves room for ten characters, enough for
					// scores up to 999999.
					scoreText = new Text(-100, 40, scoreFont,"0123456789", vertexBufferObjectManager);
					scoreText.setText("0");
					if(!rev) scoreText.setX(240 - scoreText.getWidth());
					else scoreText.setX(970 - scoreText.getWidth());
					hud.attachChild(scoreText);

					comboText = new Text(-100, 15, comboFont,"0123456789", vertexBufferObjectManager);
					comboText.setText("0");
					comboText.setX(490 - comboText.getWidth()); //if text = "0123", scoreText.getWidth() is large (then, scoreText.setX() is to left)
					hud.attachChild(comboText);
				}

				{
					//7.songTitle(image)
					final Sprite title = getBaseActivity().getResourceUtil().getSprite("title_" + playScore.substring(6, playScore.length()-3) + "png");

					// Centred near X 340, or mirrored around X 650.
					if(!rev) title.setPosition(340-title.getWidth()/2,266);
					else{
						title.setPosition(1000-(350 - title.getWidth()/2) - title.getWidth(),266);
					}

					title.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
					title.setScale(1.0f);
					title.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(secondsPerBeat, 1.0f, 0.8f,EaseCircularIn.getInstance()), new ScaleModifier(secondsPerBeat, 0.8f, 1.0f,EaseCircularOut.getInstance()))));
					attachChild(title);
				}

				SharedPreferences pref = getBaseActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
				SharedPreferences pref2 = getBaseActivity().getSharedPreferences("offsets", Context.MODE_PRIVATE);
				// The clock starts negative by ten ticks per unit of the global offset setting,
				// plus this song's own offset stored under its title; settings of 5 and 30 give
				// -80.
				count = pref.getInt("num", 0) * (-10) + (pref2.getInt(scoreName,0)) * (-1);
				startCount = count;

				// The difficulty badge at the top corner pulses once per two beats.
				if(easy) s = getBaseActivity().getResourceUtil().getSprite("level_easy.png");
				else s = getBaseActivity().getResourceUtil().getSprite("level_hard.png");
				if(!rev) s.setPosition(1000 - s.getWidth() - 20, 30);
				else s.setPosition(20, 30);
				s.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(secondsPerBeat, 1.0f, 0.8f,EaseCircularIn.getInstance()), new ScaleModifier(secondsPerBeat, 0.8f, 1.0f,EaseCircularOut.getInstance()))));
				hud.attachChild(s);
				
			}

			getBaseActivity().getResourceUtil().getSprite("tap_note.png");
			
			getBaseActivity().getResourceUtil().getSprite("flic_note.png");
			
			getBaseActivity().getResourceUtil().getSprite("hold_note.png");
			
			getBaseActivity().getResourceUtil().getSprite("hold_note_bar.png");
			
			getBaseActivity().getResourceUtil().getSprite("hold_note_flic.png");
			
			getBaseActivity().getResourceUtil().getSprite("great_string.png");

			getBaseActivity().getResourceUtil().getSprite("good_string.png");
			
			getBaseActivity().getResourceUtil().getSprite("fault_string.png");
			
			getBaseActivity().getResourceUtil().getSprite("miss_string.png");

			// 判定文字を一度表示しておく
			displayTimingString(50, 200, 0);
			// With count at 0 these four timings give great, good, fault and miss, so each
			// judgement sprite is shown once. Lane 0 skips the flash, and gaugeChange does nothing
			// because the gauge is still 0.
			displayTimingString(100, 200, 0);
			displayTimingString(200, 200, 0);
			displayTimingString(-1000, 200, 0);

			// Clears the stats the preview judgements changed.
			score = 0;
			nowScore = 0;
			combo = 0;
			greatNum = 0;
			maxCombo = 0;

			// The enjoy gauge always starts full; other gauges start at 60 on the first stage and
			// carry over the previous stage's value after that.
			if (isCourse == true) {
				if(gaugeType.equals("enjoy")) {
					gaugePercent = 100;
				} else if(course.stage == 0) {
					gaugePercent = 60;
				} else {
					gaugePercent = course.gauge;
				}
				gaugeUpdate();
			}
		}

		//待機後、ゲーム開始
		try { Thread.sleep(4000); } catch (Exception e) {}
		// Three seconds of scene updates after init, gameStart registers the touch listener and
		// starts the clock.
		registerUpdateHandler(new TimerHandler(3.0f, new ITimerCallback() {
		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {
			gameStart();
		}
		}));

	}
}
