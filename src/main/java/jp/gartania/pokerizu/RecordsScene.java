/*
 * Builds a scrollable records screen from saved preferences: the total play count, each song's
 * easy and hard scores with medal marks, each course's scores with a clear bar, and a tally of
 * earned medals. init lays everything out as Text and Sprite children of one transparent
 * rectangle, using the line and halfline counters as a layout cursor. The medal tally is written
 * last into rows reserved near the top, because its counts only exist after the song pass.
 * Dragging moves that rectangle between 0 and -max and keeps a ball on a vertical track in step
 * with it. Pressing the top button fades to black and switches to MainScene, and the looping music
 * follows the activity lifecycle until then.
 */
package jp.gartania.pokerizu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

/**
 * 記録をみるための画面。
 */
public class RecordsScene extends KeyListenScene implements IOnSceneTouchListener {

    private ITexture texture;
    private Font font;
    private Text t;

    /**
     * Read from the "english" key of the "language" preferences in init; it chooses the heading
     * text for every section.
     */
    private boolean english;

    /**
     * The "data" preference file; only its playCount value is read here.
     */
    SharedPreferences data;

    /**
     * Set once the top button is pressed. It blocks a second transition and keeps onResume and
     * onPause away from the music after it has been released.
     */
    private boolean finish = false;

    /**
     * Invisible parent of every record text and mark, so changing its Y scrolls the whole list at
     * once.
     */
    private Rectangle dummy;
    private int numberOfSongs;
    private int numberOfCourses;

    private Sprite topButton;

    private Sprite scrollBall;

    /**
     * Finger Y and container Y captured at touch-down; each move is measured from these anchors
     * rather than from the previous move.
     */
    float offsetY;
    float dummyY;
    private boolean touch = false;
    private Rectangle token;
    private Text target;

    public RecordsScene(MultiSceneActivity baseActivity) {
        super(baseActivity);

        // Must be assigned before init runs, because init reads playCount from it.
        data = getBaseActivity().getSharedPreferences("data", Context.MODE_PRIVATE);

        init();
    }

    @Override
    public void init() {
        attachChild(getBaseActivity().getResourceUtil().getSprite("background_dark.png"));
        attachChild(getBaseActivity().getResourceUtil().getSprite("background_records.png"));

        topButton = getBaseActivity().getResourceUtil().getSprite("button_top.png");
        topButton.setPosition(600f + 220, 500);
        // Additive blending, so the button brightens whatever lies under it instead of covering
        // it.
        topButton.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        attachChild(topButton);

        dummy = new Rectangle(0, 0, 100, 100, getBaseActivity().getVertexBufferObjectManager());
        attachChild(dummy);
        dummy.setAlpha(0);

        Rectangle scrollTrack = new Rectangle(950, 150, 2, 320, getBaseActivity().getVertexBufferObjectManager());
        attachChild(scrollTrack);
        scrollTrack.setZIndex(0);

        scrollBall = getBaseActivity().getResourceUtil().getSprite("progress_circle.png");
        // Centres the ball horizontally on the 2-px track and vertically on the track's top end,
        // which matches a scroll offset of 0.
        scrollBall.setPosition(scrollTrack.getX() + scrollTrack.getWidth() / 2 - scrollBall.getWidth() / 2,
                scrollTrack.getY() - scrollBall.getHeight() / 2);
        scrollBall.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        attachChild(scrollBall);
        // The ball gets a higher z-index than the track, and sortChildren below applies it so the
        // ball draws on top.
        scrollBall.setZIndex(1);

        sortChildren();

        // フォント設定
        texture = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // This base path is static in FontFactory, so it also applies to later asset font loads
        // elsewhere.
        FontFactory.setAssetBasePath("font/");
        font = FontFactory.createFromAsset(getBaseActivity().getFontManager(), texture, getBaseActivity().getAssets(), "mplus-1p-medium.ttf", 30, true, Color.WHITE);
        font.load();

        // 記録をみる
        int playCount = data.getInt("playCount", 0);

        line = 0;
        halfline = 0;

        SharedPreferences languagePref = getBaseActivity().getSharedPreferences("language", Context.MODE_PRIVATE);
        english = languagePref.getBoolean("english", false);

        if (!english) {
            addPlaneString("総プレイ回数：" + playCount);
        } else {
            addPlaneString("Total Play Count : " + playCount);
        }
        addPlaneString("");

        // Remembers the row after the play count so the medal tally can be written there after the
        // score pass has filled the counters.
        int gearLine = line;

        // Reserves exactly the six rows the tally later uses: the header, "easy", the easy counts,
        // "hard", the hard counts and a blank row.
        line += 6;
        addScoreData();

        line++;

        addCourseData();

        max = line * 40 + halfline * 20 - 500;

        // 初期化
        line = gearLine;
        halfline = 0;

        if (!english) {
            addPlaneString("獲得称号");
        } else {
            addPlaneString("Gotten Gear");
        }

        addPlaneString("easy");
        // addPlaneString("easy") has already advanced the cursor, so these three icons land on the
        // counts row that follows.
        addImage(0, -8, 0.8f, "mark_bronze.png");
        addImage(240, -8, 0.8f, "mark_silver.png");
        addImage(480, -8, 0.8f, "mark_gold.png");
        addPlaneString("\u3000\u3000× " + bronze + " / " + numberOfSongs);
        // Stepping back a row keeps the next count on the same row. Its horizontal place comes
        // from leading ideographic spaces, not from an x position.
        line--;
        addPlaneString("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000× " + silver + " / " + numberOfSongs);
        line--;
        addPlaneString("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000× " + gold + " / " + numberOfSongs);

        addPlaneString("hard");
        addImage(0, -8, 0.8f, "mark_bronze.png");
        addImage(240, -8, 0.8f, "mark_silver.png");
        addImage(480, -8, 0.8f, "mark_gold.png");
        addPlaneString("\u3000\u3000× " + bronzeh + " / " + numberOfSongs);
        line--;
        addPlaneString("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000× " + silverh + " / " + numberOfSongs);
        line--;
        addPlaneString("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000× " + goldh + " / " + numberOfSongs);

        addPlaneString("");

        setOnSceneTouchListener(this);

        // Expects prepareSoundAndMusic to have created mMusic before init runs.
        mMusic.play();
    }

