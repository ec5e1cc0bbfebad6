/*
 * Runs the course selection screen: course definitions are read from asset text files into a list
 * of Course objects. Five title bars show a wrapping window onto that list, and a gadget panel
 * shows the songs, levels, best rank and score of whichever bar sits in the centre band. Dragging
 * or holding an arrow moves the bars, a release snaps the nearest bar to the centre, and
 * onManagedUpdate opens the gadget for the bar entering the band and stores its title. Level and
 * gauge buttons, a manual overlay and an option overlay share one touch handler, with the opt and
 * man flags routing taps to the active layer. Choices are saved to shared preferences, and the
 * play and back buttons release the music and set selectFinished, after which every touch is
 * swallowed.
 */
package jp.gartania.pokerizu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLES20;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.andengine.audio.music.Music;
import org.andengine.audio.sound.Sound;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.AutoParallaxBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.util.modifier.ease.EaseCircularIn;
import org.andengine.util.modifier.ease.EaseCircularOut;

/**
 * Acts as its own scene touch listener, but the listener is only registered one second after
 * construction by enableTouchDelayed.
 */
public class CourseSelectScene extends KeyListenScene implements IOnSceneTouchListener{

	private Music mThinking;									// BGM
	private Sound sClick,sPon,sPlay;							// 効果音
	/**
	 * Holds per-course best scores, full-combo flags and clear gauges keyed by course name plus
	 * suffixes, and also the remembered level, gauge and course and the manual_showed flag.
	 */
	private SharedPreferences pref_course;
	/**
	 * Holds the play options toggled on the option overlay and the note speed under the key speed.
	 */
	private SharedPreferences pref_option;

	private Font fontB30White, fontB30Blue, fontB30Red, fontB45White;
	private Sprite btnBack, btnPlay, btnOpt, btnMan;
	/**
	 * Five title bars whose Y positions stay 85 apart, so they cycle through the course list as a
	 * ring.
	 */
	private Sprite[] bar;
	/**
	 * Lamp sprite attached to each bar, or null when that bar's course has no clear gauge for the
	 * current level.
	 */
	private AnimatedSprite[] barLight;
	private Text[] tCourse;
	/**
	 * Arrow scroll direction: 0 when idle, -1 while the up arrow is held, 1 while the down arrow
	 * is held; any release in the main layer resets it.
	 */
	private int scroll;
	private Sprite arrowUp, arrowDown;							// カーソル
	/**
	 * Used as the length of each half of the pulsing scale loops, so one full pulse takes 0.8 s.
	 */
	private float tempo;										// 1拍の秒数
	private Sprite gadgetUpper, gadgetUnder;					// ガジェット
	private Text[] tTitle,tLevelEasy, tLevelHard;
	private Rectangle panelCourseContent;						// ガジェット内のテキスト用パネル
	private Text tRankAndScore;									// 対象コースの最高ランクとスコア表示
	/**
	 * Recorded on the drag's down event; each move offsets the bars by the finger's distance from
	 * this value.
	 */
	private float touchY;										// タッチ位置
	/**
	 * One snapshot per bar at drag start, shifted by 425 whenever that bar wraps so the drag
	 * offset stays valid.
	 */
	private float[] baseBarY;									// 指定したとき基準とするバーのY座標
	private Sprite btnEasyOff, btnEasyOn, btnHardOff, btnHardOn;
	private Sprite btnEnjoyOff, btnEnjoyOn, btnNormalOff, btnNormalOn, btnExciteOff, btnExciteOn;
	private Sprite optionScreen,optTouchSound,optVibration, optAutoRotation,optNoFlick,optReverse,optStopBackGear, optNotetype2, optNoteSpeed;
	private Sprite manualScreen;
	private Text tSpeed;

	/**
	 * opt and man choose which layer receives taps; gadgetOpend false tells onManagedUpdate to
	 * look for a new bar in the centre band; selectFinished blocks further touches and music
	 * control.
	 */
	private boolean opt,man,gadgetOpend,selectFinished,traceOn,touchsound,vibration, autorotation,noflick,reverse,stopbackgear, notetype2, english;
	/**
	 * Set to easy or hard by the level buttons and saved as memorized_level.
	 */
	private String level;
	/**
	 * Set to enjoy, normal or excite by the gauge buttons and saved as memorized_gauge.
	 */
	private String gauge;
	private boolean demo;
	/**
	 * Starts at 2, the bar created with its Y centre at 280.
	 */
	private int targetBar;										// 選択されている(詳細が表示されている）バーの指標
	private Course nowCourse;									// 現在選択されているコース
	private ArrayList<Course> list;							// シーン中で保持するコースリスト（設定等の変更はこっちに）
	/**
	 * Reference to this scene for use inside the anonymous timer callback.
	 */
	private CourseSelectScene cs;
	/**
	 * Title read from the memorized_course preference; an empty or unknown title falls back to the
	 * first course in the list.
	 */
	private String memorizedCourse;
	private int notespeed;

