/*
 * Shows the result of a finished three-song course: the per-stage rows, the summed total with its
 * rank, and a clear message, each animated in on a fixed timeline. Afterwards it saves the play
 * count and best results to preferences, plays the fanfare, and handles the Retry, Next and share
 * taps. init must keep its order: fonts before visuals, visuals before animations and saving,
 * because setupVisualObjects computes totalScore, totalFullcombo and totalAllgreat. Both the
 * animations and saveData read those values. Touch input only starts one second after
 * construction.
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

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.AutoParallaxBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.util.modifier.ease.EaseCircularIn;

public class CourseResultScene extends KeyListenScene implements IOnSceneTouchListener {

	/* font */
	Font fontB25White;
	Font fontB30White;
	Font fontB90White;
	Font fontB30Grey;
	Font fontB90Grey;
	Font fontB30Black;

	/* sprites */
	Sprite title;
	Sprite[] barSong;
	Sprite rightWing;
	Sprite leftWing;
	Sprite levelMarker;
	Sprite clearMessage;
	Sprite btnTwitter;
	Sprite btnRetry;
	Sprite btnNext;

	/* text */
	Text tCourseName;
	Text tRank;
	Text tTotalScore;
	Text[] tStage;
	Text[] tSongName;
	Text[] tGreatNum;
	Text[] tScore;
	Sprite[] iconFC;

	private Sound sPlay;
	private Sound sFullCombo;
	private Sound sAllGreat;
	private Music mPeople;
	private Music mResult;

	/* etc */
	private boolean isnoflick;
	/**
	 * Set by the first Retry or Next press so that later presses of either button do nothing.
	 */
	private boolean buttonFinished;
	private int totalScore; // MAX 2999997
	/**
	 * Only set when the course is cleared, and never together with totalAllgreat, because the
	 * clear-message branches are exclusive.
	 */
	private boolean totalFullcombo;
	private boolean totalAllgreat;
	/**
	 * True if at least one played stage reached a full combo; it decides whether the 2.7 s fanfare
	 * timer is registered.
	 */
	private boolean singleFullcombo;

	private CourseResultScene scene;
	private boolean google_link_enable;
	private Course course;
	/**
	 * Not used for display; it is passed unchanged to the play scene on Retry.
	 */
	private boolean rev;

	public CourseResultScene(MultiSceneActivity context, Course c,
			boolean rev) {
		super(context);
		// Opened before init because saveData, called from init, writes through this field.
		pref_course = getBaseActivity().getSharedPreferences("course",
				Context.MODE_PRIVATE);
		scene = this;
		course = c;
		this.rev = rev;
		init();
	}

	@Override
	public void init() {
		initialSettings();
		setupFonts();
		prepareSoundAndMusic();
		setupVisualObjects();
		animatedShowObjects();
		enableTouchDelayed();
		saveData();
		prestartSettings();
	}

	private void initialSettings() {
		buttonFinished = false;
		SharedPreferences op_pref = getBaseActivity().getSharedPreferences(
				"option", Context.MODE_PRIVATE);
		this.isnoflick = op_pref.getBoolean("noflick", false);
		this.singleFullcombo = false;
		this.totalFullcombo = false;
		this.totalAllgreat = false;
	}

	private void prestartSettings() {
		// Starts the result music only after everything is built and saved.
		mResult.play();
	}

	private SharedPreferences pref_course;

	private void saveData() {
		// increment playcount
		SharedPreferences pref = this.getBaseActivity().getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		SharedPreferences.Editor datawrite = pref.edit();
		// The play count goes up on every result, no-flick runs included.
		int count = pref.getInt("playCount", 0);
		datawrite.putInt("playCount", count + 1);
		datawrite.commit();
		if (!isnoflick) {
			// set high score
			SharedPreferences.Editor editor = pref_course.edit();
			// Keys join the course name, a tag and the level; for example, a course "Alpha" on
			// "easy" uses "Alphascoreeasy". The best score is replaced only when strictly greater.
			if (pref_course.getInt(course.name + "score" + course.level, 0) < this.totalScore) {
				editor.putInt(course.name + "score" + course.level, this.totalScore);
			}
			// Once stored as true, the flag is never written back to false.
			if (!pref_course.getBoolean(course.name + "allFullcombo"
					+ course.level, false)) {
				editor.putBoolean(course.name + "allFullcombo" + course.level, totalFullcombo || totalAllgreat);
			}
			if (course.clear) {
				String storeGauge = pref_course.getString(course.name + "clearGauge" + course.level, "");
				String nowGauge = course.gaugeType;
				// Gauges are ranked by getGaugeTypeNumber. A stored "normal" (2) is replaced by
				// "excite" (3), but a stored "excite" is kept after an "enjoy" clear. An empty
				// stored value ranks 0, so any known gauge replaces it.
				if (this.getGaugeTypeNumber(storeGauge) < this.getGaugeTypeNumber(nowGauge)) {
					editor.putString(course.name + "clearGauge" + course.level, course.gaugeType);
				}
			}
			editor.commit();
		}
	}

	private void setupVisualObjects() {
		/* define background */
		AutoParallaxBackground autoParallaxBackground = Utility
				.parallaxBackgroundOnResultScene(this);
		this.setBackground(autoParallaxBackground);

		/* header */
		title = Utility.image(this, "course_result_header.png");
		title.setPosition(600, 20);
		this.attachChild(title);

		btnRetry = Utility.image(this, "btn_retry.png");
		btnRetry.setPosition(573, 500);
		this.attachChild(btnRetry);

		btnNext = Utility.image(this, "btn_next.png");
		btnNext.setPosition(778, 500);
		this.attachChild(btnNext);

		btnTwitter = Utility.image(this, "twitter.png");
		btnTwitter.setPosition(10, 10);
		this.attachChild(btnTwitter);

		/* course name */
		tCourseName = Utility.text(this, fontB30White);
		tCourseName.setText(course.name);
		// Centres the name on x = 500 using its measured width.
		tCourseName.setPosition(500 - tCourseName.getWidth() / 2, 85);
		tCourseName.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		tCourseName.setAlpha(0);
		this.attachChild(tCourseName);

		/* right wing */
		rightWing = Utility.image(this, "course_result_wing.png");
		// The wings are children of the name text, so their positions are relative to it: 20 px
		// past its right edge and centred vertically on it.
		rightWing.setPosition(20 + tCourseName.getWidth(),
				tCourseName.getHeight() / 2 - rightWing.getHeight() / 2);
		rightWing.setAlpha(0);
		rightWing.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		tCourseName.attachChild(rightWing);

		/* left wing */
		leftWing = Utility.image(this, "course_result_wing.png");
		// The same image flipped horizontally makes the left wing; it sits its own width plus 20
		// px left of the text.
		leftWing.setScaleX(-1);
		leftWing.setPosition(-leftWing.getWidth() - 20, tCourseName.getHeight()
				/ 2 - leftWing.getHeight() / 2);
		leftWing.setAlpha(0);
		leftWing.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		tCourseName.attachChild(leftWing);

		Text tDescription = Utility.text(this, fontB25White);
		tDescription.setText("Great         Score");
		tDescription.setPosition(640, 125);
		this.attachChild(tDescription);

		/* song table */
		tStage = new Text[3];
		tSongName = new Text[3];
		tScore = new Text[3];
		tGreatNum = new Text[3];
		barSong = new Sprite[3];
		this.iconFC = new Sprite[3];
		for (int i = 0; i < 3; i++) {
			barSong[i] = Utility.image(this, "course_result_songbar.png");
			// The bars are centred on x = 490 and stacked at y = 150, 225 and 300.
			barSong[i].setPosition(490 - barSong[i].getWidth() / 2,
					150 + i * 75);
			// Additive blending, unlike the normal alpha blending used on the texts.
			barSong[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			barSong[i].setAlpha(0);
			this.attachChild(barSong[i]);

			/* stage text */
			tStage[i] = Utility.text(this, fontB30Black);
			if (i == 0)
				tStage[i].setText("1st");
			else if (i == 1)
				tStage[i].setText("2nd");
			else
				tStage[i].setText("3rd");
			tStage[i].setPosition(62 - tStage[i].getWidth() / 2,
					barSong[i].getHeight() / 2 - tStage[i].getHeight() / 2);
			tStage[i].setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			tStage[i].setAlpha(0);
			barSong[i].attachChild(tStage[i]);

			/* song name */
			tSongName[i] = Utility.text(this, fontB30White);
			tSongName[i].setText(course.song[i]);
			tSongName[i].setPosition(130,
					barSong[i].getHeight() / 2 - tSongName[i].getHeight() / 2);
			tSongName[i].setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			tSongName[i].setAlpha(0);
			barSong[i].attachChild(tSongName[i]);

			/* great num */
			if (!isnoflick)
				tGreatNum[i] = Utility.text(this, fontB30White);
			else
				tGreatNum[i] = Utility.text(this, fontB30Grey);
			// A stage with zero notes shows "--/--" and "--" instead of numbers.
			if (course.noteNum[i] != 0) {
				tGreatNum[i].setText(course.greatNum[i] + "/"
						+ course.noteNum[i]);
			} else {
				tGreatNum[i].setText("--/--");
			}
			// Right-aligned so that the text ends 185 px before the bar's right edge; the score
			// below ends 35 px before it.
			tGreatNum[i].setPosition(barSong[i].getWidth() - 185
					- tGreatNum[i].getWidth(), barSong[i].getHeight() / 2
					- tGreatNum[i].getHeight() / 2);
			tGreatNum[i].setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			tGreatNum[i].setAlpha(0);
			barSong[i].attachChild(tGreatNum[i]);

			/* score */
			if (!isnoflick)
				tScore[i] = Utility.text(this, fontB30White);
			else
				tScore[i] = Utility.text(this, fontB30Grey);
			if (course.noteNum[i] != 0) {
				tScore[i].setText("" + course.score[i]);
			} else {
				tScore[i].setText("--");
			}
			tScore[i].setPosition(barSong[i].getWidth() - 35
					- tScore[i].getWidth(), barSong[i].getHeight() / 2
					- tScore[i].getHeight() / 2);
			tScore[i].setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			tScore[i].setAlpha(0);
			barSong[i].attachChild(tScore[i]);

			// icon
			if (course.score[i] != 999999)
				iconFC[i] = Utility.image(this,
						"course_result_fullcombo_icon.png");
			else
				iconFC[i] = Utility.image(this, "course_result_allgreat_icon.png");
			iconFC[i].setPosition(820, -30);
			iconFC[i].setScale(0);
			barSong[i].attachChild(iconFC[i]);
		}

		/* rank text */
		if (!isnoflick)
			tRank = Utility.text(this, fontB90White);
		else
			tRank = Utility.text(this, fontB90Grey);
		// Rank thresholds on the three-song sum: 2999997 (3 × 999999) is SSS, and, for example, a
		// total of 2,750,000 gives S.
		this.totalScore = course.score[0] + course.score[1] + course.score[2];
		if (totalScore == 2999997) { // perfect
			tRank.setText("SSS");
		} else if (totalScore >= 2850000) {
			tRank.setText("SS");
		} else if (totalScore >= 2700000) {
			tRank.setText("S");
		} else if (totalScore >= 2400000) {
			tRank.setText("A");
		} else if (totalScore >= 2100000) {
			tRank.setText("B");
		} else {
			tRank.setText("C");
		}
		tRank.setPosition(280 - tRank.getWidth() / 2, 400);
		tRank.setScale(0);
		this.attachChild(tRank);

		// total score
		if (!isnoflick)
			tTotalScore = Utility.text(this, fontB30White);
		else
			tTotalScore = Utility.text(this, fontB30Grey);
		tTotalScore.setText("total " + totalScore);
		tTotalScore.setPosition(280 - tTotalScore.getWidth() / 2, 513);
		tTotalScore.setScale(0);
		this.attachChild(tTotalScore);

		if (course.level.equals("easy"))
			levelMarker = Utility.image(this, "level_easy.png");
		else
			levelMarker = Utility.image(this, "level_hard.png");
		levelMarker.setScale(0.7f);
		levelMarker.setPosition(10 + tTotalScore.getWidth(),
				tTotalScore.getHeight() / 2 - levelMarker.getHeight() / 2);
		// Kept hidden at scale 0 until its modifier grows it to 0.7 at 2.2 s.
		levelMarker.setScale(0);
		tTotalScore.attachChild(levelMarker);

		// Precedence runs all great, then full combo on all three stages, then the gauge type.
		if (course.clear) {
			if (totalScore == 2999997) {
				clearMessage = Utility.image(this,
						"course_result_message_all_great.png");
				totalAllgreat = true;
			} else if (course.maxCombo[0] == course.noteNum[0]
					&& course.maxCombo[1] == course.noteNum[1]
					&& course.maxCombo[2] == course.noteNum[2]) {
				clearMessage = Utility.image(this,
						"course_result_message_full_combo.png");
				totalFullcombo = true;
			} else if (course.gaugeType.equals("excite")) {
				clearMessage = Utility.image(this,
						"course_result_message_excite_clear.png");
			} else if (course.gaugeType.equals("normal")) {
				clearMessage = Utility.image(this,
						"course_result_message_normal_clear.png");
			} else if (course.gaugeType.equals("enjoy")) {
				clearMessage = Utility.image(this,
						"course_result_message_enjoy_clear.png");
			}
			clearMessage.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			clearMessage.setPosition(734 - clearMessage.getWidth() / 2, 390);
			clearMessage.setScale(0);
			this.attachChild(clearMessage);
		}

	}

	private void setupFonts() {
		fontB25White = Utility.font(this, "BOOKOSB.TTF", 25, Color.WHITE);
		fontB30White = Utility.font(this, "BOOKOSB.TTF", 30, Color.WHITE);
		fontB90White = Utility.font(this, "BOOKOSB.TTF", 90, Color.WHITE);
		fontB30Grey = Utility.font(this, "BOOKOSB.TTF", 30, Color.GRAY);
		fontB90Grey = Utility.font(this, "BOOKOSB.TTF", 90, Color.GRAY);
		fontB30Black = Utility.font(this, "BOOKOSB.TTF", 30, Color.BLACK);
	}

	/**
	 * Each sequence starts with a modifier that holds the value at 0, acting as a delay. The
	 * course name appears at 0.5 s, the bars at 0.8, 1.0 and 1.2 s, and the row texts at 0.8, 1.1
	 * and 1.4 s. The rank pops at 1.7 s, the total and level marker at 2.2 s, the stage icons at
	 * 2.7 s and the clear message at 3.2 s.
	 */
	public void animatedShowObjects() {
		tCourseName
				.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.5f, 0, 0),
						new ParallelEntityModifier(new AlphaModifier(1, 0, 1),
								new MoveYModifier(1, tCourseName.getY() + 20,
										tCourseName.getY()))));
		rightWing.registerEntityModifier(new SequenceEntityModifier(
				new AlphaModifier(0.5f, 0, 0), new AlphaModifier(1, 0, 1)));
		leftWing.registerEntityModifier(new SequenceEntityModifier(
				new AlphaModifier(0.5f, 0, 0), new AlphaModifier(1, 0, 1)));
		for (int i = 0; i < 3; i++) {
			barSong[i]
					.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(0.8f + i * 0.2f, 0, 0),
							new ParallelEntityModifier(new AlphaModifier(1, 0,
									1), new MoveYModifier(1,
									barSong[i].getY() + 20, barSong[i].getY()))));
			tStage[i].registerEntityModifier(new SequenceEntityModifier(
					new AlphaModifier(0.8f + i * 0.3f, 0, 0),
					new AlphaModifier(1, 0, 1)));
			tSongName[i]
					.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(0.8f + i * 0.3f, 0, 0),
							new AlphaModifier(1, 0, 1)));
			tGreatNum[i]
					.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(0.8f + i * 0.3f, 0, 0),
							new AlphaModifier(1, 0, 1)));
			tScore[i].registerEntityModifier(new SequenceEntityModifier(
					new AlphaModifier(0.8f + i * 0.3f, 0, 0),
					new AlphaModifier(1, 0, 1)));
			// Only stages with notes and a max combo equal to their note count get the icon pop.
			if (course.noteNum[i] != 0 && course.maxCombo[i] == course.noteNum[i]) {
				// The icon's X scale shrinks from 5 to 1 while its Y scale grows from 0 to 1,
				// eased over 0.5 s.
				iconFC[i]
						.registerEntityModifier(new SequenceEntityModifier(
								new ScaleModifier(2.7f, 0, 0),
								new ScaleModifier(0.5f, 5, 1, 0, 1, EaseCircularIn
										.getInstance())));
				singleFullcombo = true;
			}
		}
		tRank.registerEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(1.7f, 0, 0), new ScaleModifier(0.3f, 5, 1,
						0, 1, EaseCircularIn.getInstance())));
		tTotalScore
				.registerEntityModifier(new SequenceEntityModifier(
						new ScaleModifier(2.2f, 0, 0),
						new ScaleModifier(0.3f, 5, 1, 0, 1, EaseCircularIn
								.getInstance())));
		levelMarker.registerEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(2.2f, 0, 0), new ScaleModifier(0.3f, 3.5f,
						0.7f, 0, 0.7f, EaseCircularIn.getInstance())));
		if (course.clear) {
			clearMessage
					.registerEntityModifier(new SequenceEntityModifier(
							new ScaleModifier(3.2f, 0, 0),
							new ScaleModifier(0.3f, 5, 1, 0, 1, EaseCircularIn
									.getInstance())));
		}

		// ファンファーレ
		if (singleFullcombo) {
			// Fires together with the icon pop at 2.7 s; on a total all-great, the all-great sound
			// plays instead.
			registerUpdateHandler(new TimerHandler(2.7f, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (!totalAllgreat) {
						sFullCombo.play();
					} else {
						sAllGreat.play();
					}
				}
			}));
		}
		if (totalFullcombo || totalAllgreat) {
			// Fires with the clear message at 3.2 s, while the crowd music starts at once.
			registerUpdateHandler(new TimerHandler(3.2f, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (totalFullcombo) {
						sFullCombo.play();
					} else if (totalAllgreat) {
						sAllGreat.play();
					}
				}
			}));
			mPeople.play();
		}
	}

	@Override
	public final void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override
	public void prepareSoundAndMusic() {
		// All five sounds and tracks come from assets; any IOException is caught here.
		try {
			this.sPlay = SoundFactory.createSoundFromAsset(
					getBaseActivity().getEngine().getSoundManager(),
					getBaseActivity(), "playButton.ogg");
			this.sFullCombo = SoundFactory.createSoundFromAsset(
					getBaseActivity().getEngine().getSoundManager(),
					getBaseActivity(), "fullcombo.ogg");
			this.sAllGreat = SoundFactory.createSoundFromAsset(
					getBaseActivity().getEngine().getSoundManager(),
					getBaseActivity(), "allgreat.ogg");

			this.mPeople = MusicFactory.createMusicFromAsset(
					getBaseActivity().getEngine().getMusicManager(),
					getBaseActivity(), "people.ogg");
			this.mResult = MusicFactory.createMusicFromAsset(
					getBaseActivity().getEngine().getMusicManager(),
					getBaseActivity(), "result.ogg");
		} catch (final IOException ignored) {
		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Scene coordinates, compared directly with the button sprites' bounds.
		float pX = pSceneTouchEvent.getX();
		float pY = pSceneTouchEvent.getY();

		if (!this.buttonFinished) {
			if (pSceneTouchEvent.isActionDown()) {
				if (btnRetry.contains(pX, pY)) {
					buttonFinished = true;
					sPlay.play();
					Utility.blackFadeOut(this);
					Utility.showLoading(this);

					// Per-stage results, the stage counter and the clear flag are reset. The same
					// Course object is replayed at the same level.
					for (int i = 0; i < 3; i++) {
						this.course.score[i] = 0;
						this.course.maxCombo[i] = 0;
						this.course.greatNum[i] = 0;
						this.course.noteNum[i] = 0;
					}
					this.course.stage = 0;
					this.course.clear = true;
					// Replays the same course at the same level, with the rev flag passed through.
					Utility.transitionPlaySceneWithCourse(this, course, course.level, rev);
				} else if (btnNext.contains(pX, pY)) {
					buttonFinished = true;
					sPlay.play();
					Utility.blackFadeOut(this);
					Utility.transitionCourseSelectScene(this);
				}
			}
		}
		// The share button sits outside the buttonFinished guard and still works after Retry or
		// Next. Only the finger-down moment acts, so one tap opens the share page once.
		if (pSceneTouchEvent.isActionDown() && btnTwitter.contains(pX, pY)) { // response even after pushing Next
			// Builds the share text from the level, the no-flick flag, the rank, the totals and a
			// full-combo or all-great suffix.
			String msg = "";
			String dif = course.level;
			if (dif.equals("easy")) {
				dif = "Easy";
			} else {
				dif = "Hard";
			}
			if (this.isnoflick) {
				dif += ":No Flick";
			}

			String icon = "";
			// The rank is read back from the rank text set in setupVisualObjects.
			String rank = (String) tRank.getText();
			if (rank == "C")
				icon = "(｡>﹏<｡)";
			else if (rank == "B")
				icon = "(´▽`)";
			else if (rank == "A")
				icon = "(ﾉ≧ڡ≦)";
			else if (rank == "S")
				icon = "(≧▽≦)";
			else if (rank == "SS")
				icon = "╰(*´︶`*)╯";
			else if (rank == "SSS")
				icon = "＋。:.ﾟ٩(๑＞▽＜๑)۶:.｡＋ﾟ";

			String suffix = "";
			if (totalFullcombo) {
				suffix = " FC";
			}
			// The two flags are never both true, so at most one suffix applies.
			if (totalAllgreat) {
				suffix = " AG";
			}

			SharedPreferences languagePref = getBaseActivity().getSharedPreferences(
					"language", Context.MODE_PRIVATE);
			boolean isEnglish = languagePref.getBoolean("english", false);
			// The message language follows the "english" flag in the "language" preferences and
			// defaults to Japanese.
			if (!isEnglish) {
				msg = "ポケリズをプレイ！";
			} else {
				msg = "Now I play Pocket Rhythm! ";
			}
			msg += icon;
			msg += "\n";
			msg += "- Course : " + course.name + " (" + dif + ") ("
					+ course.gaugeType + ") total " + totalScore
					+ " average " + ((course.score[0] + course.score[1] + course.score[2])/3)
					+ " " + rank + suffix;
			msg += "\n";
			// The text is percent-encoded first; the hashtag appended after it is already encoded
			// as "%23" for "#".
			msg = Uri.encode(msg);
			msg += "%23pokerizu https://play.google.com/store/apps/details?id=jp.gartania.pokerizu";

			Uri uri = Uri.parse("http://twitter.com/share?text=" + msg);
			// Opens the share page in whichever app handles the link.
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			getBaseActivity().startActivity(i);
		}
		return true;
	}

	private void enableTouchDelayed() {
		// Until this timer fires, no listener is set, so touches in the first second never reach
		// onSceneTouchEvent.
		registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				scene.setOnSceneTouchListener(scene);
			}
		}));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns false, so this scene consumes no key events.
		return false;
	}

	public void onResume() {
		// Resumes the result music only if it is not already playing; onPause below pauses it only
		// if it is playing.
		if (!mResult.isPlaying()) {
			mResult.play();
		}
	}

	public void onPause() {
		if (mResult.isPlaying()) {
			mResult.pause();
		}
	}

	/**
	 * Ranks gauges for saving the best clear: excite 3, normal 2, enjoy 1; any other string, the
	 * empty default included, ranks 0.
	 */
	private int getGaugeTypeNumber (String gaugeType) {
		if (gaugeType.equals("excite")) return 3;
		if (gaugeType.equals("normal")) return 2;
		if (gaugeType.equals("enjoy"))	return 1;
		return 0;
	}
}