    private int line;
    private int halfline;

    private int max;

    /**
     * Places a text at the cursor under the dummy container and advances one row. The field t
     * keeps only the most recently added text.
     */
    private void addPlaneString(String s) {
        t = new Text(50, 50 + line * 40 + halfline * 20, font, s, getBaseActivity().getVertexBufferObjectManager());
        dummy.attachChild(t);
        line++;
    }

    /**
     * Places a sprite on the cursor's current row without advancing it, so it shares that row with
     * the next text. The 50 + x term matches the text's left margin.
     */
    private void addImage(int x, int y, float size, String file) {
        Sprite s = getBaseActivity().getResourceUtil().getSprite(file);
        s.setPosition(50 + x, (line * 40) + 50 + y + halfline * 20);
        s.setScale(size);
        s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        dummy.attachChild(s);
    }

    /**
     * Same placement as addImage, but with normal alpha blending instead of additive.
     */
    private void addImage2(int x, int y, float size, String file) {
        Sprite s = getBaseActivity().getResourceUtil().getSprite(file);
        s.setPosition(50 + x, (line * 40) + 50 + y + halfline * 20);
        s.setScale(size);
        s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        dummy.attachChild(s);
    }

    /**
     * Medal tallies for easy and hard, built up by addScoreData and then printed in the reserved
     * tally rows.
     */
    int bronze, silver, gold, bronzeh, silverh, goldh;
    /**
     * Each song takes its title row plus one row for easy and hard, then a 20-px half step. Three
     * songs therefore use 1 header row, 6 rows and 4 half steps.
     */
    private void addScoreData() {
        if (!english) {
            addPlaneString("スコアデータ");
        } else {
            addPlaneString("Score Data");
        }
        halfline++;
        SharedPreferences data = getBaseActivity().getSharedPreferences("song", Context.MODE_PRIVATE);
        // Song titles are separated by ';', and the number of pieces is the denominator shown in
        // the tally.
        String[] song = SongTitleList.list.split(";");
        numberOfSongs = song.length;

        for (int i = 0; i < song.length; i++) {
            addPlaneString(song[i]);

            // The three medal tests are independent. A score of 999999 earns both bronze (at least
            // 950000) and gold, and silver depends only on the stored "efc" flag. The marks sit
            // side by side at x 260, 290 and 320.
            if(data.getInt(song[i] + "easy", 0) >= 950000) {
                bronze++;
                addImage(260, -8, 0.8f, "mark_bronze.png");
            }
            if(data.getBoolean(song[i] + "efc", false)) {
                silver++;
                addImage(290, -8, 0.8f, "mark_silver.png");
            }
            if(data.getInt(song[i] + "easy", 0) == 999999) {
                gold++;
                addImage(320, -8, 0.8f, "mark_gold.png");
            }

            addPlaneString("\u3000easy");
            line--;
            addPlaneString("\u3000\u3000\u3000\u3000" + data.getInt(song[i] + "easy", 0));
            line--;

            // The same rules apply to hard, using the "hfc" flag, with the marks shifted to x 650,
            // 680 and 710 beside the hard column.
            if(data.getInt(song[i] + "hard", 0) >= 950000) {
                bronzeh++;
                addImage(650, -8, 0.8f, "mark_bronze.png");
            }
            if(data.getBoolean(song[i] + "hfc", false)) {
                silverh++;
                addImage(680, -8, 0.8f, "mark_silver.png");
            }
            if(data.getInt(song[i] + "hard", 0) == 999999) {
                goldh++;
                addImage(710, -8, 0.8f, "mark_gold.png");
            }

            addPlaneString("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000hard");
            line--;
            addPlaneString("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000" + data.getInt(song[i] + "hard", 0));
            // Adds a half-row gap after each song.
            halfline++;
        }
    }