	/**
	 * Preferences are opened before init() because initialSettings, loadCourse and the option
	 * setup read from them.
	 */
	public CourseSelectScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		pref_course = getBaseActivity().getSharedPreferences("course", Context.MODE_PRIVATE);
		pref_option = getBaseActivity().getSharedPreferences("option", Context.MODE_PRIVATE);
		init();
	}

	@Override
	public void init() {
		initList();// コースリスト初期化
		initialSettings();
		setupFonts();
		setupVisualObjects();
		prepareSoundAndMusic();
		enableTouchDelayed();
		prestartSettings();
	}

	@SuppressLint("UseSparseArrays")
	private void initList() {
		list = new ArrayList<Course>();

		// コースリスト初期化
		// コースファイルから読み込んでコース生成
		loadCourse("course_default.txt");
		loadCourse("course_initialA.txt");
		loadCourse("course_initialE.txt");
		loadCourse("course_initialL.txt");
		loadCourse("course_initialP.txt");
		loadCourse("course_lv7.txt");
		loadCourse("course_lv8.txt");
		loadCourse("course_lv9.txt");
		loadCourse("course_lv10.txt");
		loadCourse("course_expert.txt");
		loadCourse("course_hold.txt");
		loadCourse("course_freeze.txt");
		loadCourse("course_void.txt");
		loadCourse("course_number.txt");
		loadCourse("course_bof.txt");
		loadCourse("course_chiptune.txt");
		loadCourse("course_chrono.txt");
		loadCourse("course_japanese.txt");
	}

	/**
	 * Parses a course file line by line: #Title gives the name, #vol lists the needed volumes, and
	 * #1st to #3rd name the three score files. Read errors are ignored, and the course is still
	 * added with whatever was parsed plus its saved records.
	 */
	private void loadCourse(String courseFile){
		Course c = new Course();
		c.courseFile = courseFile;
		try {
			InputStream is = getBaseActivity().getAssets().open("course/"+courseFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String s;
			while((s = br.readLine()) != null){
				// Tag lengths are checked first so short lines do not throw in substring; each
				// value starts one character past the tag.
				if(s.length() >= 6 && s.substring(0,6).equals("#Title")){
					c.name = s.substring(7,s.length());
				}else if(s.length() >= 4 && s.substring(0,4).equals("#vol")){
					// Returns before list.add, so a course whose volumes are not all mounted never
					// appears in the list.
					if(!checkExistSongFile(s.substring(5,s.length()))){
						// 利用できない曲を含むコースはリストに加えない
						br.close();
						is.close();return;
					}
				}else if(s.length() >= 4 && s.substring(0,4).equals("#1st")){
					setSongInformation(s.substring(5,s.length()),c,0);
				}else if(s.length() >= 4 && s.substring(0,4).equals("#2nd")){
					setSongInformation(s.substring(5,s.length()),c,1);
				}else if(s.length() >= 4 && s.substring(0,4).equals("#3rd")){
					setSongInformation(s.substring(5,s.length()),c,2);
				}
			}
			br.close();
			is.close();
		}catch(Exception e){
		}
		// Records are keyed by name, field and level, e.g. a course named X stores its easy best
		// under Xscoreeasy; missing keys give 0, false and the empty string.
		c.highScore[0] = pref_course.getInt(c.name+"score"+"easy", 0);
		c.highScore[1] = pref_course.getInt(c.name+"score"+"hard", 0);
		c.allFullcombo[0] = pref_course.getBoolean(c.name+"allFullcombo"+"easy", false);
		c.allFullcombo[1] = pref_course.getBoolean(c.name+"allFullcombo"+"hard", false);
		c.clearGauge[0] = pref_course.getString(c.name + "clearGauge" + "easy", "");
		c.clearGauge[1] = pref_course.getString(c.name + "clearGauge" + "hard", "");

		list.add(c);
	}

	// #1st/2nd/3rdからスコアファイル名を取り出し、そこから曲名とレベル取り出し、cに登録
	private int setSongInformation(String songFile, Course c,int order){
		// Stores the asset name score_<name>.txt even if opening the file below fails.
		c.songFile[order] = "score_"+songFile + ".txt";
		try {
			InputStream is = getBaseActivity().getAssets().open("score/score_"+songFile+".txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String s;
			while((s = br.readLine()) != null){
				// The title starts at index 7 and the #EASY and #HARD numbers at index 6, one past
				// each tag and a separator; a non-numeric level throws and ends reading, keeping
				// the fields read so far.
				if(s.length() >= 6 && s.substring(0,6).equals("#TITLE")){
					c.song[order] = s.substring(7,s.length());
				}else if(s.length() >= 5 && s.substring(0,5).equals("#EASY")){
					c.levelEasy[order] = Integer.parseInt(s.substring(6, s.length()));
				}else if(s.length() >= 5 && s.substring(0,5).equals("#HARD")){
					c.levelHard[order] = Integer.parseInt(s.substring(6,s.length()));
				}
			}
			br.close();
			is.close();
		}catch(Exception e){
		}
		// Always returns 0, and the callers ignore the result.
		return 0;
	}

	/**
	 * Reads the first three comma-separated volume numbers; a number above zero must be mounted,
	 * while 0 or less demands nothing. For example, 0,2,0 requires only volume 2.
	 */
	private boolean checkExistSongFile(String s){
		String[] vol = s.split(",");
		for(int i = 0 ; i < 3 ; i ++){
			int num = Integer.parseInt(vol[i]);
			if(num > 0 && !getBaseActivity().getResourceUtil().isMounted(num))return false;
		}
		return true;
	}

	private void initialSettings(){

		cs = this;
		selectFinished = false;
		man = false;opt = false;
		level = pref_course.getString("memorized_level", "easy");
		gauge = pref_course.getString("memorized_gauge", "enjoy");
		tempo = 0.4f;
		memorizedCourse = pref_course.getString("memorized_course", "");
		scroll = 0;
		// True at start so onManagedUpdate does not reopen the gadget until the target bar leaves
		// the centre band.
		gadgetOpend = true;
		targetBar = 2;
		traceOn = false;
		touchY = 0;
		// One saved Y per bar, filled at the start of each drag.
		baseBarY = new float[5];
		// Chooses between the Japanese and English overlay images and toast text.
		english = getBaseActivity().getSharedPreferences("language", Context.MODE_PRIVATE).getBoolean("english", false);
	}

	/**
	 * Music from prepareSoundAndMusic starts here; sortChildren applies the Z indices set during
	 * setup, and bars get titles before setBarAlpha fades them by distance from centre.
	 */
	private void prestartSettings(){
		mThinking.play();
		sortChildren();
		showPresetCourses();
		setBarAlpha();
	}


	private void setupVisualObjects(){

		AutoParallaxBackground autoParallaxBackground = Utility.parallaxBackgroundOnSelectScene(this);
		setBackground(autoParallaxBackground);// 背景

		Sprite courseTitle = Utility.image(this, "course_title.png");
		courseTitle.setPosition(0, 0);
		courseTitle.setZIndex(98);
		attachChild(courseTitle);

		// ボタン
		btnBack = Utility.image(this, "course_btn_back.png");
		btnBack.setPosition(0, 0);
		btnBack.setZIndex(100);
		attachChild(btnBack);

		btnPlay = Utility.image(this, "course_btn_play.png");
		btnPlay.setPosition(680, 460);
		btnPlay.setZIndex(100);
		attachChild(btnPlay);

		btnOpt = Utility.image(this, "option_button.png");
		btnOpt.setPosition(910, 20);
		btnOpt.setBlendFunction(GL11.GL_SRC_ALPHA,GL11.GL_ONE);
		attachChild(btnOpt);
		btnOpt.setZIndex(80);

		setupOptionObjects();	// オプション系スプライト初期化

		btnMan = Utility.image(this, "manual_songselect.png");
		btnMan.setBlendFunction(GL11.GL_SRC_ALPHA,GL11.GL_ONE);
		// Places the manual button's vertical centre at Y 57.
		btnMan.setPosition(850-50, 57-btnMan.getHeight()/2);
		btnMan.setZIndex(80);
		attachChild(btnMan);

		bar = new Sprite[5];
		barLight = new AnimatedSprite[5];
		tCourse = new Text[5];
		// Bar centres land at 110, 195, 280, 365 and 450, 85 apart; 280 is the selection centre
		// used throughout the scene.
		for(int i = 0 ; i < 5 ; i ++){
			bar[i] = Utility.image(this,"course_bar_title.png");
			bar[i].setPosition(570,110+ i*85-bar[i].getHeight()/2);
			attachChild(bar[i]);
			tCourse[i] = Utility.text(this,fontB30White);
			// The course title is a child of its bar, so it moves, fades, scales and flips with
			// it.
			tCourse[i].setPosition(110,bar[i].getHeight()/2 - tCourse[i].getHeight()/2);
			tCourse[i].setBlendFunction(GL11.GL_SRC_ALPHA,GL11.GL_ONE_MINUS_SRC_ALPHA);
			bar[i].attachChild(tCourse[i]);
		}

		// カーソル
		arrowUp = Utility.image(this, "background_songselect_arrow.png");
		arrowUp.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
		arrowUp.setPosition(950-10 - arrowUp.getWidth()/2, 180 - arrowUp.getHeight()/2);
		// The arrow pulses between scale 0.6 and 0.5, each half lasting tempo seconds.
		arrowUp.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(tempo, 0.60f,0.5f, EaseCircularIn.getInstance()), new ScaleModifier(tempo, 0.5f, 0.6f, EaseCircularOut.getInstance()))));
		attachChild(arrowUp);
		arrowDown = Utility.image(this, "background_songselect_arrow.png");
		arrowDown.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
		arrowDown.setRotationCenter(arrowDown.getWidth()/2,arrowDown.getHeight()/2);
		// The same arrow image turned 180 degrees about its centre serves as the down arrow.
		arrowDown.setRotation(180.0f);
		arrowDown.setPosition(950-10 - arrowDown.getWidth()/2, 380 - arrowDown.getHeight()/2);
		arrowDown.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(tempo, 0.60f,0.5f, EaseCircularIn.getInstance()), new ScaleModifier(tempo, 0.5f, 0.6f, EaseCircularOut.getInstance()))));
		attachChild(arrowDown);

		// Gadget と 曲一覧パネル テキスト
		panelCourseContent = new Rectangle(0,0,400,150,this.getBaseActivity().getVertexBufferObjectManager());
		// The panel itself is invisible (alpha 0) and only carries the song, level and rank texts;
		// its centre sits at (290, 260).
		panelCourseContent.setPosition(290-panelCourseContent.getWidth()/2,260-panelCourseContent.getHeight()/2);
		panelCourseContent.setAlpha(0.0f);
		attachChild(panelCourseContent);

		tTitle = new Text[3];
		tLevelEasy = new Text[3];
		tLevelHard = new Text[3];
		// Three rows, one per course song; only the easy or the hard level texts are filled at a
		// time.
		for(int i = 0 ;i < 3 ; i ++){
			tTitle[i] = Utility.text(this,fontB30White);
			panelCourseContent.attachChild(tTitle[i]);
			tLevelEasy[i] = Utility.text(this,fontB30Blue);
			panelCourseContent.attachChild(tLevelEasy[i]);
			tLevelHard[i] = Utility.text(this,fontB30Red);
			panelCourseContent.attachChild(tLevelHard[i]);
		}
		tRankAndScore = Utility.text(this, fontB30White);
		panelCourseContent.attachChild(tRankAndScore);

		gadgetUpper = Utility.image(this, "course_gadget_upper.png");
		gadgetUpper.setPosition(290-gadgetUpper.getWidth()/2,110);
		gadgetUpper.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(tempo, 1f,0.95f, EaseCircularIn.getInstance()), new ScaleModifier(tempo, 0.95f, 1f, EaseCircularOut.getInstance()))));
		attachChild(gadgetUpper);
		gadgetUnder = Utility.image(this, "course_gadget_under.png");
		gadgetUnder.setPosition(290-gadgetUnder.getWidth()/2,350);
		gadgetUnder.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(tempo, 1f,0.95f, EaseCircularIn.getInstance()), new ScaleModifier(tempo, 0.95f, 1f, EaseCircularOut.getInstance()))));
		attachChild(gadgetUnder);

		// レベル選択テキスト
		Text tLevelSelection = Utility.text(this, fontB30White);
		tLevelSelection.setText("Level");
		tLevelSelection.setPosition(40,470-tLevelSelection.getHeight()/2);
		attachChild(tLevelSelection);

		// ゲージ選択テキスト
		Text tGaugeSelection = Utility.text(this, fontB30White);
		tGaugeSelection.setText("Gauge");
		tGaugeSelection.setPosition(40,540-tGaugeSelection.getHeight()/2);
		attachChild(tGaugeSelection);

		// レベル選択ボタン
		btnEasyOff = Utility.image(this, "course_btn_easy_off.png");
		btnEasyOff.setPosition(170, 470-btnEasyOff.getHeight()/2);
		attachChild(btnEasyOff);
		btnEasyOn = Utility.image(this, "course_btn_easy_on.png");
		btnEasyOn.setPosition(170, 470-btnEasyOn.getHeight()/2);
		attachChild(btnEasyOn);
		btnEasyOn.setAlpha(0.0f);
		btnHardOff = Utility.image(this, "course_btn_hard_off.png");
		btnHardOff.setPosition(320, 470-btnHardOff.getHeight()/2);
		attachChild(btnHardOff);
		btnHardOn = Utility.image(this, "course_btn_hard_on.png");
		btnHardOn.setPosition(320, 470-btnHardOn.getHeight()/2);
		attachChild(btnHardOn);
		btnHardOn.setAlpha(0.0f);

		btnEnjoyOff = Utility.image(this, "course_btn_enjoy_off.png");
		btnEnjoyOff.setPosition(170, 540-btnEnjoyOff.getHeight()/2);
		attachChild(btnEnjoyOff);
		btnEnjoyOn = Utility.image(this, "course_btn_enjoy_on.png");
		btnEnjoyOn.setPosition(170, 540-btnEnjoyOn.getHeight()/2);
		attachChild(btnEnjoyOn);
		btnEnjoyOn.setAlpha(0.0f);
		btnNormalOff = Utility.image(this, "course_btn_normal_off.png");
		btnNormalOff.setPosition(320, 540-btnNormalOff.getHeight()/2);
		attachChild(btnNormalOff);
		btnNormalOn = Utility.image(this, "course_btn_normal_on.png");
		btnNormalOn.setPosition(320, 540-btnNormalOn.getHeight()/2);
		attachChild(btnNormalOn);
		btnNormalOn.setAlpha(0.0f);
		btnExciteOff = Utility.image(this, "course_btn_excite_off.png");
		btnExciteOff.setPosition(470, 540-btnExciteOff.getHeight()/2);
		attachChild(btnExciteOff);
		btnExciteOn = Utility.image(this, "course_btn_excite_on.png");
		btnExciteOn.setPosition(470, 540-btnExciteOn.getHeight()/2);
		attachChild(btnExciteOn);
		btnExciteOn.setAlpha(0.0f);

		// 記憶してた選択難易度と選択ゲージを表示調節
		if(level.equals("easy"))
			btnEasyOn.setAlpha(1.0f);
		else
			btnHardOn.setAlpha(1.0f);

		if(gauge.equals("enjoy"))
			btnEnjoyOn.setAlpha(1.0f);
		else if(gauge.equals("normal"))
			btnNormalOn.setAlpha(1.0f);
		else
			btnExciteOn.setAlpha(1.0f);

		// マニュアル画面
		if(!english) manualScreen = Utility.image(this,"course_manual.png");
		else manualScreen = Utility.image(this,"course_manual_e.png");
		// The manual opens on the first visit only; btnMan is raised to Z 150, above the overlay's
		// 110, so it stays tappable as the close button.
		if(pref_course.getBoolean("manual_showed", false)){
			manualScreen.setAlpha(0.0f);
			man = false;
		}else{
			manualScreen.setAlpha(1.0f);
			btnMan.setZIndex(150);
			man = true;
		}
		manualScreen.setZIndex(110);
		attachChild(manualScreen);
		// The flag is written on every visit, so later visits start with the manual hidden.
		SharedPreferences.Editor e = pref_course.edit();
		e.putBoolean("manual_showed", true);
		e.commit();
	}


	/**
	 * Reads the option values and builds the option overlay: one toggle sprite per option plus the
	 * speed marker and number, all children of optionScreen. Toggles start flattened to zero
	 * height and are opened by appearOptScale when the overlay is shown.
	 */
	private void setupOptionObjects(){
		touchsound=pref_option.getBoolean("sound",false);
		vibration=pref_option.getBoolean("vibrate", false);
		reverse=pref_option.getBoolean("reverse", false);
		stopbackgear =pref_option.getBoolean("stop", false);
		autorotation=pref_option.getBoolean("rotation", true);
		noflick = pref_option.getBoolean("noflick",false);
		notetype2 = pref_option.getBoolean("notetype2", false);
		notespeed = pref_option.getInt("speed", 4);
		if(!english)optionScreen = Utility.image(this,"option_back_course.png");
		else optionScreen = Utility.image(this,"option_back_course_e.png");
		optionScreen.setZIndex(110);
		attachChild(optionScreen);
		optTouchSound=Utility.image(this,"option_sound.png");
		optTouchSound.setPosition(65, 90);
		optTouchSound.setScaleY(0.0f);
		optionScreen.attachChild(optTouchSound);
		optVibration=Utility.image(this,"option_vibrate.png");
		optVibration.setPosition(275, 90);
		optVibration.setScaleY(0.0f);
		optionScreen.attachChild(optVibration);
		optAutoRotation=Utility.image(this,"option_screenorientation.png");
		optAutoRotation.setPosition(65, 270);
		optAutoRotation.setScaleY(0.0f);
		optionScreen.attachChild(optAutoRotation);
		optNoFlick = Utility.image(this,"option_noflick.png");
		optNoFlick.setPosition(485, 90);
		optNoFlick.setScaleY(0.0f);
		optionScreen.attachChild(optNoFlick);
		optStopBackGear=Utility.image(this,"option_stop.png");
		optStopBackGear.setPosition(275, 450);
		optStopBackGear.setScaleY(0.0f);
		optionScreen.attachChild(optStopBackGear);
		optReverse=Utility.image(this,"option_reverse.png");
		optReverse.setPosition(65, 450);
		optReverse.setScaleY(0.0f);
		optionScreen.attachChild(optReverse);
		optNotetype2=Utility.image(this,"option_notetype2.png");
		optNotetype2.setPosition(485, 270);
		optNotetype2.setScaleY(0.0f);
		optionScreen.attachChild(optNotetype2);

		optNoteSpeed = Utility.image(this,"option_speed.png");
		optNoteSpeed.setPosition(805-optNoteSpeed.getWidth()/2, 475-optNoteSpeed.getHeight()/2);
		optNoteSpeed.setScaleY(0.0f);
		optionScreen.attachChild(optNoteSpeed);

		tSpeed = Utility.text(this,fontB45White);
		tSpeed.setBlendFunction(GL11.GL_SRC_ALPHA,GL11.GL_ONE_MINUS_SRC_ALPHA);
		tSpeed.setAlpha(0);
		optionScreen.attachChild(tSpeed);

		// Off options are dimmed to alpha 0.3, while on ones keep full alpha.
		initOptAlpha(optVibration, vibration);
		initOptAlpha(optReverse, reverse);
		initOptAlpha(optTouchSound, touchsound);
		initOptAlpha(optStopBackGear, stopbackgear);
		initOptAlpha(optAutoRotation, autorotation);
		initOptAlpha(optNoFlick, noflick);
		initOptAlpha(optNotetype2, notetype2);


		// The speed marker centre is 655 plus 50 per step above 1, so the default 4 gives 805 and
		// speed 7 gives 955.
		optNoteSpeed.setX(655 + (notespeed-1) * 50 - optNoteSpeed.getWidth()/2);
		tSpeed.setText(""+notespeed);
		tSpeed.setPosition(805-tSpeed.getWidth()/2, 545-tSpeed.getHeight()/2);

		// The overlay starts transparent, and its children keep zero Y scale until the overlay is
		// opened.
		optionScreen.setAlpha(0.0f);
	}

	private void setupFonts(){
		fontB30White = Utility.font(this, "BOOKOSB.TTF", 30, Color.WHITE);
		// The blue and red 30-point fonts draw the easy and hard level numbers on the panel.
		fontB30Blue = Utility.font(this, "BOOKOSB.TTF", 30, 0xFFD9FFFF);
		fontB30Red = Utility.font(this, "BOOKOSB.TTF", 30, 0xFFFFD9FF);
		fontB45White = Utility.font(this, "BOOKOSB.TTF", 45, Color.WHITE);

	}

	/**
	 * Registers the touch listener after one second, so taps are ignored while the scene starts
	 * up.
	 */
	private void enableTouchDelayed() {
		this.registerUpdateHandler(new TimerHandler(1.00f, new ITimerCallback(){
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				cs.setOnSceneTouchListener(cs);
			}
		}));
	}

	@Override
	public void prepareSoundAndMusic(){
		sClick = Utility.sound(this, "arrowButton.ogg");
		sPon = Utility.sound(this,"pon.ogg");
		sPlay = Utility.sound(this, "playButton.ogg");
		mThinking = Utility.music(this, "thinking.ogg");

	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		return false;
	}
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		final float pX = pSceneTouchEvent.getX();
		final float pY = pSceneTouchEvent.getY();
		// Once back or play has been pressed, every touch is consumed and ignored.
		if(selectFinished)return true;
		if(!opt && !man){//通常
			if(pSceneTouchEvent.isActionDown()){
				// Hits are tested in order, so the first matching sprite wins; a down event that
				// hits nothing starts a drag.
				if(btnBack.contains(pX,pY)){
						selectFinished = true;
						// The music is released here, which is why onResume and onPause check
						// selectFinished first.
						mThinking.pause();
						mThinking.release();
						sPlay.play();
						Utility.blackFadeOut(this);
						Utility.transitionMainScene(this);
					}else if(btnPlay.contains(pX, pY)){
						selectFinished = true;
						mThinking.pause();
						mThinking.release();
						sPlay.play();
						Utility.blackFadeOut(this);
						Utility.showLoading(this);
						// The chosen gauge and level are written into the current course before it
						// is handed to the play scene.
						nowCourse.gaugeType = gauge;
						nowCourse.level = level;
						Utility.transitionPlaySceneWithCourse(this, nowCourse, level, reverse);
					}else if(btnEasyOff.contains(pX, pY)){
						level = "easy";
						btnEasyOn.setAlpha(1.0f);btnHardOn.setAlpha(0.0f);
						changeLevel(level);
					}else if(btnHardOff.contains(pX, pY)){
						level = "hard";
						btnEasyOn.setAlpha(0.0f);btnHardOn.setAlpha(1.0f);
						changeLevel(level);
					}else if(btnEnjoyOff.contains(pX, pY)){
						gauge = "enjoy";
						btnEnjoyOn.setAlpha(1.0f);btnNormalOn.setAlpha(0.0f);btnExciteOn.setAlpha(0.0f);
						changeGauge(gauge);
					}else if(btnNormalOff.contains(pX, pY)){
						gauge = "normal";
						btnEnjoyOn.setAlpha(0.0f);btnNormalOn.setAlpha(1.0f);btnExciteOn.setAlpha(0.0f);
						changeGauge(gauge);
					}else if(btnExciteOff.contains(pX, pY)){
						gauge = "excite";
						btnEnjoyOn.setAlpha(0.0f);btnNormalOn.setAlpha(0.0f);btnExciteOn.setAlpha(1.0f);
						changeGauge(gauge);
					}else if(arrowUp.contains(pX, pY)){
						scroll = -1;
					}else if(arrowDown.contains(pX, pY)){
						scroll = 1;
					}else if(btnMan.contains(pX, pY)){//マニュアル
						sClick.play();
						man = true;
						manualScreen.registerEntityModifier(new AlphaModifier(0.2f,0.0f,1.0f));
						// Raising btnMan above the overlay keeps it tappable as the close button,
						// and sortChildren applies the new Z order.
						btnMan.setZIndex(150);
						sortChildren();

					}else if(btnOpt.contains(pX,pY)){//Opt
						sClick.play();
						opt=true;
						optionScreen.registerEntityModifier(new AlphaModifier(0.2f,0.0f,1.0f));
						btnOpt.setZIndex(150);
						// The speed marker always fades in to full alpha; each toggle fades in to
						// 1.0 or 0.3 depending on its state.
						appearOptScale(optNoteSpeed, true);
						appearOptScale(optReverse,reverse);
						appearOptScale(optVibration, vibration);
						appearOptScale(optStopBackGear,stopbackgear);
						appearOptScale(optTouchSound, touchsound);
						appearOptScale(optAutoRotation, autorotation);
						appearOptScale(optNoFlick, noflick);
						appearOptScale(optNotetype2,notetype2);

						sortChildren();

					}else{
						// Starts a drag by remembering the finger Y and every bar's Y, so later
						// moves are applied as offsets.
						traceOn = true;
						touchY = pY;
						for(int i = 0 ; i < 5 ; i ++)baseBarY[i] = bar[i].getY();
					}
				}else if(pSceneTouchEvent.isActionMove()){
					if(traceOn){
						for(int i = 0 ; i < 5 ; i ++){
							bar[i].setY(baseBarY[i] + (pY - touchY));
							// A bar whose centre passes above 67.5 jumps down 425 (five spacings
							// of 85) and shows the course five places on; past 492.5 it jumps up
							// 425 and shows the course five places back. Both bounds lie half a
							// spacing beyond the outer centres 110 and 450.
							if(bar[i].getY() + bar[i].getHeight()/2 < 67.5){//上にはみ出し
								bar[i].setY(bar[i].getY() + 17*25);
								// The base is shifted too, or the next move would put the bar back
								// at its unwrapped place.
								baseBarY[i] += 17*25;
								// The next course is found from the title shown on the bar;
								// getIndexInRange wraps, e.g. index 15 plus 5 becomes 2 in a list
								// of 18.
								Course c = list.get(getIndexInRange(getCourseIndexFromTitle(tCourse[i].getText()+"")+5));
								tCourse[i].setText(c.name);
								lightBar(i,c);
							}else if(bar[i].getY() + bar[i].getHeight()/2 > 410+82.5){
								bar[i].setY(bar[i].getY() - 17*25);
								baseBarY[i] -= 17*25;
								Course c = list.get(getIndexInRange(getCourseIndexFromTitle(tCourse[i].getText()+"")-5));
								tCourse[i].setText(c.name);
								lightBar(i,c);
							}
						}
						setBarAlpha();
						float targetY = bar[targetBar].getY() + bar[targetBar].getHeight()/2;
						// The selection band is 280 ± 42; once the target bar leaves it, the
						// gadget is marked closed and onManagedUpdate looks for its successor.
						if(targetY > 322 || targetY < 238)gadgetOpend = false;
						return true;
					}
				}else if(pSceneTouchEvent.isActionUp()){
					// Only a release that ends an arrow hold or a drag snaps the bars; other
					// releases fall through.
					if(scroll != 0 || traceOn){
						scroll = 0;traceOn = false;
						// Finds the signed distance from 280 of the nearest bar centre and shifts
						// all bars by it; for example, centres 260 and 345 give a gap of 20.
						float gap = 1000f;
						for(int i = 0;i < 5 ; i ++){
							float centerY = bar[i].getY() + bar[i].getHeight()/2;
							if(Math.abs(280-centerY) < Math.abs(gap))gap = 280-centerY;
						}
						for(int i = 0 ; i < 5 ; i ++){
							bar[i].setY(bar[i].getY() + gap);
							// The bar now exactly at 280 becomes the target.
							if(bar[i].getY() + bar[i].getHeight()/2 == 280)targetBar = i;
						}
						setBarAlpha();
						// Shrinks the target bar from scale 1.2 to 1.0 in 0.1 s as feedback.
						bar[targetBar].registerEntityModifier(new ScaleModifier(0.1f,1.2f,1.0f));
						return true;
					}
				}
			}else if(man){//マニュアル画面
				if(pSceneTouchEvent.isActionDown()){
					// Only btnMan closes the manual; other taps on this layer are ignored.
					if(btnMan.contains(pX, pY)){
						sClick.play();
						man = false;
						manualScreen.registerEntityModifier(new AlphaModifier(0.2f,1.0f,0.0f));
						btnMan.setZIndex(80);
						sortChildren();
					}
				}
			}else if(opt){//Option
				if(pSceneTouchEvent.isActionDown()){
					if(btnOpt.contains(pX,pY)){
						sClick.play();
						opt=false;
						optionScreen.registerEntityModifier(new AlphaModifier(0.2f,1.0f,0.0f));
						btnOpt.setZIndex(80);
						disappearOptScale(optNoteSpeed, true);
						disappearOptScale(optReverse,reverse);
						disappearOptScale(optVibration, vibration);
						disappearOptScale(optStopBackGear,stopbackgear);
						disappearOptScale(optTouchSound, touchsound);
						disappearOptScale(optAutoRotation, autorotation);
						disappearOptScale(optNoFlick, noflick);
						disappearOptScale(optNotetype2, notetype2);
						sortChildren();
					}else if(optReverse.contains(pX, pY)){
						// Utility.changeOptState returns the new value kept in this scene's flag;
						// reverse is also passed on to the play scene.
						reverse=Utility.changeOptState(optReverse,reverse,"reverse",pref_option);
						sPon.play();
					}else if(optVibration.contains(pX, pY)){
						vibration=Utility.changeOptState(optVibration,vibration,"vibrate", pref_option);
						sPon.play();
					}else if(optAutoRotation.contains(pX, pY)){
						autorotation=Utility.changeOptState(optAutoRotation,autorotation,"rotation", pref_option);
						sPon.play();
						// Auto-rotation only takes effect after a restart, and the toast tells the
						// player so.
						if(!english)getBaseActivity().myToast("アプリの再起動時に有効になります");
						else getBaseActivity().myToast("enable when restarting app");
					}else if(optNoFlick.contains(pX, pY)){
						noflick=Utility.changeOptState(optNoFlick,noflick,"noflick", pref_option);
						sPon.play();
					}else if(optStopBackGear.contains(pX, pY)){
						stopbackgear=Utility.changeOptState(optStopBackGear,stopbackgear,"stop", pref_option);
						sPon.play();
					}else if(optTouchSound.contains(pX, pY)){
						touchsound=Utility.changeOptState(optTouchSound,touchsound,"sound", pref_option);
						sPon.play();
					}else if(optNotetype2.contains(pX,pY)){
						notetype2=Utility.changeOptState(optNotetype2,notetype2,"notetype2",pref_option);
						sPon.play();
					}else if(500-60 <= pY && pY <= 500+60){
						for(int i = 1 ; i <= 7; i++)if(655 + (i-1) * 50 - 25 <  pX && pX <= 655 + (i-1) * 50 + 25 ){
							sPon.play();
							notespeed = i;
		    				// The speed is saved at once, and the marker and number move by the
		    				// same formula used at setup.
		    				SharedPreferences.Editor e = pref_option.edit();
		    				e.putInt("speed", notespeed);
		    				e.commit();
		    				optNoteSpeed.setX(655 + (notespeed-1)*50-optNoteSpeed.getWidth()/2);
		    				tSpeed.setText(""+notespeed);
		    				tSpeed.setPosition(805-tSpeed.getWidth()/2, 545-tSpeed.getHeight()/2);
							return true;
						}
					}
				}
			}
		return true;
	}


	@Override
	public final void onManagedUpdate(final float pSecondsElapsed) {
		if(!gadgetOpend){
			// The band is 84 px wide and bars stay 85 apart, so at most one bar can be inside it
			// at a time.
			for(int i = 0 ; i < 5; i ++){
				float targetY = bar[i].getY() + bar[i].getHeight()/2;
				if(targetY <= 322 && targetY >= 238){
					gadgetOpend = true;
					targetBar = i;
					String title = ""+tCourse[targetBar].getText();
					// Looks the course up by the bar's title; an unknown title yields the first
					// course.
					nowCourse = list.get(getCourseIndexFromTitle(title));
					showCourseContent(nowCourse);
	    			openGadget();
					sClick.play();
					// Remembers the title so the next visit starts centred on this course.
					SharedPreferences.Editor e = pref_course.edit();
					e.putString("memorized_course", title);
					e.commit();
				}
			}
		}
		if(scroll != 0){
			for(int i = 0 ; i < 5 ; i ++){
				// Moves the bars 15 px per update, whatever the elapsed time: scroll -1 adds 15 to
				// each Y, and scroll 1 subtracts 15.
				bar[i].setY(bar[i].getY() - scroll * 15);
				if(bar[i].getY() + bar[i].getHeight()/2 < 67.5){//上にはみ出し
					// Wraps as in the drag handler, but without baseBarY since no drag is active.
					bar[i].setY(bar[i].getY() + 17*25);
					Course c = list.get(getIndexInRange(getCourseIndexFromTitle(tCourse[i].getText()+"")+5));
					tCourse[i].setText(c.name);
					lightBar(i,c);
				}else if(bar[i].getY() + bar[i].getHeight()/2 > 410+82.5){
					bar[i].setY(bar[i].getY() - 17*25);
					Course c = list.get(getIndexInRange(getCourseIndexFromTitle(tCourse[i].getText()+"")-5));
					tCourse[i].setText(c.name);
					lightBar(i,c);
				}
			}
			setBarAlpha();
			float targetY = bar[targetBar].getY() + bar[targetBar].getHeight()/2;
			if(targetY > 322 || targetY < 238)gadgetOpend = false;
		}
		super.onManagedUpdate(pSecondsElapsed);
	}


	public void onResume(){
		// The music is released once a selection finishes, so it is only resumed while still
		// selecting.
		if(!selectFinished && !mThinking.isPlaying()){
			mThinking.play();
		}
	}
	public void onPause(){
		if(!selectFinished && mThinking.isPlaying()){
			mThinking.pause();
		}
	}

	/**
	 * Fills the panel with the three song titles and the levels for the current level, then
	 * derives a rank from the best score at that level.
	 */
	private void showCourseContent(Course c){
		Text[] tLevel = new Text[3];
		if(level.equals("easy")){
			for(int i = 0 ; i < 3 ; i ++){
				tLevel[i] = tLevelEasy[i];
				// The unused level column is emptied and moved off screen.
				tLevelHard[i].setX(-1000);
				tLevelHard[i].setText("");
			}
		}else{
			for(int i = 0 ; i < 3 ; i ++){
				tLevel[i] = tLevelHard[i];
				tLevelEasy[i].setX(-1000);
				tLevelEasy[i].setText("");
			}
		}
		float maxWidth = 0.0f;
		for(int i = 0 ; i < 3 ; i ++){
			tTitle[i].setText(c.song[i]);
			if(level.equals("easy")){
				tLevel[i].setText(""+c.levelEasy[i]);
			}else{
				tLevel[i].setText(""+c.levelHard[i]);
			}
			float width = tTitle[i].getWidth();
			if(width > maxWidth)maxWidth = width;
		}
		// Centres a block made of the level column, a 30-px gap and the widest title in the
		// 400-wide panel; a widest title of 250 gives positionX 60, titles at X 90 and levels
		// centred on 60.
		float positionX = panelCourseContent.getWidth()/2 - (maxWidth+30)/2;

		for(int i = 0 ; i < 3 ; i ++){
			// Rows are 37.5 apart, starting at the panel's top.
			tTitle[i].setPosition(positionX+30, i * 37.5f);
			tLevel[i].setPosition(positionX-tLevel[i].getWidth()/2, i * 37.5f);
		}
		int score = c.highScore[levelIndex()];
		String rank = "C";
		// Example: 2,500,000 ranks A, being below 2,700,000 but at least 2,400,000; anything under
		// 2,100,000 stays C.
		if(score >= 2999997)rank = "SSS";
		else if(score >= 2850000)rank = "SS";
		else if(score >= 2700000)rank = "S";
		else if(score >= 2400000)rank = "A";
		else if(score >= 2100000)rank = "B";
		tRankAndScore.setText("rank "+rank+" score "+score);
		tRankAndScore.setPosition(panelCourseContent.getWidth()/2 - tRankAndScore.getWidth()/2, 115);
	}

	/**
	 * Replaces the gadgets' idle pulse with a 0.2 s slide apart, the upper from Y 225 to 110 and
	 * the lower from 235 to 350, followed by the same pulse loop, while the panel grows in height
	 * from its middle.
	 */
	private void openGadget(){
		float baseX = gadgetUpper.getX();
		// Clearing first keeps the old pulse or slide from running alongside the new one.
		gadgetUpper.clearEntityModifiers();
		gadgetUnder.clearEntityModifiers();
		panelCourseContent.clearEntityModifiers();
		gadgetUpper.registerEntityModifier(new SequenceEntityModifier(new MoveModifier(0.2f, baseX,baseX,225,110),
			new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(tempo, 1f,0.95f, EaseCircularIn.getInstance()), new ScaleModifier(tempo, 0.95f, 1f, EaseCircularOut.getInstance())))));
		gadgetUnder.registerEntityModifier(new SequenceEntityModifier(new MoveModifier(0.2f, baseX, baseX,235,350),
			new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(tempo, 1f,0.95f, EaseCircularIn.getInstance()), new ScaleModifier(tempo, 0.95f, 1f, EaseCircularOut.getInstance())))));
		panelCourseContent.registerEntityModifier(new ScaleAtModifier(0.2f,1.0f,1.0f,0.0f,1.0f,0.0f,panelCourseContent.getHeight()/2));
	}

	/**
	 * Gives both gadget halves a quick shrink from 1.2 to 1.0, then restarts their pulse loop;
	 * used on gauge changes.
	 */
	private void winceGadget(){
		gadgetUnder.clearEntityModifiers();
		gadgetUnder.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f, 1.2f,1.0f),
			new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(tempo, 1f,0.95f, EaseCircularIn.getInstance()), new ScaleModifier(tempo, 0.95f, 1f, EaseCircularOut.getInstance())))));
		gadgetUpper.clearEntityModifiers();
		gadgetUpper.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f, 1.2f,1.0f),
				new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(tempo, 1f,0.95f, EaseCircularIn.getInstance()), new ScaleModifier(tempo, 0.95f, 1f, EaseCircularOut.getInstance())))));
	}
	private void winceTargetBar(){
		bar[targetBar].registerEntityModifier(new ScaleModifier(0.1f,1.2f,1.0f));
	}
	// 記憶したコースとその前後2つずつのコース名をバーに表示する
	private void showPresetCourses(){
		int index = getIndexOfMemoralizedCourse();
		for(int i  = 0 ; i < 5 ; i ++){
			// Bar i shows course index-2+i, wrapped, so for remembered index 0 the top two bars
			// show the last two courses and bar 2 shows the remembered one.
			Course c = list.get(getIndexInRange(index+i-2));
			tCourse[i].setText(c.name);
			lightBar(i, c);
		}
		// Matches targetBar 2, the middle bar.
		nowCourse = list.get(index);
		showCourseContent(nowCourse);
	}
	// バーとテキストの透明度設定
	private void setBarAlpha(){
		for(int i = 0 ; i < 5 ; i ++){
			// Alpha falls linearly with distance from 280 and reaches 0 at 200 px: a centre of 195
			// gives 0.575, and a centre of 450 gives 0.15.
			float fade = Math.abs(280-(bar[i].getY() + bar[i].getHeight()/2));
			fade /= 200;if(fade > 1.0f)fade = 1.0f;
			bar[i].setAlpha(1.0f-fade);
			tCourse[i].setAlpha(1.0f-fade);
			if(barLight[i] != null)barLight[i].setAlpha(1.0f-fade);
		}
	}

	// レベルによってついているライトの色を変える
	private void lightBar(int i,Course c){
		// Any old lamp is detached first, so repeated calls do not stack lamps on one bar.
		if(barLight[i] != null){
			barLight[i].detachSelf();
			barLight[i] = null;
		}
		// Only courses with a recorded clear gauge at the current level get a lamp: gold needs the
		// exact score 2999997, then silver for all full combos, then a colour per gauge.
		if(!c.clearGauge[levelIndex()].equals("")){
			String light = "";int frame = 1;
			if(c.highScore[levelIndex()] == 2999997){
				light = "course_bar_light_gold.png";
			}else if(c.allFullcombo[levelIndex()]){
				light = "course_bar_light_silver.png";
			}else if(c.clearGauge[levelIndex()].equals("excite")){
				light = "course_bar_light_red.png";
			}else if(c.clearGauge[levelIndex()].equals("normal")){
				light ="course_bar_light_blue.png";
			}else if(c.clearGauge[levelIndex()].equals("enjoy")){
				light = "course_bar_light_white.png";
			}
			barLight[i] = getBaseActivity().getResourceUtil().getAnimatedSprite(light,frame,1);
			barLight[i].setBlendFunction(GL11.GL_SRC_ALPHA,GL11.GL_ONE_MINUS_SRC_ALPHA);
			// frame is 1 here, so the lamp is not animated.
			if(frame >= 2)barLight[i].animate(50, true);
			bar[i].attachChild(barLight[i]);
		}
	}

	// レベルの変更に応じてライトの色を変化させる
	private void changeLight(){
		// Needed after a level change, since lamps depend on levelIndex; setBarAlpha then fades
		// the new lamps to match their bars.
		for(int i = 0 ; i < 5 ; i ++){
			Course c = list.get(getCourseIndexFromTitle(tCourse[i].getText()+""));
			lightBar(i, c);
		}
		setBarAlpha();
	}

	private void turnBar(){
		for(int i = 0 ; i < 5 ; ++ i){
			// Flips each bar vertically through Y scale -1 and back over 0.2 s.
			bar[i].registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f,1.0f,1.0f,1.0f,-1.0f),new ScaleModifier(0.1f,1.0f,1.0f,-1.0f,1.0f)));
		}
	}

	// リストのうちmemorizedCourseと合うものの指標を返す
	private int getIndexOfMemoralizedCourse(){
		// Returns the first course whose name equals the remembered title, or 0 if none does.
		if(memorizedCourse != null){
			int length = list.size();
			for(int i = 0 ; i < length ; i ++){
				if(memorizedCourse.equals(list.get(i).name))return i;
			}
			return 0;
		}
		return 0;
	}
	// リストのサイズを超えた/負のインデックスをリストのサイズ内に直す
	private int getIndexInRange(int i){
		// Wraps by adding or subtracting the list size until the index is in range; e.g. -1 with
		// 18 courses gives 17.
		if(i < 0)i = getIndexInRange(list.size() + i);
		else if(i >= list.size())i = getIndexInRange(i - list.size());
		return i;
	}

	// コース名と対応するインデックスを返す
	// 対応がない場合0を返す
	private int getCourseIndexFromTitle(String title){
		int length = list.size();
		for(int i = 0 ; i < length ;  i++){
			// The first match wins if two courses share a name.
			if(title.equals(list.get(i).name))return i;
		}
		return 0;
	}

	// レベル文字列のインデックス化
	// easyが0,hardが1
	private int levelIndex(){
		// Any level other than easy counts as hard.
		return level.equals("easy") ? 0 : 1;
	}

	private void initOptAlpha(Sprite s , boolean on){
		if(!on)s.setAlpha(0.3f);
	}

	private void appearOptScale(Sprite s,boolean on){
		// On toggles fade to alpha 1.0 and off ones to 0.3, while their height grows from zero
		// over 0.2 s.
		float alpha;if(on)alpha = 1.0f;else alpha = 0.3f;
		s.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0.0f,alpha),new ScaleModifier(0.2f,1.0f,1.0f,0.0f,1.0f)));
	}
	private void disappearOptScale(Sprite s,boolean on){
		float alpha;if(on)alpha = 1.0f;else alpha = 0.3f;
		// Reverse of appearOptScale: fades from the state's alpha to 0 and flattens the height
		// back to zero.
		s.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, alpha,0.0f),new ScaleModifier(0.2f,1.0f,1.0f,1.0f,0.0f)));
	}

	/**
	 * Saves the level, then refreshes the panel text, replays the gadget opening, recolours the
	 * lamps and flips the bars.
	 */
	private void changeLevel(String newLevel){
		sClick.play();
		SharedPreferences.Editor e = pref_course.edit();
		e.putString("memorized_level", newLevel);
		e.commit();
		showCourseContent(nowCourse);
		openGadget();
		changeLight();
		turnBar();
	}
	/**
	 * The gauge does not change what the panel shows, so this only saves it and plays the wince
	 * feedback.
	 */
	private void changeGauge(String newGauge){
		sClick.play();
		SharedPreferences.Editor e = pref_course.edit();
		e.putString("memorized_gauge", newGauge);
		e.commit();
		winceGadget();
		winceTargetBar();
	}
}
