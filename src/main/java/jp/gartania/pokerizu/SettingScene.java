/*
 * Runs a calibration screen where the player adjusts a timing setting while notes scroll toward a
 * target bar in time with a song. init builds the sprites and font, fills the shared noteList with
 * evenly spaced note timings and, 3 s later, gameStart registers countHandler; that handler
 * advances count one step per firing, spawns each note SPEED steps before its timing, moves notes
 * from count and removes notes and fades that are done. Arrow touches change num, save it at once
 * under "num" in the "setting" preferences and move the target bar through showNum. The top button
 * sets finish, releases the audio, fades to black and switches to MainScene.
 */
package jp.gartania.pokerizu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class SettingScene extends KeyListenScene implements IOnSceneTouchListener {
    /**
     * Tempo times ten; 1600 gives 160 beats per minute, from which init derives the arrow pulse,
     * the note spacing and SPEED.
     */
    private int BPMx10;
    /**
     * Seconds from the start of counting until the music is started.
     */
    private float OFFSET;
    /**
     * Count steps a note spends moving from its spawn point to the target position; 2700000 / 1600
     * = 1687 by integer division.
     */
    private int SPEED;
    private int TAG_NOTE_TAP;
    private int TAG_TAP_FLASH;
    private int beatCount;
    /**
     * Advanced once per countHandler firing; 0 means counting has not started, which is what
     * gameStart checks.
     */
    private int count;
    /**
     * Set once by the top button; after that, touches, the music callback and onPause/onResume
     * leave the released audio alone.
     */
    private boolean finish;
    private Sprite leftArrow;
    private Music mMusic;
    private final TimerHandler countHandler;
    /**
     * Timing of the next note to spawn, read from noteList at index noteCount.
     */
    private int nextNoteCount;
    /**
     * Static, so every SettingScene instance shares it; init clears and refills it.
     */
    private static final ArrayList<Note> noteList;
    private int noteCount;
    private Text numText;
    private Sprite rightArrow;
    private Sound sButton;
    private Sound sClick;
    private Sprite tbar;
    /**
     * Index in noteList of the oldest note still on screen; it rises by one each time a note
     * scrolls off, which holds because notes spawn and leave in index order.
     */
    private int targetNoteNum;
    private Text text;
    private Sprite topButton;
    /**
     * Offset setting in hundredths as showNum displays it, loaded from and saved to the "num" key.
     */
    private int num;
    private SharedPreferences pref;

    static {
        noteList = new ArrayList<Note>();
    }

    public SettingScene(final MultiSceneActivity baseActivity) {
        super(baseActivity);
        this.BPMx10 = 1600;
        this.OFFSET = 2.59f;
        this.TAG_NOTE_TAP = 21;
        this.TAG_TAP_FLASH = 22;
        this.finish = false;
        this.countHandler = new TimerHandler(0.001f, true, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                // A note spawns exactly SPEED steps before its timing; with the init values the
                // first note has timing 2625, so it spawns at count 938. After the last note
                // nextNoteCount keeps the last timing, and since count only grows the condition
                // never matches again.
                if (SettingScene.this.count == SettingScene.this.nextNoteCount - SettingScene.this.SPEED) {
                    SettingScene.this.addTapNote();
                    SettingScene.this.noteCount = SettingScene.this.noteCount + 1;
                    if (SettingScene.this.noteCount < SettingScene.noteList.size()) {
                        SettingScene.this.nextNoteCount = SettingScene.noteList.get(SettingScene.this.noteCount).getTiming();
                    }
                }
                int i;
                for (i = 0; i < SettingScene.this.getChildCount(); ++i) {
                    if (SettingScene.this.getChildByIndex(i) instanceof Sprite) {
                        final Sprite note = (Sprite) SettingScene.this.getChildByIndex(i);
                        if (note.getTag() == SettingScene.this.TAG_NOTE_TAP) {
                            final int timing = SettingScene.noteList.get((Integer) note.getUserData()).getTiming();
                            // Integer maths: a note spawns at x = 470 - 800 = -330 (replacing the
                            // position from addTapNote in this same firing), reaches 470 at its
                            // timing and passes 750 once count - timing reaches 593, when 800 *
                            // 593 / 1687 = 281.
                            note.setX((float) (470 + 800 * (SettingScene.this.count - timing) / SettingScene.this.SPEED));
                            if (note.getX() > 750.0f) {
                                SettingScene.this.detachChild(note);
                                SettingScene.this.targetNoteNum = SettingScene.this.targetNoteNum + 1;
                                // detachChild shifts later children down one index, so i steps
                                // back to visit the child now at this index.
                                --i;
                            }
                        }
                    }
                }
                i = 0;
                while (i < SettingScene.this.getChildCount()) {
                    if (SettingScene.this.getChildByIndex(i) instanceof Sprite) {
                        final Sprite flash = (Sprite) SettingScene.this.getChildByIndex(i);
                        // A flash is removed once its 0.5 s AlphaModifier has brought alpha to 0.
                        if (flash.getTag() == SettingScene.this.TAG_TAP_FLASH && flash.getAlpha() == 0.0f) {
                            SettingScene.this.detachChild(flash);
                        }
                    }
                    ++i;
                }
                // Incremented last, so the spawn check and positions above use the value from
                // before this step.
                SettingScene.this.count = SettingScene.this.count + 1;
            }
        });
        this.init();
    }

    private final void addTapNote() {
        // The region is cached in ResourceUtil, so only the first note loads the image.
        final Sprite note = this.getBaseActivity().getResourceUtil().getSprite("tap_note_original.png");
        note.setTag(this.TAG_NOTE_TAP);
        note.setPosition(-130.0f, 230.0f);
        // The note's index in noteList, used by the tick loop to look up its timing and by touches
        // to match targetNoteNum.
        note.setUserData(this.noteCount);
        this.attachChild(note);
    }

    private final void gameStart() {
        // Runs only while count is 0, before the counter has taken its first step.
        if (this.count == 0) {
            // Unregistering first keeps the handler from being registered twice.
            this.unregisterUpdateHandler(this.countHandler);
            this.registerUpdateHandler(this.countHandler);
            // One-shot timer: OFFSET seconds after counting starts it plays the music if it is not
            // playing, or pauses it if it is, unless finish has been set.
            this.registerUpdateHandler(new TimerHandler(this.OFFSET, new ITimerCallback() {
                public void onTimePassed(final TimerHandler pTimerHandler) {
                    if (!SettingScene.this.finish) {
                        if (SettingScene.this.mMusic.isPlaying()) {
                            SettingScene.this.mMusic.pause();
                        } else {
                            SettingScene.this.mMusic.play();
                        }
                    }
                }
            }));
        }
    }

    @Override
    public void init() {
        this.pref = this.getBaseActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        this.num = this.pref.getInt("num", 0);
        final Sprite back = this.getBaseActivity().getResourceUtil().getSprite("background_setting.png");
        this.attachChild(back);
        Sprite horizon = this.getBaseActivity().getResourceUtil().getSprite("background_setting_horizon.png");
        // Additive blending for the overlay sprites.
        horizon.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        horizon.setPosition(0.0f, 250.0f);
        this.attachChild(horizon);
        // 600 / 1600 = 0.375 s, one beat; each arrow grows over one beat and shrinks over the
        // next.
        final float secondsPerBeat = 600.0f / this.BPMx10;
        this.leftArrow = this.getBaseActivity().getResourceUtil().getSprite("background_setting_arrow.png");
        this.leftArrow.setPosition(260.0f, 450.0f);
        this.leftArrow.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(secondsPerBeat, 0.8f, 1.0f, EaseCircularIn.getInstance()), new ScaleModifier(secondsPerBeat, 1.0f, 0.8f, EaseCircularOut.getInstance()))));
        this.leftArrow.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        this.attachChild(this.leftArrow);
        this.rightArrow = this.getBaseActivity().getResourceUtil().getSprite("background_setting_arrow.png");
        // Rotating 180 degrees about 50,50 mirrors the shared arrow image for the right side.
        this.rightArrow.setRotationCenter(50.0f, 50.0f);
        this.rightArrow.setRotation(180.0f);
        this.rightArrow.setPosition(640.0f, 450.0f);
        this.rightArrow.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(secondsPerBeat, 0.8f, 1.0f, EaseCircularIn.getInstance()), new ScaleModifier(secondsPerBeat, 1.0f, 0.8f, EaseCircularOut.getInstance()))));
        this.rightArrow.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        this.attachChild(this.rightArrow);
        this.tbar = this.getBaseActivity().getResourceUtil().getSprite("background_setting_target.png");
        // Centres the bar on 500,260; showNum later shifts it by num.
        this.tbar.setPosition(500.0f - this.tbar.getWidth() / 2.0f, 260.0f - this.tbar.getHeight() / 2.0f);
        this.tbar.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        this.attachChild(this.tbar);
        this.topButton = this.getBaseActivity().getResourceUtil().getSprite("button_top.png");
        this.topButton.setPosition(820.0f, 500.0f);
        this.topButton.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        this.attachChild(this.topButton);
        // Uses the English description when the "english" flag in the "language" preferences is
        // true.
        horizon = this.getBaseActivity().getResourceUtil().getSprite((this.getBaseActivity().getSharedPreferences("language", Context.MODE_PRIVATE).getBoolean("english", false) ? "setting_description_e.png" : "setting_description.png"));
        horizon.setPosition(70.0f, 30.0f);
        this.attachChild(horizon);
        // A 512x512 atlas for an 80 px anti-aliased white font.
        final ITexture texture = new BitmapTextureAtlas(this.getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        FontFactory.setAssetBasePath("font/");
        final Font font = FontFactory.createFromAsset(this.getBaseActivity().getFontManager(), texture, this.getBaseActivity().getAssets(), "BOOKOSB.TTF", 80.0f, true, Color.WHITE);
        font.load();
        final VertexBufferObjectManager vertexBufferObjectManager = this.getBaseActivity().getVertexBufferObjectManager();
        (this.numText = new Text(-100.0f, 40.0f, font, "     ", vertexBufferObjectManager)).setPosition(500.0f - this.numText.getWidth() / 2.0f, 500.0f - this.numText.getHeight() / 2.0f);
        this.showNum(this.num);
        this.attachChild(this.numText);
        SettingScene.noteList.clear();
        // Timings are i * 10000 * 60 / BPMx10 for i = 7, 11, ..., 199, so 49 notes at 375 steps
        // per beat: 2625, 4125, 5625 and so on, 1500 steps apart.
        for (int i = 7; i < 200; i += 4) {
            SettingScene.noteList.add(new Note(i * 10000 * 60 / this.BPMx10, 0, 0, 1.0f));
        }
        this.count = 0;
        this.noteCount = 0;
        this.targetNoteNum = 0;
        this.beatCount = 0;
        this.nextNoteCount = SettingScene.noteList.get(this.noteCount).getTiming();
        this.SPEED = 2700000 / this.BPMx10;
        this.setOnSceneTouchListener(this);
        // Counting starts 3 s after init.
        this.registerUpdateHandler(new TimerHandler(3.0f, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                SettingScene.this.gameStart();
            }
        }));
    }

    @Override
    public void prepareSoundAndMusic() {
        try {
            // Assets are read under the mfx/ base path set in ResourceUtil.getInstance; an
            // IOException is swallowed and any field not yet assigned stays null.
            this.sClick = SoundFactory.createSoundFromAsset(this.getBaseActivity().getEngine().getSoundManager(), this.getBaseActivity(), "arrowButton.ogg");
            this.sButton = SoundFactory.createSoundFromAsset(this.getBaseActivity().getEngine().getSoundManager(), this.getBaseActivity(), "playButton.ogg");
            this.mMusic = MusicFactory.createMusicFromAsset(this.getBaseActivity().getEngine().getMusicManager(), this.getBaseActivity(), "just.ogg");
        } catch (IOException ex) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Returns false, so the scene consumes no key events.
        return false;
    }

    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
        // Each branch also needs a down event and finish unset, so drags and touches after leaving
        // do nothing; where sprites overlap, the left arrow is checked first.
        if (this.leftArrow.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && pSceneTouchEvent.isActionDown() && !this.finish) {
            this.sClick.play();
            --this.num;
            final SharedPreferences.Editor editor = this.pref.edit();
            editor.putInt("num", this.num);
            // commit writes synchronously, so the new value is stored before the display updates.
            editor.commit();
            this.showNum(this.num);
        } else if (this.rightArrow.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && pSceneTouchEvent.isActionDown() && !this.finish) {
            this.sClick.play();
            ++this.num;
            final SharedPreferences.Editor editor = this.pref.edit();
            editor.putInt("num", this.num);
            editor.commit();
            this.showNum(this.num);
        } else if (this.topButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && pSceneTouchEvent.isActionDown() && !this.finish) {
            // Set first so no later touch, callback or pause handler uses mMusic after it is
            // released below.
            this.finish = true;
            if (this.mMusic.isPlaying()) {
                this.mMusic.pause();
            }
            this.mMusic.release();
            this.mMusic = null;
            this.sClick.release();
            this.sClick = null;
            this.sButton.play();
            final Sprite black = this.getBaseActivity().getResourceUtil().getSprite("black.png");
            // The black overlay fades from alpha 0 to 1 over 1 s; the 1.1 s timer below switches
            // scenes just after it is opaque.
            black.registerEntityModifier(new AlphaModifier(1.0f, 0.0f, 1.0f));
            this.attachChild(black);
            this.registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
                public void onTimePassed(final TimerHandler pTimerHandler) {
                    // resetAllTexture unloads every tracked atlas, including those behind this
                    // scene's sprites, so it runs only after the fade and right before MainScene
                    // is built.
                    ResourceUtil.getInstance(SettingScene.this.getBaseActivity()).resetAllTexture();
                    final MainScene mScene = new MainScene(SettingScene.this.getBaseActivity());
                    SettingScene.this.getBaseActivity().getEngine().setScene(mScene);
                }
            }));
        } else if (pSceneTouchEvent.isActionDown()) {
            // Any other down touch scans the children for the target note to flash.
            for (int i = 0; i < this.getChildCount(); ++i) {
                if (this.getChildByIndex(i) instanceof Sprite) {
                    final Sprite note = (Sprite) this.getChildByIndex(i);
                    // Only the note at index targetNoteNum, the oldest on screen, gets a tap_note
                    // flash; it is tagged TAG_TAP_FLASH so the tick loop does not move it.
                    if (note.getTag() == this.TAG_NOTE_TAP && this.targetNoteNum == (Integer) note.getUserData()) {
                        final Sprite tap = this.getBaseActivity().getResourceUtil().getSprite("tap_note.png");
                        tap.setPosition(note.getX(), note.getY());
                        tap.registerEntityModifier(new AlphaModifier(0.5f, 1.0f, 0.0f));
                        tap.setTag(this.TAG_TAP_FLASH);
                        this.attachChild(tap);
                    }
                }
            }
        }
        return false;
    }

    public void onPause() {
        // finish is checked before mMusic, which is null once the top button has run.
        if (!this.finish && this.mMusic.isPlaying()) {
            this.mMusic.pause();
        }
    }

    public void onResume() {
        if (!this.finish && !this.mMusic.isPlaying()) {
            this.mMusic.play();
        }
    }

    @Override
    public final void onManagedUpdate(final float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
    }

    private void showNum(final int i) {
        // num is in hundredths: -5 shows "-0.05", 12 shows "+0.12" and 0 shows "+0.0", since a
        // plus sign is added for zero and positive values.
        final double n = i / 100.0;
        this.numText.setText(new StringBuilder().append(n).toString());
        if (n >= 0.0) {
            this.numText.setText("+" + this.numText.getText());
        }
        // Recentred on x = 500 because the text width changes with its content.
        this.numText.setPosition(500.0f - this.numText.getWidth() / 2.0f, 500.0f - this.numText.getHeight() / 2.0f);
        // 8000 / 1600 = 5 by integer division, so each unit of num moves the bar 5 px, e.g. num =
        // 12 shifts it 60 px right of centre; it reads this.num rather than the argument.
        this.tbar.setX(500.0f - this.tbar.getWidth() / 2.0f + 8000 / this.BPMx10 * this.num);
    }
}