    /**
     * Uses the same row layout as the score data, but each difficulty gets at most one bar, chosen
     * by priority.
     */
    private void addCourseData() {
        if (!english) {
            addPlaneString("コースデータ");
        } else {
            addPlaneString("Course Data");
        }
        halfline++;

        SharedPreferences data = getBaseActivity().getSharedPreferences("course", Context.MODE_PRIVATE);
        String[] course = CourseTitleList.list.split(";");

        for (int i = 0; i < course.length; i++) {
            addPlaneString(course[i]);

            // Priority order is: score 2999997 gives gold, else an all-full-combo flag gives
            // silver, else the stored gauge gives red for "excite", blue for "normal" or white for
            // "enjoy". Any other gauge value draws no bar.
            if(data.getInt(course[i] + "score" + "easy", 0) == 2999997){
                addImage2(260, -21, 0.6f, "course_bar_light_gold.png");
            } else if(data.getBoolean(course[i] + "allFullcombo" + "easy", false)){
                addImage2(260, -21, 0.6f, "course_bar_light_silver.png");
            } else if(data.getString(course[i] + "clearGauge" + "easy", "").equals("excite")){
                addImage2(260, -21, 0.6f, "course_bar_light_red.png");
            } else if(data.getString(course[i] + "clearGauge" + "easy", "").equals("normal")){
                addImage2(260, -21, 0.6f, "course_bar_light_blue.png");
            } else if(data.getString(course[i] + "clearGauge" + "easy", "").equals("enjoy")){
                addImage2(260, -21, 0.6f, "course_bar_light_white.png");
            }

            addPlaneString("\u3000easy");
            line--;
            addPlaneString("\u3000\u3000\u3000\u3000" + data.getInt(course[i] + "score" + "easy", 0));
            line--;

            // The same priority chain applies to hard, with the bar drawn at x 650 under the hard
            // column.
            if(data.getInt(course[i] + "score" + "hard", 0) == 2999997){
                addImage2(650, -21, 0.6f, "course_bar_light_gold.png");
            } else if(data.getBoolean(course[i] + "allFullcombo" + "hard", false)){
                addImage2(650, -21, 0.6f, "course_bar_light_silver.png");
            } else if(data.getString(course[i] + "clearGauge" + "hard", "").equals("excite")){
                addImage2(650, -21, 0.6f, "course_bar_light_red.png");
            } else if(data.getString(course[i] + "clearGauge" + "hard", "").equals("normal")){
                addImage2(650, -21, 0.6f, "course_bar_light_blue.png");
            } else if(data.getString(course[i] + "clearGauge" + "hard", "").equals("enjoy")){
                addImage2(650, -21, 0.6f, "course_bar_light_white.png");
            }

            addPlaneString("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000hard");
            line--;
            addPlaneString("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000" + data.getInt(course[i] + "score" + "hard", 0));
            halfline++;
        }
    }

