/*
 * Runs the song selection screen: it reads song headers and saved best results, shows five title
 * slots that scroll and wrap around a centre line, plays a preview of the centred song, and hands
 * off to the play scene or back to the top scene. init builds every sprite and text, fills the
 * song list through initList and addSongList, restores the last selection and hooks touch input
 * after one second. Touch input runs in one of three modes chosen by the opt and man flags: list
 * browsing, the option panel, or the manual overlay. onManagedUpdate does the per-frame work of
 * arrow scrolling, refreshing the info bars when the centred song changes, fading the preview in,
 * cycling a level colour and saving the selection. The scroll code and displayText share the
 * TextData positions, which displayText turns into each title's scale, alpha and screen place.
 */
package jp.gartania.pokerizu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLES20;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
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
import org.andengine.util.modifier.ease.EaseCircularIn;
import org.andengine.util.modifier.ease.EaseCircularOut;

/**
 * Scene that is also its own touch listener; setTouch registers it only after init's one-second
 * timer, so taps made before then reach no handler here.
 */
public class SongSelectScene extends KeyListenScene implements IOnSceneTouchListener {

	/**
	 * Store named "song": per-title best scores and full-combo flags read by addSongList, plus the
	 * list group number under "slt".
	 */
	private SharedPreferences pref;
	/**
	 * Store named "select": the level flag and centred title, written every frame by
	 * onManagedUpdate and read back by init.
	 */
	private SharedPreferences selectPref;
	/**
	 * Points at the "option" store, except for a short stretch in init where it is reused for the
	 * "language" store.
	 */
	private SharedPreferences optionPref;
	private SharedPreferences offsetPref;
	/**
	 * Editor of the "option" store; every option toggle, the speed and the manual flag are
	 * committed through it.
	 */
	private SharedPreferences.Editor writer;
	/**
	 * Editor of the "offsets" store, which keeps one integer per song title.
	 */
	private SharedPreferences.Editor offsetWriter;

	boolean tmp = false;

	/**
	 * Five title texts in the Latin font; text2 holds the same titles in the Japanese font, and
	 * displayText moves whichever of each pair is not needed off to x 1000.
	 */
	Text[] text;
	Text[] text2;
	/**
	 * State of one title slot: vY is a virtual position kept between 50 and 550 with the centre at
	 * 300, and displayText maps it to the real place and size of the matching text.
	 */
	private class TextData {
		int vY;			// ベースとなる縦座標
		int songNum; 	// 対応する楽曲番号
		int now;		// 現在どの位置にあるテンプレートのテキストが対応しているか
		float scale;	// 最後の描画時のスケール

		public TextData(int vY,int songNum,int now,float scale){
			this.vY = vY;
			this.songNum = songNum;
			this.now = now;
			this.scale = scale;
		}
	}
	/**
	 * Indexed like text and text2, so slot i always drives text[i] and text2[i]; only songNum and
	 * vY change as the list scrolls.
	 */
	TextData tdata[];
	/**
	 * Drag anchor: py holds each slot's vY at finger-down and ty the finger's y, so each move sets
	 * vY to py minus the finger travel. These are static, so every instance shares them.
	 */
	private static int[] py = new int[5];
	/**
	 * True between a list finger-down and the matching finger-up; while it is set the play and top
	 * buttons do not react.
	 */
	private static boolean fon;
	private static float ty;

	/**
	 * Index of the slot whose song the info bars show; when that slot leaves the 250..350 band,
	 * barAppear is cleared so onManagedUpdate picks the slot now in the band.
	 */
	private static int barNum;
	/**
	 * Arrow-scroll direction: -1 while the up arrow is held, 1 for the down arrow, 0 otherwise;
	 * onManagedUpdate moves every slot by scroll*20 each frame.
	 */
	int scroll;
	/**
	 * False means the info bars are stale and must be rebuilt from the slot now in the centre
	 * band.
	 */
	boolean barAppear;
	Sprite upArrow;
	Sprite downArrow;

	Sprite artistBar;
	Text tArtist;
	Sprite maxScoreBar;
	Text tScoreString;
	Text tScore;
	Text tRank;
	Text tRankText;

	/**
	 * Award marks; they are hidden by zero x scale plus a y of 1000, and shown by displayInfo or
	 * the level switch.
	 */
	Sprite markGold;
	Sprite markSilver;
	Sprite markBronze;

	Sprite playButton;
	Sprite topButton;

	Text tEasy;
	Text tHard;

	Sprite iconEasy;
	Sprite iconHard;
	/**
	 * Selected level, true for easy; it picks which best score and full-combo flag are shown and
	 * is passed to PlayScene.
	 */
	boolean easy;
	/**
	 * Read from the "language" store; it picks the English images for the overlay and option panel
	 * and the toast text.
	 */
	boolean english;
	boolean notetype2;

	Sprite arrowChange;
	Sprite manualButton;
	Sprite manualBack;
	/**
	 * True while the manual overlay is shown; saved under "man" in the option store and read as
	 * true when nothing is saved, so the overlay opens with the scene until it is closed.
	 */
	boolean man;


	Sound sClick;
	Sound sChange;
	Sound sPlay;
	Sound sPon;

	/*楽曲リスト読み込み用*/
	HashMap<Integer, SongData> songList;
	/**
	 * Next key for songList, so songList keys run 0..addNum-1; also the length of musics.
	 */
	int addNum;
	int listSize;
	/**
	 * Which group of score files initList reads, 0 to 4; any other value leaves the list empty.
	 */
	int songlisttype;

	/*option*/
	boolean opt;
	Sprite optBtn;
	Sprite optBack;
	Sprite optVib;
	Sprite optRev;
	Sprite optSou;
	Sprite optStop;
	Sprite optSelect;
	Sprite optRotation;
	Sprite optNoFlick;
	Sprite optNoteType2;
	Sprite optSpeed;

	Sprite offsetArrowLeft;
	Sprite offsetArrowRight;
	Text tSpeed;
	Text tOffset;
	Text tOffsetTitle;
	/**
	 * Offset of the centred song as stored in the "offsets" store; it is shown divided by 1000 and
	 * changed in steps of 5.
	 */
	int offsetNum;

	/**
	 * Mirrors of the option store; each toggle flips its field, dims or lights its sprite and
	 * commits the new value.
	 */
	boolean vib;
	boolean rev;
	boolean sou;
	boolean stop;
	/**
	 * Saved preview setting; selecton keeps the value the scene was built with, so changing this
	 * only takes effect the next time the scene is built.
	 */
	boolean select;
	boolean rotation;
	boolean noflick;
	/**
	 * Chosen speed, 1 to 7, with 4 when nothing is saved.
	 */
	int speed;

	/**
	 * Track now playing: thinking.ogg when previews are off, otherwise the centred song's entry
	 * taken from musics by demoPlay.
	 */
	Music mThinking;
	Music[] musics;

	boolean selecton;
	/**
	 * Set once play or top is pressed; it stops list input and the preview fade, and keeps
	 * onResume from restarting the music.
	 */
	boolean selectFinished;

	/**
	 * Frame counter for the colour cycle of the hard level text; 0 means the cycle is stopped.
	 */
	int pika;

	/**
	 * The whole scene, including sound and music loading, is built inside the constructor.
	 */
	public SongSelectScene(MultiSceneActivity activity) {
		super(activity);
		init();
	}

	/**
	 * Rebuilds songList from the group chosen by songlisttype. Each group's files are read only
	 * when its numbered resource reports mounted, so the list size depends on what is installed.
	 * pref must already be set, since addSongList reads best results from it.
	 */
	@SuppressLint("UseSparseArrays")
	private void initList() {
		songList = new HashMap<Integer, SongData>();

		/*initialize*/
		addNum = 0;

		getBaseActivity().getSharedPreferences("data", Context.MODE_PRIVATE);

		// Group 0 reads three files with no mount check; the rest of the group needs resource 1.
		if (songlisttype == 0){
			addSongList("score_kronos.txt");
			addSongList("score_star.txt");
			addSongList("score_trip.txt");
			if(getBaseActivity().getResourceUtil().isMounted(1)){
				addSongList("score_neocrisis.txt");
				addSongList("score_silver.txt");
				addSongList("score_babylon.txt");
				addSongList("score_glacial.txt");
				addSongList("score_valedict.txt");
				addSongList("score_lapis.txt");
				addSongList("score_pureruby.txt");
				addSongList("score_lamion.txt");
				addSongList("score_cosmos.txt");
				addSongList("score_dreamglider.txt");
				addSongList("score_strategy.txt");
				addSongList("score_vallista.txt");
				addSongList("score_superkuma.txt");
				addSongList("score_campanula.txt");
				addSongList("score_akasagarbha.txt");
				addSongList("score_marionette.txt");
				addSongList("score_infinity.txt");
			}
		}
		else if (songlisttype == 1){
			if(getBaseActivity().getResourceUtil().isMounted(2)){
				addSongList("score_reprayer.txt");
				addSongList("score_harbor.txt");
				addSongList("score_albatross.txt");
				addSongList("score_7colors.txt");
				addSongList("score_poppin.txt");
				addSongList("score_jack.txt");
				addSongList("score_doco.txt");
				addSongList("score_calamity.txt");
			}
			if(getBaseActivity().getResourceUtil().isMounted(3)){
				addSongList("score_elegante.txt");
				addSongList("score_electricity.txt");
				addSongList("score_end.txt");
				addSongList("score_ocean.txt");
				addSongList("score_aeventyr.txt");

				addSongList("score_mugen.txt");
				addSongList("score_kreuz.txt");
				addSongList("score_eris.txt");
			}
		}
		else if (songlisttype == 2){
			if(getBaseActivity().getResourceUtil().isMounted(4)){
				addSongList("score_thefive.txt");
				addSongList("score_julian.txt");
				addSongList("score_matador.txt");
				addSongList("score_luvin.txt");
				addSongList("score_r176.txt");
				addSongList("score_conflict.txt");
			}
			if(getBaseActivity().getResourceUtil().isMounted(5)){
				addSongList("score_altersist.txt");
				addSongList("score_cleopatra.txt");
				addSongList("score_papyrus.txt");
				addSongList("score_caelumize.txt");
				addSongList("score_destiny.txt");
				addSongList("score_haelequin.txt");
				addSongList("score_air.txt");
				addSongList("score_mirage.txt");
				addSongList("score_ascension.txt");
				addSongList("score_evoltex.txt");
			}
		}
		else if (songlisttype == 3){
			if(getBaseActivity().getResourceUtil().isMounted(6)){
				addSongList("score_fujinraijin.txt");
				addSongList("score_strawberry.txt");
				addSongList("score_holy.txt");
				addSongList("score_eternal.txt");
				addSongList("score_sakurafubuki.txt");
				addSongList("score_icecold.txt");
				addSongList("score_otogelove.txt");
				addSongList("score_dreamin.txt");
			}
			if(getBaseActivity().getResourceUtil().isMounted(7)){
				addSongList("score_aqua.txt");
				addSongList("score_arty.txt");
				addSongList("score_mael.txt");
				addSongList("score_ligleter.txt");
				addSongList("score_esky.txt");
				addSongList("score_natsugeshiki.txt");
				addSongList("score_flarebirds.txt");
				addSongList("score_findout.txt");
			}
		}
		else if (songlisttype == 4){
			if(getBaseActivity().getResourceUtil().isMounted(8)){
				addSongList("score_funny.txt");
				addSongList("score_adamantite.txt");
				addSongList("score_precious.txt");
				addSongList("score_ikaros.txt");
				addSongList("score_alice.txt");
				addSongList("score_ciel.txt");
				addSongList("score_tsukuyomi.txt");
				addSongList("score_claiomh.txt");
				addSongList("score_chronomia.txt");
				addSongList("score_exa.txt");
			}
		}

		// listSize is the range that wrapSongIndex and stringMatch work over.
		listSize = songList.size();
	}
	// add list to memory
	private void addSongList(String scoreFile) {
		// Defaults kept for any header the file lacks: empty strings and 0.
		String title = "";
		int easy = 0;
		int hard = 0;
		String composer = "";
		String music = "";
		int demo = 0;

		try {
			/* 楽曲fumen読み込み */
			InputStream is = getBaseActivity().getAssets().open("score/" + scoreFile);

			//ファイルの読み込み
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String s;
			// 各パラメータの読み込み
			// 各パラメータ文字列の頭に"#"が付く
			while((s = br.readLine()) != null) {
				// Each header line is "#KEY" followed by one separator character, which the
				// substring skips. A key with nothing after it makes substring throw. That, a
				// missing file and a non-numeric value are all caught. Fields read before the error
				// are kept, and the song is added unless its title was not read.
				if(s.length() >= 6 && s.substring(0, 6).equals("#TITLE")) {		// タイトル
					title = s.substring(7, s.length());
				} else if(s.length() >= 7 && s.substring(0, 7).equals("#ARTIST")) {	// 作曲者
					composer = s.substring(8, s.length());
				} else if(s.length() >= 5 && s.substring(0, 5).equals("#FILE")) {
					music = s.substring(6, s.length());
				} else if(s.length() >= 5 && s.substring(0, 5).equals("#DEMO")){
					demo = Integer.parseInt(s.substring(6, s.length()));
				} else if(s.length() >= 5 && s.substring(0, 5).equals("#EASY")){
					easy = Integer.parseInt(s.substring(6, s.length()));
				} else if(s.length() >= 5 && s.substring(0, 5).equals("#HARD")){
					hard = Integer.parseInt(s.substring(6, s.length()));
				}
			}
			br.close();
			is.close();
		} catch(Exception e) {
			if(title.equals("")) return;
		}

		// 最大スコア情報をセーブデータから読み取る
		int easyScore = pref.getInt(title+"easy", 0);
		int hardScore = pref.getInt(title+"hard", 0);
		boolean efc = pref.getBoolean(title+"efc", false);
		boolean hfc = pref.getBoolean(title+"hfc", false);

		// add data to songList
		songList.put(addNum, new SongData(title, scoreFile, easy, hard, composer, music,demo, easyScore, hardScore, efc, hfc));
		// Every call adds an entry, except a failed read that got no title, so keys stay
		// 0..addNum-1 in call order and listSize equals addNum.
		addNum++;				// Count up

	}