    @Override
    public void prepareSoundAndMusic() {
        // If an asset fails to load, the IOException is swallowed and the fields not yet assigned
        // stay unset.
        try {
            sClick = SoundFactory.createSoundFromAsset(getBaseActivity().getEngine().getSoundManager(), getBaseActivity(), "arrowButton.ogg");
            sButton = SoundFactory.createSoundFromAsset(getBaseActivity().getEngine().getSoundManager(), getBaseActivity(), "playButton.ogg");
            mMusic = MusicFactory.createMusicFromAsset(getBaseActivity().getEngine().getMusicManager(), getBaseActivity(), "music_records.ogg");
            mMusic.setLooping(true);
        } catch (final IOException e) {
        }
    }

    /* 音楽 */
    private Music mMusic;

    /* クリック音 */
    private Sound sClick;
    private Sound sButton;

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Returns false, so key events are never consumed by this scene.
        return false;
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // The top button reacts only to a touch-down inside its bounds.
        if (topButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())
                && pSceneTouchEvent.isActionDown()) {
            if (!finish) {
                finish = true;
                if (mMusic.isPlaying()) {
                    mMusic.pause();
                }
                // Releases the music after pausing it. The finish flag set above keeps onResume
                // and onPause from touching it again.
                mMusic.release();
                sButton.play();

                final Sprite black = getBaseActivity().getResourceUtil().getSprite("black.png");
                // A black overlay fades from alpha 0 to 1 over one second.
                black.registerEntityModifier(new AlphaModifier(1, 0, 1));
                attachChild(black);

                // Fires at 1.1 s, just after the fade ends, then resets the shared textures and
                // shows MainScene.
                registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
                    @Override
                    public void onTimePassed(final TimerHandler pTimerHandler) {
                        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
                        KeyListenScene scene = new MainScene(getBaseActivity());
                        getBaseActivity().getEngine().setScene(scene);
                    }
                }));
            }
        }

        // Anchors are captured on every touch-down, including one that hits the top button.
        if (pSceneTouchEvent.isActionDown()) {
            offsetY = pSceneTouchEvent.getY();
            dummyY = dummy.getY();
        } else if (pSceneTouchEvent.isActionMove()) {
            // Drag distance is multiplied by 4. Dragging 25 px up from an anchor of dummyY = -100
            // gives -100 + (-25)*4 = -200, which is then clamped into [-max, 0].
            float newY = dummyY + (-offsetY + pSceneTouchEvent.getY()) * 4f;
            if (newY > 0) {
                newY = 0f;
            } else if(newY < -max) {
                newY = -max;
            }
            dummy.setY(newY);
            if (token != null) {
                if (!token.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                    detachChild(token);
                    touch = false;
                }
            }

            // Maps a scroll of 0..max onto the ball's centre moving from 150 to 470 along the
            // 320-px track. With max 940 and dummy at -470, the centre sits at 310.
            scrollBall.setY(150 - scrollBall.getHeight()/2 + -dummy.getY() * 320f / max);
        } else if (pSceneTouchEvent.isActionUp()) {
            if (target != null) {
                target.setColor(0.4f, 0.8f, 1f);
                touch = false;
                detachChild(token);
            }
        }

        return false;
    }

    // -----------------------------------------
    // サイクルメソッド
    // -----------------------------------------

    public void onResume() {
        // Resumes the music only while the scene is still active and the music is not already
        // playing.
        if (!finish && !mMusic.isPlaying())
            mMusic.play();
    }

    public void onPause() {
        // Pauses the music only while the scene is still active.
        if (!finish && mMusic.isPlaying())
            mMusic.pause();
    }

    @Override
    public final void onManagedUpdate(final float pSecondsElapsed) {
        // Only delegates to the base update.
        super.onManagedUpdate(pSecondsElapsed);
    }

    /**
     * Pairs a display name with a link string, both stored exactly as passed.
     */
    class Url {
        String name;
        String url;

        public Url(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }
}