	public void init() {

		// The stores are opened first because initList and the option set-up further down read
		// from them.
		pref = getBaseActivity().getSharedPreferences("song", Context.MODE_PRIVATE);
		selectPref = getBaseActivity().getSharedPreferences("select", Context.MODE_PRIVATE);
		optionPref = getBaseActivity().getSharedPreferences("option", Context.MODE_PRIVATE);
		writer = optionPref.edit();
		offsetPref = getBaseActivity().getSharedPreferences("offsets", Context.MODE_PRIVATE);
		offsetWriter = offsetPref.edit();
		songlisttype = pref.getInt("slt", 0);

		//背景パラレル
		AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground(0, 0, 0, 5);
		Sprite kemuri1 = getBaseActivity().getResourceUtil().getSprite("background_songselect_parrarel1.png");
		// Source-alpha additive blending at half alpha, so each smoke layer brightens what lies
		// behind it.
		kemuri1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		kemuri1.setAlpha(0.5f);
		Sprite kemuri2 = getBaseActivity().getResourceUtil().getSprite("background_songselect_parrarel2.png");
		kemuri2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		kemuri2.setAlpha(0.5f);
		Sprite kemuri3 = getBaseActivity().getResourceUtil().getSprite("background_songselect_parrarel3.png");
		kemuri3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		kemuri3.setAlpha(0.5f);
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(0.0f, getBaseActivity().getResourceUtil().getSprite("background_dark.png")));
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(20.0f, kemuri1));
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(15.0f, kemuri2));
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(10.0f, kemuri3));
		this.setBackground(autoParallaxBackground);

		//上下矢印
		upArrow = getBaseActivity().getResourceUtil().getSprite("background_songselect_arrow.png");
		// Both arrows pulse between scale 0.8 and 0.6 forever; the down arrow is the same image
		// turned 180 degrees about its centre.
		upArrow.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
		upArrow.setPosition(900 - upArrow.getWidth() / 2, 160 - upArrow.getHeight() / 2);
		upArrow.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
			new ScaleModifier(0.4f, 0.8f, 0.6f, EaseCircularIn.getInstance()),
			new ScaleModifier(0.4f, 0.6f, 0.8f, EaseCircularOut.getInstance())
			)));
		this.attachChild(upArrow);
		downArrow = getBaseActivity().getResourceUtil().getSprite("background_songselect_arrow.png");
		downArrow.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
		downArrow.setRotationCenter(downArrow.getWidth() / 2, downArrow.getHeight() / 2);
		downArrow.setRotation(180);
		// Uses upArrow's size; both arrows come from the same image, so the sizes match.
		downArrow.setPosition(900 - upArrow.getWidth() / 2, 440 - upArrow.getHeight() / 2);
		downArrow.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
			new ScaleModifier(0.4f, 0.8f, 0.6f, EaseCircularIn.getInstance()),
			new ScaleModifier(0.4f, 0.6f, 0.8f, EaseCircularOut.getInstance())
			)));
		this.attachChild(downArrow);

		Sprite centerLight = getBaseActivity().getResourceUtil().getSprite("background_songselect_centerlight.png");
		centerLight.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
		centerLight.setPosition(500-centerLight.getWidth() / 2, 300 - centerLight.getHeight() / 2);
		centerLight.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(0.4f, 1.2f, 1.0f, EaseCircularIn.getInstance()),
				new ScaleModifier(0.4f, 1.0f, 1.2f, EaseCircularOut.getInstance()))));
		this.attachChild(centerLight);

		// Sprite bar
		artistBar = getBaseActivity().getResourceUtil().getSprite("background_songselect_bar.png");
		artistBar.setPosition(-50, 20);
		artistBar.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE);
		artistBar.setAlpha(.6f);
		this.attachChild(artistBar);

		// これはscoreが入るバー
		maxScoreBar = getBaseActivity().getResourceUtil().getSprite("background_songselect_bar2.png");
		maxScoreBar.setPosition(-40, 100);
		maxScoreBar.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE);
		maxScoreBar.setAlpha(.6f);
		this.attachChild(maxScoreBar);

		/*play button*/
		playButton = getBaseActivity().getResourceUtil().getSprite("background_songselect_play.png");
		playButton.setPosition(0, 450);
		playButton.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		this.attachChild(playButton);

		/*top button*/
		topButton = getBaseActivity().getResourceUtil().getSprite("button_top.png");
		topButton.setPosition(820, 520);
		topButton.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		this.attachChild(topButton);


		/*mark*/
		markGold = getBaseActivity().getResourceUtil().getSprite("mark_gold.png");
		markGold.setPosition(750 - markGold.getWidth() / 2,645-130);
		markGold.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		// Marks start with zero width so nothing shows before displayInfo decides which are
		// earned.
		this.markGold.setScaleX(0);
		this.attachChild(markGold);
		markSilver = getBaseActivity().getResourceUtil().getSprite("mark_silver.png");
		markSilver.setPosition(650 - markSilver.getWidth() / 2,645-130);
		markSilver.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		this.markSilver.setScaleX(0);
		this.attachChild(markSilver);
		markBronze = getBaseActivity().getResourceUtil().getSprite("mark_bronze.png");
		markBronze.setPosition(550 - markGold.getWidth() / 2,645-130);
		markBronze.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		this.markBronze.setScaleX(0);
		this.attachChild(markBronze);


		// Starts true so onManagedUpdate does not refresh the info before displayInfo below has
		// run.
		barAppear = true;		/*text appear flag*/

		/*楽曲リスト初期化*/
		initList();
		// 描画ボタンにテキストを登録するためのFont読み込み。
		// フォントロード用にテクスチャ作成（read path.）
		ITexture fontTexture = new BitmapTextureAtlas(getBaseActivity().getTextureManager(),
				512,512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Each font gets its own 512x512 atlas and is loaded before any Text uses it; the asset
		// base path is set again before every creation.
		FontFactory.setAssetBasePath("font/");
		Font myfont = FontFactory.createFromAsset(getBaseActivity().getFontManager(),fontTexture,
				getBaseActivity().getAssets(), "BOOKOSB.TTF", 70, true, Color.WHITE);
		myfont.load();

		// 日本語用font
		ITexture fontTexture2 = new BitmapTextureAtlas(getBaseActivity().getTextureManager(),
				512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		FontFactory.setAssetBasePath("font/");
		Font font2 = FontFactory.createFromAsset(getBaseActivity().getFontManager(), fontTexture2,
				getBaseActivity().getAssets(), "mplus-1p-heavy.ttf", 70, true,
				Color.WHITE);
		font2.load();

		/* 曲名表示用テキスト */
		this.text = new Text[5];
		this.text2 = new Text[5];
		VertexBufferObjectManager vbo = getBaseActivity().getVertexBufferObjectManager();
		for(int i = 0; i < 5; i++) {
			// The long sample string sets how many characters this Text can hold later, so titles
			// must not be longer; setText("0") then clears it until displayText fills in the real
			// title.
			text[i] = new Text(-100, -100, myfont,
				"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ !*\'",
				new TextOptions(HorizontalAlign.CENTER), vbo);
			text[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			text[i].setText("0");
			this.attachChild(text[i]);

			// Same as text, but its sample string sets the capacity for the Japanese titles.
			text2[i] = new Text(-100, -100, font2,
				"夢、幻。ドリームグライダー桜火爛漫クレオパトラ風仁雷仁オトゲラヴ！夏景色乃夢幻劇メイルシュトロームAlice in Misanthrope -厭世アリス-",
				new TextOptions(HorizontalAlign.CENTER), vbo);
			text2[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			text2[i].setText("0");
			this.attachChild(text2[i]);

		}

		int selectedSong = 0;
		// Restores the last selected song by title from "select", defaulting to song 0. selectedSong
		// stays 0 if the saved title is no longer in the list.
		for(int i = 0; i < listSize ; i++){
			if(selectPref.getString("name", songList.get(0).name).equals(songList.get(i).name)){
				selectedSong = i;
				break;
			}
		}
		tdata = new TextData[5];
		// Slot 0 starts at the center (300) with the last selected song. Slots 1 and 2 sit below
		// it at 400 and 500, and slots 3 and 4 above it at 100 and 200. Going down the screen the
		// slot indices run 3,4,0,1,2, and every slot moves by the same amount. So the slot above
		// slot i is wrapTextIndex(i-1) and the slot below is wrapTextIndex(i+1).
		tdata[0] = new TextData(300, wrapSongIndex(selectedSong),2,1);
		tdata[1] = new TextData(400, wrapSongIndex(selectedSong+1),3,1);
		tdata[2] = new TextData(500, wrapSongIndex(selectedSong+2),4,1);
		tdata[3] = new TextData(100, wrapSongIndex(selectedSong-2),0,1);
		tdata[4] = new TextData(200, wrapSongIndex(selectedSong-1),1,1);


		// Each slot gets its title and first scale, alpha and place; the slot at vY 300 comes out
		// at scale 1 and alpha 1.
		for(int i = 0; i < 5; i++){
			text[i].setText(""+songList.get(tdata[i].songNum).name);
			displayText(i);
		}

		ITexture fontTextureInfo =new BitmapTextureAtlas(getBaseActivity().getTextureManager(),
				512,512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		FontFactory.setAssetBasePath("font/");
		Font infoFont = FontFactory.createFromAsset(getBaseActivity().getFontManager(),fontTextureInfo,
				getBaseActivity().getAssets(), "BOOKOSB.TTF", 30, true, Color.WHITE);
		infoFont.load();


		// Child of artistBar, so it moves with the bar when the bar slides in.
		tArtist = new Text(-100, -100, infoFont, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ !*\'", vbo);
		artistBar.attachChild(tArtist);
		tArtist.setPosition(80, 35);


		ITexture fontTextureInfo2 =new BitmapTextureAtlas(getBaseActivity().getTextureManager(),
				512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		FontFactory.setAssetBasePath("font/");
		Font infoFont2 = FontFactory.createFromAsset(getBaseActivity().getFontManager(),fontTextureInfo2,
				getBaseActivity().getAssets(), "BOOKOSB.TTF", 45, true, Color.WHITE);
		infoFont2.load();


		// The ten-space string only sets capacity; the label is then set to "score".
		tScoreString = new Text(-100, -100, infoFont, "          ", vbo);
		this.maxScoreBar.attachChild(tScoreString);
		tScoreString.setText("score");
		tScoreString.setScale(1.1f);
		tScoreString.setPosition(75, maxScoreBar.getHeight() / 2 - tScoreString.getHeight() / 2);

		tScore = new Text(-100, -100, infoFont2, "0123456789", vbo);
		this.maxScoreBar.attachChild(tScore);
		tScore.setPosition(tScoreString.getWidth() + 20 + 80,maxScoreBar.getHeight() / 2 - tScore.getHeight() / 2);

		tRank = new Text(-100, -100, infoFont2, "SABC", vbo);
		this.attachChild(tRank);
		tRank.setPosition(410, 545 - tRank.getHeight() / 2);

		tRankText = new Text(-100, -100, infoFont2, "rank", vbo);
		this.attachChild(tRankText);
		tRankText.setScale(0.8f);
		tRankText.setPosition(430 - tRankText.getWidth() / 2, 480);

		// Level defaults to easy when nothing is saved.
		easy = selectPref.getBoolean("level", true);

		iconEasy = getBaseActivity().getResourceUtil().getSprite("level_easy.png");
		this.attachChild(iconEasy);
		tEasy = new Text(-100, -100, infoFont2, "0123456789", vbo);
		iconEasy.attachChild(tEasy);
		tEasy.setPosition(100, 12);
		tEasy.setColor(0.6f, 1f, 1f);
		iconHard = getBaseActivity().getResourceUtil().getSprite("level_hard.png");
		this.attachChild(iconHard);
		tHard = new Text(-100, -100, infoFont2, "0123456789", vbo);
		iconHard.attachChild(tHard);
		tHard.setPosition(100, 12);
		tHard.setColor(1f, 0.81f, 1f);


		arrowChange = getBaseActivity().getResourceUtil().getSprite("arrow_chage.png");
		arrowChange.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		arrowChange.setPosition(260, 353 - arrowChange.getHeight()/2);
		arrowChange.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(0.4f, 1.2f, 1.0f, EaseCircularIn.getInstance()),
				new ScaleModifier(0.4f, 1.0f, 1.2f, EaseCircularOut.getInstance()))));
		this.attachChild(arrowChange);

		manualButton = getBaseActivity().getResourceUtil().getSprite("manual_songselect.png");
		manualButton.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		manualButton.setPosition(800, 57-manualButton.getHeight()/2);
		manualButton.setZIndex(9);
		this.attachChild(manualButton);
		optionPref = getBaseActivity().getSharedPreferences("language",Context.MODE_PRIVATE);
		english = optionPref.getBoolean("english", false);
		// The overlay and the option panel each have an English image chosen by this flag.
		if(!english)	manualBack = getBaseActivity().getResourceUtil().getSprite("manual_songselect_back.png");
		else			manualBack = getBaseActivity().getResourceUtil().getSprite("manual_songselect_back_e.png");
		manualBack.setZIndex(8);
		// optionPref was pointed at "language" just above. It must be back on "option" before the
		// option flags below are read. writer was made from the earlier "option" handle and is
		// unaffected.
		optionPref = getBaseActivity().getSharedPreferences("option",Context.MODE_PRIVATE);
		man = optionPref.getBoolean("man", true);
		// The overlay is visible at once when the saved flag is set; otherwise it stays
		// transparent until the manual button is pressed.
		if(man)			manualBack.setAlpha(1);
		else			manualBack.setAlpha(0);
		this.attachChild(manualBack);


		Sprite frontIcon,backIcon;
		// The selected level's icon sits in front at full size; the other sits 10 right and 100
		// lower at 0.8 scale, the two places the level switch animates between.
		if(easy){
			frontIcon=iconEasy;backIcon=iconHard;
		}else{
			frontIcon=iconHard;backIcon=iconEasy;
		}
		frontIcon.setPosition(40, 303-iconEasy.getHeight()/2);
		backIcon.setPosition(50, 403-iconHard.getHeight()/2);
		backIcon.setScale(0.8f);

		pika = 0;


		// Fills the info bars for the restored song; easy and all info texts must already exist.
		displayInfo(selectedSong);


		// Z order: manual button 9, manual overlay 8, option button 7, option panel 6;
		// sortChildren below applies it. While the panel is open the manual button drops to 3 so
		// the panel covers it.
		optBtn = getBaseActivity().getResourceUtil().getSprite("option_button.png");
		optBtn.setPosition(910, 20);
		optBtn.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		this.attachChild(optBtn);
		optBtn.setZIndex(7);
		if(!english)	optBack = getBaseActivity().getResourceUtil().getSprite("option_back.png");
		else					optBack = getBaseActivity().getResourceUtil().getSprite("option_back_e.png");
		this.attachChild(optBack);
		optBack.setZIndex(6);


		optVib = getBaseActivity().getResourceUtil().getSprite("option_vibrate.png");
		optVib.setPosition(275, 90);
		// Option sprites are children of optBack and start flattened to zero height; opening the
		// panel grows them to full height.
		optVib.setScaleY(0);
		optBack.attachChild(optVib);

		optRev = getBaseActivity().getResourceUtil().getSprite("option_reverse.png");
		optRev.setPosition(65, 450);
		optRev.setScaleY(0);
		optBack.attachChild(optRev);

		optSou = getBaseActivity().getResourceUtil().getSprite("option_sound.png");
		optSou.setPosition(65, 90);
		optSou.setScaleY(0);
		optBack.attachChild(optSou);

		optStop = getBaseActivity().getResourceUtil().getSprite("option_stop.png");
		optStop.setPosition(275, 450);
		optStop.setScaleY(0);
		optBack.attachChild(optStop);

		optSelect = getBaseActivity().getResourceUtil().getSprite("option_selectingsound.png");
		optSelect.setPosition(275,270);
		optSelect.setScaleY(0);
		optBack.attachChild(optSelect);

		optRotation = getBaseActivity().getResourceUtil().getSprite("option_screenorientation.png");
		optRotation.setPosition(65, 270);
		optRotation.setScaleY(0);
		optBack.attachChild(optRotation);

		optNoFlick = getBaseActivity().getResourceUtil().getSprite("option_noflick.png");
		optNoFlick.setPosition(485, 90);
		optNoFlick.setScaleY(0);
		optBack.attachChild(optNoFlick);

		optNoteType2 = getBaseActivity().getResourceUtil().getSprite("option_notetype2.png");
		optNoteType2.setPosition(485, 270);
		optNoteType2.setScaleY(0);
		optBack.attachChild(optNoteType2);

		optSpeed = getBaseActivity().getResourceUtil().getSprite("option_speed.png");
		optSpeed.setPosition(805-optSpeed.getWidth()/2, 475-optSpeed.getHeight()/2);
		optSpeed.setScaleY(0);
		optBack.attachChild(optSpeed);


		/*speed*/
		tSpeed = new Text(-100, -100, infoFont2, "   ", new TextOptions(HorizontalAlign.CENTER), vbo);
		// The three-space string sets capacity for the speed digit; the text starts transparent
		// like the rest of the panel.
		tSpeed.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		tSpeed.setAlpha(0f);
		optBack.attachChild(tSpeed);

		/*offset*/
		offsetArrowLeft = getBaseActivity().getResourceUtil().getSprite("background_setting_arrow.png");
		// The offset arrows are half-size copies of one image, the right one turned 180 degrees,
		// placed at x 675 and 945 on either side of the value at 805.
		offsetArrowLeft.setScaleCenter(offsetArrowLeft.getWidth()/2, offsetArrowLeft.getHeight()/2);
		offsetArrowLeft.setScale(0.5f);
		offsetArrowLeft.setPosition(675-offsetArrowLeft.getWidth()/2, 300 - offsetArrowLeft.getHeight()/2);
		offsetArrowLeft.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		offsetArrowLeft.setAlpha(0);
		optBack.attachChild(offsetArrowLeft);
		offsetArrowRight = getBaseActivity().getResourceUtil().getSprite("background_setting_arrow.png");
		offsetArrowRight.setRotationCenter(offsetArrowRight.getWidth()/2, offsetArrowRight.getHeight()/2);
		offsetArrowRight.setRotation(180);
		offsetArrowRight.setScaleCenter(offsetArrowRight.getWidth()/2, offsetArrowRight.getHeight()/2);
		offsetArrowRight.setScale(0.5f);
		offsetArrowRight.setPosition(945-offsetArrowRight.getWidth()/2, 300 - offsetArrowRight.getHeight()/2);
		offsetArrowRight.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		offsetArrowRight.setAlpha(0);
		optBack.attachChild(offsetArrowRight);

		tOffset = new Text(-100, -100, infoFont2, "             ", new TextOptions(HorizontalAlign.CENTER), vbo);
		tOffset.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		tOffset.setAlpha(0f);
		optBack.attachChild(tOffset);

		tOffsetTitle = new Text(-100, -100, infoFont2, "                                      ", new TextOptions(HorizontalAlign.CENTER), vbo);
		tOffsetTitle.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		tOffsetTitle.setAlpha(0f);
		tOffsetTitle.setScale(0.7f);
		optBack.attachChild(tOffsetTitle);

		/*initialize option*/
		vib = optionPref.getBoolean("vibrate", false);
		rev = optionPref.getBoolean("reverse", false);
		sou = optionPref.getBoolean("sound", false);
		stop = optionPref.getBoolean("stop", false);
		select = optionPref.getBoolean("select", true);
		rotation = optionPref.getBoolean("rotation", true);
		noflick = optionPref.getBoolean("noflick", false);
		notetype2 = optionPref.getBoolean("notetype2", false);
		speed = optionPref.getInt("speed",4);
		// Options that are off are drawn at 0.3 alpha, the same dim level the open and close
		// animations use.
		if(!vib)		optVib.setAlpha(0.3f);
		if(!rev)		optRev.setAlpha(0.3f);
		if(!sou)		optSou.setAlpha(0.3f);
		if(!stop)		optStop.setAlpha(0.3f);
		if(!rotation)	optRotation.setAlpha(0.3f);
		if(!noflick)	optNoFlick.setAlpha(0.3f);
		if(!notetype2)	optNoteType2.setAlpha(0.3f);
		if(!select){
			optSelect.setAlpha(0.3f);
			selecton = false;
		}else{
			selecton = true;
		}
		// The x of (speed-1)*50 + 655 - width/2 centres the marker on column speed; for the
		// default 4 that centre is 805, where tSpeed is placed.
		optSpeed.setX((speed - 1)*50 + (655 - optSpeed.getWidth()/2));
		tSpeed.setText(""+speed);
		tSpeed.setPosition(805-tSpeed.getWidth()/2, 545-tSpeed.getHeight()/2);

		String title = songList.get(selectedSong).name;
		// Offset saved for the restored song's title, 0 when none is saved.
		offsetNum = offsetPref.getInt(title,0);
		String sign = "";
		if(offsetNum>=0)sign = "+";
		// A plus sign is added only for zero and up, since a negative double already prints its
		// minus; e.g. 20 shows as +0.02 and -15 as -0.015.
		tOffset.setText(sign+offsetNum/1000.0);
		tOffset.setPosition(805-tOffset.getWidth()/2, 300 - tOffset.getHeight()/2);
		tOffsetTitle.setText(title);
		// A title whose first character takes more than one byte in the default charset, such as a
		// Japanese one, is shrunk to 0.85 of the base 0.7 scale.
		if(("" + tOffsetTitle.getText().charAt(0)).getBytes().length>1)				tOffsetTitle.setScale(0.85f*0.7f);
		else																		tOffsetTitle.setScale(0.7f);
		tOffsetTitle.setPosition(805-tOffsetTitle.getWidth()/2, 240 - tOffsetTitle.getHeight()/2);

		optBack.setAlpha(0f);



		// Applies the z indexes set above.
		this.sortChildren();
		// Must run after initList and after selecton is set, since with previews on it loads one
		// track per song.
		this.prepareSoundAndMusic();


		// With previews off the single thinking track plays; with them on, demoPlay starts the
		// restored song.
		if(!selecton && mThinking != null)	mThinking.play();
		else if(selecton) demoPlay(selectedSong);
		selectFinished = false;
		opt = false;


		scroll = 0;

		// 1秒後にタッチの受付を開始する
		registerUpdateHandler(new TimerHandler(1f, new ITimerCallback(){
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				setTouch();
			}
		}));

	}

	// 楽曲番号をリストの範囲に折り返す
	private int wrapSongIndex(int index) {
		// Adds or subtracts listSize until the index lands in 0..listSize-1; e.g. with 3 songs, -2
		// gives 1 and 4 gives 1. listSize must be above 0.
		if (index < 0) {
			return wrapSongIndex(listSize + index);
		} else if (index >= listSize) {
			return wrapSongIndex(index - listSize);
		} else {
			return index;
		}
	}
	// テキスト番号(0～4)を折り返す
	private int wrapTextIndex(int index) {
		// Adjusts by 5 only once, so it handles -5..9; callers pass i-1 or i+1 with i in 0..4,
		// giving -1..5.
		if (index < 0) {
			return index + 5;
		} else if (index >= 5) {
			return index - 5;
		} else {
			return index;
		}
	}


	private void setTouch(){
		this.setOnSceneTouchListener(this);
	}


	public void prepareSoundAndMusic() {
		try{
			// The effects load first, all inside the outer try; an IOException from any of them
			// skips all music loading below.
			sClick=SoundFactory.createSoundFromAsset(this.getBaseActivity().getEngine().getSoundManager(), this.getBaseActivity(), "arrowButton.ogg");
			sPon = SoundFactory.createSoundFromAsset(this.getBaseActivity().getEngine().getSoundManager(), this.getBaseActivity(), "pon.ogg");
			sPlay=SoundFactory.createSoundFromAsset(this.getBaseActivity().getEngine().getSoundManager(), this.getBaseActivity(), "playButton.ogg");
			sChange=SoundFactory.createSoundFromAsset(this.getBaseActivity().getEngine().getSoundManager(), this.getBaseActivity(), "chage.ogg");


			// With demos on, every song's music is loaded up front, indexed like songList. Each
			// file is looked for in mounted resources 1..8 first, the first hit wins, and the
			// assets are the fallback. A song whose file fails to load, or mThinking when demos
			// are off and thinking.ogg fails, stays null and is not played.
			if(!selecton){
				mThinking = MusicFactory.createMusicFromAsset(
						this.getBaseActivity().getEngine().getMusicManager(), this.getBaseActivity(), "thinking.ogg");
			}else{

				// Sized by addNum so musics[i] lines up with songList key i.
				musics = new Music[addNum];
				File file;
				for(int i = 0; i < addNum;i++){
					String musicFile = songList.get(i).musicFile;
					boolean yetload = true;
					try{
						// Resources are tried in order 1 to 8; the first mounted one holding the
						// file wins.
						for(int j = 1; j <= 8;j++){
							if(getBaseActivity().getResourceUtil().isMounted(j)){
								file = new File(getBaseActivity().getResourceUtil().getObbPath(j)+"/"+musicFile);
								if(file.exists()){
									musics[i] = MusicFactory.createMusicFromFile(
											this.getBaseActivity().getEngine().getMusicManager(), file);
									yetload = false;
									break;
								}
							}
						}
						if(yetload){
							musics[i] = MusicFactory.createMusicFromAsset(
									this.getBaseActivity().getEngine().getMusicManager(), this.getBaseActivity(), musicFile);
						}
					} catch (final IOException e) {			//楽曲が見つかりませんでしたException
					}
				}

			}
		} catch (final IOException e) {			//楽曲が見つかりませんでしたException
		}
	}
	/**
	 * Start point of the current preview, taken from the song's #DEMO value and reused each time
	 * the preview loops.
	 */
	private int demoSeek = 0;
	/**
	 * Switches the preview to song num: pauses the track that was playing, then starts the new one
	 * from its demo point at volume 0, which onManagedUpdate raises. With previews off nothing
	 * happens; a song whose music did not load leaves mThinking null, so nothing plays.
	 */
	public void demoPlay(int num){
		if(selecton){
			if(mThinking!=null && mThinking.isPlaying())	mThinking.pause();
			mThinking = musics[num];
			demoSeek = songList.get(num).demo;
			if(mThinking == null) return;
			mThinking.seekTo(demoSeek);
			mThinking.setVolume(0f);
			mThinking.play();
		}
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// Returns false for every key event, so no key is handled by this scene.
		return false;
	}


	// On Touch Event Override Method
	@Override
	public boolean onSceneTouchEvent(final Scene pScene,final TouchEvent pSceneTouchEvent) {
		// Three exclusive modes: list input while neither panel nor manual is shown, option input
		// while opt is set, and manual input while only man is set. Returning true marks the event
		// as consumed.
		float x = pSceneTouchEvent.getX();
		float y = pSceneTouchEvent.getY();

		if(!opt && !man){
			if(!selectFinished){
				// The option panel opens on finger-up over the option button.
				if (optBtn.contains(x,y) && pSceneTouchEvent.isActionUp()) {

					sClick.play();
					opt = true;
					// The manual button drops to z 3 so the option panel at 6 covers it.
					manualButton.setZIndex(3);
					this.sortChildren();

					// The title comes from the slot in the 250..350 band, the last match winning,
					// and its saved offset is loaded for the panel.
					String title = "";
					for(int i = 0; i < 5; i++){
						if(tdata[i].vY <= 350 && tdata[i].vY >= 250){
							title = text[i].getText() + "";
						}
					}
					offsetNum = offsetPref.getInt(title,0);
					String sign = "";
					if(offsetNum>=0)sign = "+";
					tOffset.setText(sign+offsetNum/1000.0);
					tOffset.setPosition(805-tOffset.getWidth()/2, 300 - tOffset.getHeight()/2);
					tOffsetTitle.setText(title);
					if(("" + tOffsetTitle.getText().charAt(0)).getBytes().length>1)				tOffsetTitle.setScale(0.85f*0.7f);
					else																		tOffsetTitle.setScale(0.7f);
					tOffsetTitle.setPosition(805-tOffsetTitle.getWidth()/2, 240 - tOffsetTitle.getHeight()/2);


					// Each option sprite fades in to 1 when on or 0.3 when off, while growing from
					// zero height over 0.2 s.
					float aVib, aRev, aSou, aStop, aSelect, aRotate, aNoFlick, aNoteType2;
					if(vib)			aVib =1.0f;	else aVib = 0.3f;
					if(rev)			aRev =1.0f;	else aRev = 0.3f;
					if(sou)			aSou =1.0f;	else aSou = 0.3f;
					if(stop)		aStop =1.0f;	else aStop= 0.3f;
					if(select)		aSelect =1.0f;	else aSelect = 0.3f;
					if(rotation)	aRotate =1.0f;	else aRotate = 0.3f;
					if(noflick)		aNoFlick =1.0f;	else aNoFlick = 0.3f;
					if(notetype2)	aNoteType2 =1.0f;	else aNoteType2 = 0.3f;


					optBack.registerEntityModifier(new AlphaModifier(0.2f, 0, 1));
					optSpeed.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, 1), new ScaleModifier(0.2f, 1.0f, 1.0f, 0.0f, 1.0f)));

					optVib.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, aVib), new ScaleModifier(0.2f, 1.0f, 1.0f, 0.0f, 1.0f)));
					optRev.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, aRev), new ScaleModifier(0.2f, 1.0f, 1.0f, 0.0f, 1.0f)));
					optSou.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, aSou), new ScaleModifier(0.2f, 1.0f, 1.0f, 0.0f, 1.0f)));
					optStop.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, aStop), new ScaleModifier(0.2f, 1.0f, 1.0f, 0.0f, 1.0f)));
					optSelect.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, aSelect), new ScaleModifier(0.2f, 1.0f, 1.0f, 0.0f, 1.0f)));
					optRotation.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, aRotate), new ScaleModifier(0.2f, 1.0f, 1.0f, 0.0f, 1.0f)));
					optNoFlick.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, aNoFlick), new ScaleModifier(0.2f, 1.0f, 1.0f, 0.0f, 1.0f)));
					optNoteType2.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, aNoteType2), new ScaleModifier(0.2f, 1.0f, 1.0f, 0.0f, 1.0f)));

					tSpeed.registerEntityModifier(new AlphaModifier(0.2f, 0, 1));

					offsetArrowLeft.registerEntityModifier(new AlphaModifier(0.2f, 0, 1));
					offsetArrowRight.registerEntityModifier(new AlphaModifier(0.2f, 0, 1));
					tOffset.registerEntityModifier(new AlphaModifier(0.2f, 0, 1));
					tOffsetTitle.registerEntityModifier(new AlphaModifier(0.2f, 0, 1));
				}
				// The manual button reacts on finger-down and saves the overlay as shown.
				if (manualButton.contains(x,y) && pSceneTouchEvent.isActionDown()) {
					sClick.play();
					man = true;
					writer.putBoolean("man", true);
					writer.commit();
					manualBack.registerEntityModifier(new AlphaModifier(0.2f, 0, 1));
				} else
				/* play button */
				if(playButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && !fon){
					// ロード中にする &playSceneに移行
					selectFinished = true;
					if(mThinking != null) mThinking.pause();
					if(selecton){
						// Every loaded preview is released, since the scene plays none of them
						// after this.
						for(int i = 0; i < addNum; i++)	if(musics[i] != null) musics[i].release();
					}
					sPlay.play();
					Sprite sp = getBaseActivity().getResourceUtil().getSprite("black.png");
					// The black cover fades in over 1 s; the loading image is added on top at 1 s
					// and the next scene is built at 1.1 s.
					sp.registerEntityModifier(new AlphaModifier(1f, 0, 1));
					this.attachChild(sp);

					registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
						@Override
						public void onTimePassed(final TimerHandler pTimerHandler) {
							Sprite sp = getBaseActivity().getResourceUtil().getSprite("background_loading.png");
							attachChild(sp);

						}
					}));
					registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
						@Override
						public void onTimePassed(final TimerHandler pTimerHandler) {
							// All textures are reset before the new scene loads its own.
							ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();

							String fumen = "";
							// The song to play is the slot at exactly 300, the place a finger-up
							// snap leaves the centred slot.
							for(int i = 0; i < 5; i++){
								if (tdata[i].vY == 300) {
									fumen = songList.get(tdata[i].songNum).scoreFile;
									break;
								}
							}
							// PlayScene gets the score file name, the level flag and the reverse
							// option.
							KeyListenScene ks = new PlayScene(getBaseActivity(),fumen, easy,rev);
							getBaseActivity().getEngine().setScene(ks);

						}
					}));
				//topに戻るボタン
				}
				else if(topButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && !fon){
					// Same shutdown as the play button, without the loading image; MainScene is
					// built after 1.1 s.
					selectFinished = true;
					if(mThinking != null) mThinking.pause();
					if(selecton){
						for(int i = 0; i < addNum; i++)	if(musics[i] != null) musics[i].release();
					}
					sPlay.play();
					Sprite sp = getBaseActivity().getResourceUtil().getSprite("black.png");
					sp.registerEntityModifier(new AlphaModifier(1f, 0, 1));
					this.attachChild(sp);



					registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
						@Override
						public void onTimePassed(final TimerHandler pTimerHandler) {
							ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
							KeyListenScene ks = new MainScene(getBaseActivity());
							getBaseActivity().getEngine().setScene(ks);
						}
					}));

				}
				//レベル切り替え
				else if (pSceneTouchEvent.isActionDown() && (x<350 && y>250 && y < 500)) {
					// Level switch: a finger-down left of x 350 between y 250 and 500.
					sChange.play();
					// lx and ly are the front icon's place; the leaving icon moves 10 right and
					// 100 down to 0.8 scale while the other comes forward to full size, both over
					// 0.1 s.
					float lx = 40;
					float ly = 303 - iconEasy.getHeight()/2;
					if(easy){
						iconEasy.registerEntityModifier(new ParallelEntityModifier(new MoveModifier(0.1f, lx, lx + 10, ly, ly+100),new ScaleModifier(0.1f, 1.0f, 0.8f)));
						iconHard.registerEntityModifier(new ParallelEntityModifier(new MoveModifier(0.1f, lx + 10, lx, ly+100, ly),new ScaleModifier(0.1f, 0.8f, 1.0f)));
						easy = false;
					}else{
						iconHard.registerEntityModifier(new ParallelEntityModifier(new MoveModifier(0.1f, lx, lx + 10, ly, ly+100),new ScaleModifier(0.1f, 1.0f, 0.8f)));
						iconEasy.registerEntityModifier(new ParallelEntityModifier(new MoveModifier(0.1f, lx + 10, lx, ly+100, ly),new ScaleModifier(0.1f, 0.8f, 1.0f)));
						easy = true;
					}

					SongData sd=null;
					for(int i = 0; i < 5; i++){
						// Each title flips: its y scale goes to the negative of its scale and back
						// in two 0.1 s steps, using the scale displayText saved.
						text[i].registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f, tdata[i].scale, tdata[i].scale, tdata[i].scale, -1* tdata[i].scale),
							new ScaleModifier(0.1f, tdata[i].scale, tdata[i].scale, -1*tdata[i].scale, tdata[i].scale)));
						text2[i].registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f, tdata[i].scale, tdata[i].scale, tdata[i].scale, -1* tdata[i].scale),
								new ScaleModifier(0.1f, tdata[i].scale, tdata[i].scale, -1*tdata[i].scale, tdata[i].scale)));
						if(tdata[i].vY == 300){
							// The song data comes from the title of the slot at exactly 300.
							sd = songList.get(stringMatch((String) text[i].getText()));
						}
					}


					boolean fullcombo = false; int score = 0;
					if(easy){
						tScore.setText(""+sd.easyScore);
						score = sd.easyScore;
						fullcombo = sd.efc;
					}else{
						tScore.setText(""+sd.hardScore);
						score = sd.hardScore;
						fullcombo = sd.hfc;
					}

					// Rank from the best score of the new level: 999999 gives SSS, 950000 SS,
					// 900000 S, 800000 A, 700000 B, anything lower C; e.g. 912345 gives S.
					tRank.setText("C");
					if(score >= 999999)	tRank.setText("SSS");
					else if(score >= 950000)	tRank.setText("SS");
					else if(score >= 900000)	tRank.setText("S");
					else if(score >= 800000)	tRank.setText("A");
					else if(score >= 700000)	tRank.setText("B");
					// Re-centred on x 430, since the rank text width changes with its letters.
					tRank.setX(430 - tRank.getWidth()/2);
					tRank.registerEntityModifier(new ScaleModifier(0.1f, 0.0f, 1.0f, 1.0f, 1.0f, EaseCircularIn.getInstance()));
					tRankText.registerEntityModifier(new ScaleModifier(0.1f, 0.0f, 0.8f, 0.8f, 0.8f, EaseCircularIn.getInstance()));

					// Bronze needs 950000, silver a full combo, gold exactly 999999; a mark not
					// earned is flattened and moved to y 1000.
					if(score >= 950000){
						markBronze.setY(645-130);
						markBronze.registerEntityModifier(new ScaleModifier(0.1f, 0.0f, 1.0f, 1.0f, 1.0f, EaseCircularIn.getInstance()));
					} else{
						markBronze.setScaleX(0);
						markBronze.setY(1000);
					}
					if(fullcombo){
						markSilver.setY(645-130);
						markSilver.registerEntityModifier(new ScaleModifier(0.1f, 0.0f, 1.0f, 1.0f, 1.0f, EaseCircularIn.getInstance()));
					} else{
						markSilver.setScaleX(0);
						markSilver.setY(1000);
					}
					if(score == 999999){
						markGold.setY(645-130);
						markGold.registerEntityModifier(new ScaleModifier(0.1f, 0.0f, 1.0f, 1.0f, 1.0f, EaseCircularIn.getInstance()));
					} else{
						markGold.setScaleX(0);
						markGold.setY(1000);
					}

					// The score bar slides in from x -800 over 0.1 s.
					maxScoreBar.registerEntityModifier(new MoveModifier(0.1f, -800, -40, maxScoreBar.getY(), maxScoreBar.getY()));

					return true;
				}

				/* スクロール関係 */
				else if(pSceneTouchEvent.isActionDown() && upArrow.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
					/*矢印タッチ時*/
					scroll = -1;
				}
				else if(pSceneTouchEvent.isActionDown() && downArrow.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
					// Holding an arrow sets scroll; onManagedUpdate then moves the slots 20 per
					// frame, the up arrow moving them down the screen and the down arrow up, until
					// the finger lifts.
					scroll = 1;
				}
				else if (pSceneTouchEvent.isActionUp() && scroll != 0) {
					// Releasing an arrow snaps the slots the same way a drag release does.
					scroll = 0;
					// gap is how far the slot grid sits from the nearest hundred, read from the
					// first slot above 250 in index order; every slot shares it since they are 100
					// apart. E.g. vY 330 gives 30 and moves all up to 300; 370 gives 70, turned
					// into -30, moving all to 400; 350 gives 50 and snaps to 300.
					int gap = 0;
					for (int i = 0; i < 5; i++){
						if (tdata[i].vY > 250) {
							gap = tdata[i].vY % 100;
							if (gap > 50)	gap -= 100;
							break;
						}
					}
					// After the shift, a slot pushed below 50 or above 550 wraps 500 to the other
					// end and takes the song after that of the slot above it, or before that of
					// the slot below it.
					for (int i = 0; i < 5; i++){
						tdata[i].vY -= gap;
						if (tdata[i].vY < 50) {
							tdata[i].vY += 500;
							tdata[i].songNum = wrapSongIndex(tdata[wrapTextIndex(i-1)].songNum + 1);
							text[i].setText(""+songList.get(tdata[i].songNum).name);
						} else if (tdata[i].vY > 550) {
							tdata[i].vY -= 500;
							tdata[i].songNum = wrapSongIndex(tdata[wrapTextIndex(i+1)].songNum - 1);
							text[i].setText(""+songList.get(tdata[i].songNum).name);
						}
						displayText(i);
						// The slot landing at 300 becomes barNum.
						if (tdata[i].vY == 300) {
							barNum = i;
						}
					}

					// The centred title pops from 1.2 times its scale back to it in 0.1 s.
					text[barNum].registerEntityModifier(new ScaleModifier(0.1f, (float) (1.2 * text[barNum].getScaleX()), text[barNum].getScaleX()));
					return true;
				}

	 			else if (pSceneTouchEvent.isActionDown()) {
					// Any other finger-down starts a drag, saving the finger's y and each slot's
					// vY.
					ty = pSceneTouchEvent.getY();
					fon = true;
					for (int i = 0; i < 5; i++) {// first set
						py[i] = tdata[i].vY;
					}
				}
				else if (pSceneTouchEvent.isActionMove() && fon) {
					// my is the upward finger travel; e.g. a finger moving from y 400 to 350 gives
					// 50, so every slot's vY drops by 50 from its anchor.
					int my = (int) (ty - pSceneTouchEvent.getY());// my:scale move
					for (int i = 0; i < 5; i++) {
						tdata[i].vY = py[i] - my;
						if (tdata[i].vY < 50) {
							tdata[i].vY += 500;
							// py wraps along with the slot so later moves in the same drag keep
							// the slot at its new end.
							py[i] += 500;
							tdata[i].songNum = wrapSongIndex(tdata[wrapTextIndex(i-1)].songNum + 1);
							text[i].setText("" + songList.get(tdata[i].songNum).name);
						} else if (tdata[i].vY > 550) {
							tdata[i].vY -= 500;
							py[i] -= 500;
							tdata[i].songNum = wrapSongIndex(tdata[wrapTextIndex(i+1)].songNum - 1);
							text[i].setText("" + songList.get(tdata[i].songNum).name);
						}
						displayText(i);
						// 選択中のテキストが中央から50以上離れたら
						// そのことをbarAppearに記録する
						if ((tdata[i].vY > 350 || tdata[i].vY < 250) && barNum == i) {
							barAppear = false;
						}
					}
				}
				else if (pSceneTouchEvent.isActionUp() && fon) {// finger up
					// Finger-up ends the drag and snaps with the same gap rule as an arrow
					// release.
					fon = false;
					int gap = 0;
					for (int i = 0; i < 5; i++)// gap search
					{
						if (tdata[i].vY > 250) {
							gap = tdata[i].vY % 100;
							if (gap > 50)
								gap -= 100;
							break;
						}
					}
					for (int i = 0; i < 5; i++)// touch event end
					{
						tdata[i].vY -= gap;
						if (tdata[i].vY < 50) {
							tdata[i].vY += 500;
							py[i] += 500;
							tdata[i].songNum = wrapSongIndex(tdata[wrapTextIndex(i-1)].songNum + 1);
							text[i].setText("" + songList.get(tdata[i].songNum).name);
						} else if (tdata[i].vY > 550) {
							tdata[i].vY -= 500;
							py[i] -= 500;
							tdata[i].songNum = wrapSongIndex(tdata[wrapTextIndex(i+1)].songNum - 1);
							text[i].setText("" + songList.get(tdata[i].songNum).name);
						}
						displayText(i);
						if (tdata[i].vY == 300) {
							barNum = i;
						}
					}
					text[barNum].registerEntityModifier(new ScaleModifier(0.1f, (float) (1.2 * text[barNum].getScaleX()), text[barNum].getScaleX()));

					return true;
				}
			}
		}else if(opt){
			// The option button closes the panel on finger-up, fading each sprite from its on or
			// off alpha to 0 while flattening it; the manual button goes back to z 9.
			if(!tmp && optBtn.contains(x,y) && pSceneTouchEvent.isActionUp()){
				sClick.play();
				opt = false;
				manualButton.setZIndex(9);
				this.sortChildren();

				float aVib, aRev, aSou, aStop, aSelect, aRotate, aNoFlick, aNoteType2;
				if(vib)			aVib =1.0f;	else aVib = 0.3f;
				if(rev)			aRev =1.0f;	else aRev = 0.3f;
				if(sou)			aSou =1.0f;	else aSou = 0.3f;
				if(stop)		aStop =1.0f;	else aStop= 0.3f;
				if(select)	aSelect =1.0f;	else aSelect = 0.3f;
				if(rotation)	aRotate =1.0f;	else aRotate = 0.3f;
				if(noflick)		aNoFlick =1.0f;	else aNoFlick = 0.3f;
				if(notetype2) aNoteType2 =1.0f;	else aNoteType2 = 0.3f;


				optBack.registerEntityModifier(new AlphaModifier(0.2f, 1, 0));
				optSpeed.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 1, 0),new ScaleModifier(0.2f, 1.0f, 1.0f, 1.0f, 0.0f)));

				optVib.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, aVib, 0),new ScaleModifier(0.2f, 1.0f, 1.0f, 1.0f, 0.0f)));
				optRev.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, aRev, 0),new ScaleModifier(0.2f, 1.0f, 1.0f, 1.0f, 0.0f)));
				optSou.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, aSou, 0),new ScaleModifier(0.2f, 1.0f, 1.0f, 1.0f, 0.0f)));
				optStop.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, aStop, 0),new ScaleModifier(0.2f, 1.0f, 1.0f, 1.0f, 0.0f)));
				optSelect.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, aSelect, 0),new ScaleModifier(0.2f, 1.0f, 1.0f, 1.0f, 0.0f)));
				optRotation.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, aRotate, 0),new ScaleModifier(0.2f, 1.0f, 1.0f, 1.0f, 0.0f)));
				optNoFlick.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, aNoFlick, 0),new ScaleModifier(0.2f, 1.0f, 1.0f, 1.0f, 0.0f)));
				optNoteType2.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, aNoteType2,0),new ScaleModifier(0.2f, 1.0f, 1.0f, 1.0f, 0.0f)));

				tSpeed.registerEntityModifier(new AlphaModifier(0.2f, 1, 0));

				offsetArrowLeft.registerEntityModifier(new AlphaModifier(0.2f, 1, 0));
				offsetArrowRight.registerEntityModifier(new AlphaModifier(0.2f, 1, 0));
				tOffset.registerEntityModifier(new AlphaModifier(0.2f, 1, 0));
				tOffsetTitle.registerEntityModifier(new AlphaModifier(0.2f, 1, 0));
			}
			else if(optVib.contains(x,y) && pSceneTouchEvent.isActionDown()){
				// Each toggle reacts on finger-down, flips its field, sets alpha 1 or 0.3 to
				// match, plays the tap sound and commits the value under its key.
				if(vib){
					optVib.setAlpha(0.3f);
					vib = false;
					sPon.play();
					writer.putBoolean("vibrate", vib);
					writer.commit();
				}else{
					optVib.setAlpha(1.0f);
					vib = true;
					sPon.play();
					writer.putBoolean("vibrate", vib);
					writer.commit();
				}
			}
			else if(optRev.contains(x,y) && pSceneTouchEvent.isActionDown()){
				if(rev){
					optRev.setAlpha(0.3f);
					rev = false;
					sPon.play();
					writer.putBoolean("reverse", rev);
					writer.commit();
				}else{
					optRev.setAlpha(1.0f);
					rev = true;
					sPon.play();
					writer.putBoolean("reverse", rev);
					writer.commit();
				}
			}
			else if(optSou.contains(x,y) && pSceneTouchEvent.isActionDown()){
				if(sou){
					optSou.setAlpha(0.3f);
					sou = false;
					sPon.play();
					writer.putBoolean("sound", sou);
					writer.commit();
				}else{
					optSou.setAlpha(1.0f);
					sou = true;
					sPon.play();
					writer.putBoolean("sound", sou);
					writer.commit();
				}
			}
			else if(optStop.contains(x,y) && pSceneTouchEvent.isActionDown()){
				if(stop){
					optStop.setAlpha(0.3f);
					stop = false;
					sPon.play();
					writer.putBoolean("stop", stop);
					writer.commit();
				}else{
					optStop.setAlpha(1.0f);
					stop = true;
					sPon.play();
					writer.putBoolean("stop", stop);
					writer.commit();
				}
			}
			else if(optSelect.contains(x,y) && pSceneTouchEvent.isActionDown()){
				// Only the saved value and the sprite change here; selecton keeps the value the
				// scene was built with.
				if(select){
					optSelect.setAlpha(0.3f);
					select = false;
					sPon.play();
					writer.putBoolean("select", select);
					writer.commit();
				}else{
					optSelect.setAlpha(1.0f);
					select = true;
					sPon.play();
					writer.putBoolean("select", select);
					writer.commit();
				}
			}
			else if(optRotation.contains(x,y) && pSceneTouchEvent.isActionDown()){
				if(rotation){
					optRotation.setAlpha(0.3f);
					rotation = false;
					sPon.play();
					writer.putBoolean("rotation", rotation);
					writer.commit();
				}else{
					optRotation.setAlpha(1.0f);
					rotation = true;
					sPon.play();
					writer.putBoolean("rotation", rotation);
					writer.commit();
				}
				// A toast says the orientation setting applies after a restart.
				if(!english)	getBaseActivity().myToast("アプリの再起動時に有効になります");
				else					getBaseActivity().myToast("enable when restarting app");
			}
			else if(optNoFlick.contains(x,y) && pSceneTouchEvent.isActionDown()){
				if(noflick){
					optNoFlick.setAlpha(0.3f);
					noflick = false;
					sPon.play();
					writer.putBoolean("noflick", noflick);
					writer.commit();
				}else{
					optNoFlick.setAlpha(1.0f);
					noflick = true;
					sPon.play();
					writer.putBoolean("noflick", noflick);
					writer.commit();
				}
			}

			else if(optNoteType2.contains(x,y) && pSceneTouchEvent.isActionDown()){
				if(notetype2){
					optNoteType2.setAlpha(0.3f);
					notetype2 = false;
					sPon.play();
					writer.putBoolean("notetype2", notetype2);
					writer.commit();
				}else{
					optNoteType2.setAlpha(1.0f);
					notetype2 = true;
					sPon.play();
					writer.putBoolean("notetype2", notetype2);
					writer.commit();
				}
			}
			else if(offsetArrowLeft.contains(x,y) && pSceneTouchEvent.isActionDown()){
				sPon.play();
				// Left lowers the offset by 5 and right raises it by 5; e.g. -10 then left gives
				// -15, shown as -0.015. The new value is saved at once under the centred title.
				offsetNum -= 5;
				String sign = "";
				if(offsetNum>=0)sign = "+";
				tOffset.setText(sign+offsetNum/1000.0);
				tOffset.setPosition(805-tOffset.getWidth()/2, 300 - tOffset.getHeight()/2);

				// The title is found the same way as when the panel opened: the last slot in the
				// 250..350 band.
				String title = "";
				for(int i = 0; i < 5; i++){
					if(tdata[i].vY <= 350 && tdata[i].vY >= 250){
						title = text[i].getText() + "";
					}
				}
				offsetWriter.putInt(title, offsetNum);
				offsetWriter.commit();
				return true;
			}
			else if(offsetArrowRight.contains(x,y) && pSceneTouchEvent.isActionDown()){
				sPon.play();
				offsetNum += 5;
				String sign = "";
				if(offsetNum>=0)sign = "+";
				tOffset.setText(sign+offsetNum/1000.0);
				tOffset.setPosition(805-tOffset.getWidth()/2, 300 - tOffset.getHeight()/2);

				String title = "";
				for(int i = 0; i < 5; i++){
					if(tdata[i].vY <= 350 && tdata[i].vY >= 250){
						title = text[i].getText() + "";
					}
				}
				offsetWriter.putInt(title, offsetNum);
				offsetWriter.commit();
				return true;
			}


			else if(pSceneTouchEvent.isActionDown() && (y >= 440 && y <= 560))	{
				// Speed columns are centred at x 655 + (i-1)*50 for i from 1 to 7, each 50 wide;
				// e.g. x 760 falls in 730..780, so speed becomes 3. A finger-down in this band
				// outside every column is still consumed.
				for(int i = 1; i <= 7; i++){
					if(x > (655+(i-1)*50)-25 && x <= (655+(i-1)*50)+25){
						sPon.play();
						speed = i;
						writer.putInt("speed",speed);
						writer.commit();
						optSpeed.setX((speed - 1)*50 + (655 - optSpeed.getWidth()/2));
						tSpeed.setText(""+speed);
						tSpeed.setPosition(805-tSpeed.getWidth()/2, 545 - tSpeed.getHeight()/2);
						return true;
					}
				}
				return true;
			}
		}else if(man){
			// The manual button closes the overlay on finger-down and saves it as hidden.
			if(pSceneTouchEvent.isActionDown() && manualButton.contains(x,y)){
				sClick.play();
				man = false;
				writer.putBoolean("man", false);
				writer.commit();
				manualBack.registerEntityModifier(new AlphaModifier(0.2f, 1, 0));
			}
		}
		// Any event that matched nothing above is consumed without action.
		return true;
	}

	/**
	 * Per-frame work runs before the engine updates the children; super is called last.
	 */
	@Override
	public final void onManagedUpdate(final float pSecondsElapsed) {
		// When the shown slot has left the band, the slot now in it is shown: info bars filled,
		// preview switched, both bars sliding in from x -800, the selected icon pulsing down from
		// 1.3 and the other from 1.04, and a click.
		if(barAppear == false){
			for(int i = 0; i < 5; i++){
				if(tdata[i].vY <= 350 && tdata[i].vY >= 250){
					displayInfo(stringMatch(text[i].getText()+""));
					demoPlay(stringMatch(text[i].getText()+""));
					barAppear=true;
					barNum = i;
					artistBar.registerEntityModifier(new MoveModifier(0.1f, -800, -50, artistBar.getY(), artistBar.getY()));
					maxScoreBar.registerEntityModifier(new MoveModifier(0.1f, -800, -40, maxScoreBar.getY(), maxScoreBar.getY()));
					if(easy){
						iconEasy.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1.0f));
						iconHard.registerEntityModifier(new ScaleModifier(0.1f, 1.04f, 0.8f));
					}else{
						iconEasy.registerEntityModifier(new ScaleModifier(0.1f, 1.04f, 0.8f));
						iconHard.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1.0f));
					}
					sClick.play();
				}
			}
		}

		// Once started, pika counts frames: 2 and 3 give the base colour, 4 and 5 white, 6 and 7
		// cyan, and 8 resets it to 1, so the colours cycle every 7 frames. At 0 nothing changes.
		if(pika > 0) pika++;
		if(pika >= 1 && pika < 4)
			tHard.setColor(1f, 0.81f, 1f);
		else if(pika >= 4 && pika < 6)
			tHard.setColor(1f, 1f, 1f);
		else if(pika >= 6 && pika < 8)
			tHard.setColor(0.6f, 1f, 1f);
		else if(pika >= 8)
			pika = 1;

		// The level and the centred title are committed every frame; the title only when a slot
		// sits exactly at 300, so during a drag the last saved name stays.
		SharedPreferences.Editor editor = selectPref.edit();
		editor.putBoolean("level", easy);
		for(int i = 0; i < 5; i++){
			if(tdata[i].vY == 300){
				editor.putString("name", ""+text[i].getText());
			}
		}
		editor.commit();

		/* 選択中のデモ再生処理 */
		if (!selectFinished && selecton && mThinking != null){
			// The preview volume rises by 0.03 per frame; when the track stops it restarts from
			// its demo point at volume 0, so the preview loops with a fade-in.
			float nowVolume = mThinking.getVolume();
			mThinking.setVolume(nowVolume + 0.03f);
			if(!mThinking.isPlaying()){
				mThinking.seekTo(demoSeek);
				mThinking.setVolume(0);
				mThinking.play();
			}
		}

		/* 上下矢印を押している時の移動処理 */
		if(scroll != 0){
			// Arrow scrolling moves every slot by 20 per frame; a wrapped slot gets a new song
			// number that displayText turns into its title, and leaving the band clears barAppear.
			for (int i = 0; i < 5; i++){
				tdata[i].vY -= (scroll * 20);
				if (tdata[i].vY < 50) {
					tdata[i].vY += 500;
					tdata[i].songNum = wrapSongIndex(tdata[wrapTextIndex(i-1)].songNum + 1);
				} else if (tdata[i].vY > 550) {
					tdata[i].vY -= 500;
					tdata[i].songNum = wrapSongIndex(tdata[wrapTextIndex(i+1)].songNum - 1);
				}
				displayText(i);
				if ((tdata[i].vY > 350 || tdata[i].vY < 250) && barNum == i) {
					barAppear = false;
				}
			}
		}


		super.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Maps slot i's vY to its title's scale, alpha and y. With d = |vY-300|/2.5 and s =
	 * (int)(2d/3), scale is (100-s)/100, alpha (100-1.5s)/100 and y is 300 plus or minus 3s. E.g.
	 * vY 400 gives d 40, s 26, scale 0.74, alpha 0.61, y 378; vY 500 gives s 53, scale 0.47, alpha
	 * about 0.2, y 459.
	 */
	private final void displayText(int i){
		try{
			text[i].setText("" + songList.get(tdata[i].songNum).name);
		}catch(Exception e){}
		float y = Math.abs(tdata[i].vY - 300) / 2.5f;
		int y100 = (int)(2f * y / 3f);
		int sign = 1;
		if(tdata[i].vY - 300 < 0)
			sign = -1;
		/*text x,y,scale*/
		text[i].setScale(((float)100 - y100)/100);
		// Titles starting with a multi-byte character, or longer than 15, shrink further: to 0.85
		// when 16 to 19 characters long, otherwise to 0.75.
		if(("" + text[i].getText().charAt(0)).getBytes().length>1 || text[i].getText().length() > 15){  // if multi byte is given
			if(text[i].getText().length() > 15 && text[i].getText().length() < 20){
				text[i].setScale((float)(0.85 * (text[i].getScaleX())));
			}else{
				text[i].setScale((float)(0.75 * (text[i].getScaleX())));
			}
		}
		// A few fixed titles get one more factor after the length rule.
		if(text[i].getText().equals("DOCO DOCO BEAT") || text[i].getText().equals("Flarebirds of Scarlet Prism")){
			text[i].setScale((float)(0.9 * (text[i].getScaleX())));
		}
		if(text[i].getText().equals("Alice in Misanthrope -厭世アリス-")){
			text[i].setScale((float)(0.8 * (text[i].getScaleX())));
		}
		text[i].setAlpha((100 - y100 * 1.5f)/100);
		int rY = 300 + (y100 * sign * 3);
		text[i].setPosition(650 -(text[i].getWidth() / 2), rY - (text[i].getHeight() / 2));
		// The final x scale is saved for the level-switch flip.
		tdata[i].scale = text[i].getScaleX();

		try{
			text2[i].setText(text[i].getText());
		}catch(Exception e){}
		// text2 takes text's place 10 higher, plus its scale and alpha.
		text2[i].setPosition(650 -(text2[i].getWidth() / 2), text[i].getY() - 10);
		text2[i].setScale(text[i].getScaleX());
		text2[i].setAlpha(text[i].getAlpha());
		// Of the pair, the one not shown moves to x 1000: text when the title starts with a
		// multi-byte character or is the one fixed mixed title, text2 otherwise.
		if(("" + text[i].getText().charAt(0)).getBytes().length>1
				|| text[i].getText().equals("Alice in Misanthrope -厭世アリス-"))
			text[i].setX(1000);
		else
			text2[i].setX(1000);
	}

	/**
	 * Fills the composer, best score, rank, marks and level texts for songNum, using the score and
	 * full-combo flag of the selected level, with the same rank and mark rules as the level
	 * switch.
	 */
	private final void displayInfo(int songNum) {
		SongData sd = songList.get(songNum);
		tArtist.setText("composer " + sd.composer);
		boolean fullcombo = false; int score = 0;
		if(easy){
			tScore.setText(""+sd.easyScore);
			score = sd.easyScore;
			fullcombo = sd.efc;
		}else{
			tScore.setText(""+sd.hardScore);
			score = sd.hardScore;
			fullcombo = sd.hfc;
		}

		tRank.setText("C");
		if(score >= 999999)	tRank.setText("SSS");
		else if(score >= 950000)	tRank.setText("SS");
		else if(score >= 900000)	tRank.setText("S");
		else if(score >= 800000)	tRank.setText("A");
		else if(score >= 700000)	tRank.setText("B");
		tRank.setX(430 - tRank.getWidth()/2);
		tRank.registerEntityModifier(new ScaleModifier(0.1f, 0.0f, 1.0f, 1.0f, 1.0f, EaseCircularIn.getInstance()));
		tRankText.registerEntityModifier(new ScaleModifier(0.1f, 0.0f, 0.8f, 0.8f, 0.8f, EaseCircularIn.getInstance()));

		if(score >= 950000){
			markBronze.setY(645-130);
			markBronze.registerEntityModifier(new ScaleModifier(0.1f, 0.0f, 1.0f, 1.0f, 1.0f, EaseCircularIn.getInstance()));
		} else{
			markBronze.setScaleX(0);
			markBronze.setY(1000);
		}
		if(fullcombo){
			markSilver.setY(645-130);
			markSilver.registerEntityModifier(new ScaleModifier(0.1f, 0.0f, 1.0f, 1.0f, 1.0f, EaseCircularIn.getInstance()));
		} else{
			markSilver.setScaleX(0);
			markSilver.setY(1000);
		}
		if(score == 999999){
			markGold.setY(645-130);
			markGold.registerEntityModifier(new ScaleModifier(0.1f, 0.0f, 1.0f, 1.0f, 1.0f, EaseCircularIn.getInstance()));
		} else{
			markGold.setScaleX(0);
			markGold.setY(1000);
		}
		String hardLevelText;
		// A hard level above 10 shows as 10 and starts the colour cycle; otherwise the cycle stops
		// and the base colour is restored.
		if(sd.hard > 10){
			hardLevelText = "10";
			pika = 1;
		}else{
			hardLevelText = String.valueOf(sd.hard);
			pika = 0;
			tHard.setColor(1f, 0.81f, 1f);
		}


		tEasy.setText("LV "+ sd.easy);
		tHard.setText("LV "+hardLevelText);
	}

	/**
	 * Restarts the current track only while the scene has not finished.
	 */
	public void onResume() {
		if(!selectFinished && mThinking != null && !mThinking.isPlaying()) mThinking.play();
	}

	public void onPause() {
		// Pauses the current track only while the scene has not finished.
		if(!selectFinished && mThinking != null && mThinking.isPlaying()) mThinking.pause();
	}

	/**
	 * One song's header values and saved best results, built by addSongList and read by
	 * displayInfo, the level switch, preview loading and the play button.
	 */
	@SuppressWarnings("unused")
	private class SongData {
		String name;				// 曲名
		String scoreFile;			// fumenファイル名
		/**
		 * Level numbers from the #EASY and #HARD headers.
		 */
		int easy;
		int hard;
		String composer;			// 作者
		String musicFile;			// 楽曲ファイル名
		int demo;					// デモシーク
		int easyScore;
		int hardScore;
		boolean efc;
		boolean hfc;

		public SongData(String name, String scoreFile, int easy,int hard,String composer, String musicFile, int demo, int easyScore, int hardScore, boolean easyFc, boolean hardFc) {
			this.name = name;
			this.scoreFile = scoreFile;
			this.easy = easy;
			this.hard = hard;
			this.composer = composer;
			this.musicFile = musicFile;
			this.demo = demo;
			this.easyScore = easyScore;
			this.hardScore = hardScore;
			this.efc = easyFc;
			this.hfc = hardFc;
		}
	}

	// 曲名から楽曲番号を探す（見つからなければ-1）
	private final int stringMatch(String title) {
		// Linear search over keys 0..listSize-1 for the first song with exactly this title; -1
		// when none matches.
		int i, index = -1;
		for (i = 0; i < listSize; i++) {
			if (songList.get(i).name.equals(title)) {
				index = i;
				break;
			}
		}

		return index;
	}

}
