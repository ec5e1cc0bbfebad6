/*
 * Builds the scrollable download screen for extend packs: a fixed background, a "top" button, and
 * a scroll layer (dummy) holding help text and one row per pack with download and detail buttons
 * and its current state. Touches go through onSceneTouchEvent, which works in one of two modes
 * depending on isPopupShow: dragging and button taps on the list, or taps on the popup's own
 * buttons. Starting a download registers a DownloadProgressBroadcastReceiver and then starts
 * DownloadService with the pack URL. The receiver's broadcasts update the popup's progress text on
 * the engine's update thread until 100 %, when an OK button appears that fades out to MainScene.
 */
package jp.gartania.pokerizu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.IOException;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.util.HorizontalAlign;

/**
 * Shared state ties the parts together. dummy and max drive scrolling, popup and btn1..btn4 track
 * which popup buttons are live (null means not shown), tProgress is the text the receiver
 * rewrites, and finish locks out all input once a fade to MainScene has begun.
 */
public class DownloadScene extends KeyListenScene implements IOnSceneTouchListener {
    private Sprite topButton;
    private int selectstep;

    private Sound sClick;
    private Sound sButton;
    private Sound sFinish;
    private Music mMusic;
    private ITexture texture;
    private ITexture texture2;
    private Font font;
    private Font font2;

    /**
     * When true, touches go only to the popup buttons and the list cannot scroll or open another
     * popup.
     */
    boolean isPopupShow = false;

    private Sprite scrollBall;//スライダ

    private Rectangle dummy;//すべて子にもつダミー。ドラッグしてスクロールさせるもの
    private Rectangle token;

    /**
     * Touch Y and dummy Y recorded at finger-down. Each move positions the layer relative to
     * these, not to the previous move.
     */
    float offsetY;//スクロールさせる距離の計算用
    float dummyY;

    /**
     * Distance in pixels the layer may scroll up; dummy Y is kept within -max..0.
     */
    private int max;//スクロール時の上限
    String url;

    DownloadProgressBroadcastReceiver progressReceiver;
    IntentFilter intentFilter;
    Intent intent;

    private Text t;// スクロールさせるテキスト

    private boolean english;
    /**
     * Layout cursor: each text row sits 40 pixels below the previous one, plus 20 pixels per
     * halfline step.
     */
    private int line;
    private int halfline;
    Sprite popup;
    private Text target;
    /**
     * btn1 starts a download, btn2 cancels, btn3 is the OK shown after a finished download, and
     * btn4 closes the detail popup.
     */
    Sprite btn1, btn2, btn3, btn4;
    Text tProgress;

    /**
     * Set once a fade-out to MainScene starts; after that every touch is swallowed and
     * onResume/onPause leave the released music alone.
     */
    private boolean finish = false;
    private boolean touch = false;

    /**
     * Number of packs listed. It also bounds the tag ranges that onSceneTouchEvent accepts as
     * download or detail buttons.
     */
    private int extendFileNum = 8;

    public DownloadScene(MultiSceneActivity baseActivity) {
        super(baseActivity);
        init();
    }

    @Override
    public void init() {
        Sprite background = getBaseActivity().getResourceUtil().getSprite("background_dark.png");
        attachChild(background);

        Sprite back = getBaseActivity().getResourceUtil().getSprite("background_download.png");
        // sortChildren below orders children by z index, so this layer (5) is drawn after the
        // scroll track (0), the scroll ball (1) and the other default-0 children.
        back.setZIndex(5);
        this.attachChild(back);

        topButton = getBaseActivity().getResourceUtil().getSprite("button_top.png");
        topButton.setPosition(820, 500);
        topButton.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        attachChild(topButton);

        // An invisible 100x100 rectangle used only as a parent. Moving its Y scrolls every text
        // row and list button attached to it together.
        dummy = new Rectangle(0, 0, 100, 100, getBaseActivity().getVertexBufferObjectManager());
        attachChild(dummy);
        dummy.setAlpha(0f);

        // スクロールバー
        Rectangle scrollTrack = new Rectangle(950, 150, 2, 320, getBaseActivity().getVertexBufferObjectManager());
        attachChild(scrollTrack);
        scrollTrack.setZIndex(0);

        scrollBall = getBaseActivity().getResourceUtil().getSprite("progress_circle.png");
        // Centers the ball horizontally on the 2-pixel track and starts it at the track's top (y
        // 150), which matches dummy Y of 0.
        scrollBall.setPosition(scrollTrack.getX() + scrollTrack.getWidth() / 2 - scrollBall.getWidth() / 2, scrollTrack.getY() - scrollBall.getHeight() / 2);
        scrollBall.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        attachChild(scrollBall);
		/* スクロールバー終了 */

        scrollBall.setZIndex(1);
        sortChildren();

        FontFactory.setAssetBasePath("font/");
        // Each font gets its own 512x512 atlas. font is white and used for list and popup text,
        // while font2 is dark and heavy and is used for button labels by makeButton.
        texture = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        font = FontFactory.createFromAsset(getBaseActivity().getFontManager(), texture, getBaseActivity().getAssets(), "mplus-1p-medium.ttf", 30, true, Color.WHITE);
        font.load();
        texture2 = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        font2 = FontFactory.createFromAsset(getBaseActivity().getFontManager(), texture2, getBaseActivity().getAssets(), "mplus-1p-heavy.ttf", 30, true, Color.rgb(20, 20, 20));
        font2.load();

        // The "english" flag in the "language" preferences selects English text, and a missing
        // value defaults to Japanese.
        english = this.getBaseActivity().getSharedPreferences("language", Context.MODE_PRIVATE).getBoolean("english",false);

        line = 0;
        halfline = 0;

        if(english == false) {

            addPlaneString("追加パックのダウンロードにより");
            addPlaneString("さらに多くの楽曲で遊べるようになります！");
            addPlaneString("もちろんお金はかかりません！");
            // A bare line++ leaves an empty 40-pixel gap between paragraphs, because
            // addPlaneString already advances one row per string.
            line++;

            addPlaneString("下の一覧から好きな追加パックをダウンロードして下さい");
            line++;

            addPlaneString("※ダウンロードが始まらない or 終わらない場合は");
            addPlaneString("アプリを再起動して何度か試してみてください");
            line++;

            addPlaneString("※ダウンロード失敗となっている場合は");
            addPlaneString("通信が安定したところで再度ダウンロードしてみてください");
            line++;

            addPlaneString("※ダウンロード済みにも関わらずプレイできない場合");
            addPlaneString("曲選択画面に行くとアプリがクラッシュしてしまう場合");
            addPlaneString("アプリの再起動を行い，それでもだめなら端末の再起動，");
            addPlaneString("追加パックの再ダウンロードを試してみてください");
            line++;

            addPlaneString("どうしてもダウンロードがうまくいかない場合は，");
            addPlaneString("Google Playのレビューで報告してみてください．");
            line++;
        }
        else {

            addPlaneString("By downloading extend pack,");
            addPlaneString("You can play more and more songs !");
            addPlaneString("This is free !");
            line++;
            addPlaneString("Please download favorite extend pack from folloing list.");
            line++;
            addPlaneString("※If downloading don't begin or don't finish,");
            addPlaneString("please restart app and try to download again.");
            line++;
            addPlaneString("※If download failure is showed,");
            addPlaneString("try to download again in good communication environment");
            line++;
            addPlaneString("※If app crashes on going songselect,");
            addPlaneString("please restart app or reboot device or");
            addPlaneString("try to download extend pack again.");
            line++;
            addPlaneString("If you can't solve problems,");
            addPlaneString("please report on Google Play.");
            line++;
        }

        // Each pack uses three rows: its title, its state, and a blank gap. Its two buttons are
        // placed on the title row.
        for(int i=1;i<=extendFileNum;i++) {
            if(english == false) {

                if(i == 1) addPlaneString("追加パック default+");
                else addPlaneString("追加パック vol."+i);
            }
            else addPlaneString("extend pack vol."+i);

            Sprite btn = makeButton(0.7f,"download");
            btn.setPosition(450, 50 + line*40+halfline*20 - 40);
            // Download buttons are tagged 1..extendFileNum and detail buttons i+50. This is how
            // the touch loop tells them apart and recovers the pack number.
            btn.setTag(i);
            dummy.attachChild(btn);

            btn = makeButton(0.7f,"detail");
            btn.setPosition(650, 50 + line*40+halfline*20 - 40);
            btn.setTag(i+50);
            dummy.attachChild(btn);

            if(english == false) addPlaneString("状態：" + getExtendFileState(i));
            else addPlaneString("state : " + getExtendFileState(i));

            line++;
        }

        // Content height beyond a 500-pixel view. The Japanese text uses 20 rows and the 8 packs
        // use 24 more, so line is 44 and max = 44*40 - 500 = 1260. The English text uses 19 rows,
        // giving 1220.
        max = line*40+halfline*20-500;

        this.setOnSceneTouchListener(this);

        // mMusic must already exist here, so prepareSoundAndMusic has to have run before init. If
        // asset loading threw, the exception is swallowed and mMusic is still null at this point.
        mMusic.play();

        selectstep=0;
        this.sortChildren();
    }

    /**
     * Places the string at x 50 and the current row's y inside the scroll layer, then advances one
     * row. Field t always holds only the most recent text.
     */
    private void addPlaneString(String s) {
        t = new Text(50, 50 + this.line*40+this.halfline*20, font, s, this.getBaseActivity().getVertexBufferObjectManager());
        dummy.attachChild(t);
        this.line++;
    }

    /**
     * Returns one of three localized states: no OBB file for the pack, a file that fails the
     * validity check, or a valid file.
     */
    private String getExtendFileState(int filenum) {
        String fileState;
        if(!getBaseActivity().getResourceUtil().existObbFile(filenum)) {
            if(english == false) fileState = "未ダウンロード";
            else fileState = "yet";
        }
        else {
            if(!getBaseActivity().getResourceUtil().isValidObbFile(filenum)) {
                if(english == false) fileState = "ダウンロード失敗";
                else fileState = "failure";
            }
            else {
                if(english == false)  fileState = "ダウンロード済み";
                else fileState = "ok";
            }
        }

        return fileState;
    }

    /**
     * Button sprite with a centered label. The label is a child, so the scale applied to the
     * sprite also shrinks the label, and centering is done in the sprite's unscaled coordinates.
     */
    private Sprite makeButton(float size,String label) {
        Sprite s = getBaseActivity().getResourceUtil().getSprite("button_type_a.png");
        s.setScale(size);

        Text t = new Text(0, 0, font2, label, getBaseActivity().getVertexBufferObjectManager());
        s.attachChild(t);
        t.setScaleCenter(t.getWidth()/2, t.getHeight()/2);
        t.setPosition(s.getWidth()/2-t.getWidth()/2,s.getHeight()/2-t.getHeight()/2);

        return s;
    }

    @Override
    public void prepareSoundAndMusic() {
        try{
            sClick = SoundFactory.createSoundFromAsset(this.getBaseActivity().getEngine().getSoundManager(), this.getBaseActivity(), "arrowButton.ogg");
            sButton = SoundFactory.createSoundFromAsset(this.getBaseActivity().getEngine().getSoundManager(), this.getBaseActivity(), "playButton.ogg");
            sFinish = SoundFactory.createSoundFromAsset(this.getBaseActivity().getEngine().getSoundManager(), this.getBaseActivity(), "finish.ogg");
            mMusic = MusicFactory.createMusicFromAsset(this.getBaseActivity().getEngine().getMusicManager(), this.getBaseActivity(), "download.ogg");
            mMusic.setLooping(true);
        }catch(IOException e){

        }
    }
    /**
     * Returns false for every key, so this scene never reports a key event as handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent pKeyEvent) {
        return false ;
    }
    /**
     * Confirmation popup. The start button's tag is the pack number plus 100, so the touch handler
     * can recover the pack; the cancel button is tagged 200. Both sit 100 pixels either side of
     * the popup's center.
     */
    private Sprite makePopup(int filenum) {
        Sprite s = getBaseActivity().getResourceUtil().getSprite("popup.png");
        btn1 = makeButton(0.7f,"start");
        btn1.setTag(filenum+100);
        btn1.setPosition(s.getWidth()/2-100 - btn1.getWidth()/2, s.getHeight()/2 - btn1.getHeight()/2);
        s.attachChild(btn1);
        btn2 = makeButton(0.7f,"cancel");
        btn2.setTag(200);
        btn2.setPosition(s.getWidth()/2+100 - btn2.getWidth()/2, s.getHeight()/2 - btn2.getHeight()/2);
        s.attachChild(btn2);

        return s;
    }
    /**
     * Detail popup for one pack. A pack number outside 1..8 leaves the description empty, so only
     * the OK button appears.
     */
    private Sprite makePopupB(int filenum) {
        Sprite s = getBaseActivity().getResourceUtil().getSprite("popupB.png");
        String description = "";
        if(filenum == 1) {
            if(english == false) description = "アプリのリリース時から用意していたパックです\n削除さんの Vallista や void さんの Valedict\nwa. さんと ETIA. さんの合作の Akasagarbha など\nたくさんの有名な方の楽曲で遊ぶことが出来ます\filenum\n収録曲数：17曲　サイズ：54.6MB";
            else description = "Vallista / sakuzyo\nValedict / void\nAkasagarbha / wa. vs ETIA.\nPure Ruby / SHIKI\netc...\filenum\n17 songs includings";
        }
        else if(filenum == 2) {
            if(english == false) description = "Ym1024 feat lamie* さんによる 7 colors* や\nLeaF さんによる東方アレンジの Calamity Fortune など\nvol.1 とはひと味違った楽曲で遊ぶことが出来ます\filenum\n収録曲数：8曲　サイズ：24.5MB";
            else description = "7 colors* / Ym1024 feat lamie*\nCalamity Fortune / LeaF\nPopphin' Shower / P*Light\nDOCO DOCO BEAT / HIGEDRIVER\netc...\n8 songs includings";
        }
        else if(filenum == 3) {
            if(english == false) description = "Junk さんの elegante や NIKITA さんの 夢、幻。\nRigel Theatre（Grand Thaw）さんの Aeventyr など\n落ち着いた楽曲で遊ぶことが出来ます\filenum\n収録曲数：8曲　サイズ：24.7MB";
            else description = "elegante / Junk\nKreuz / sky_delta\nELECTRiCiTY / NIKITA\nAeventyr / Legel Theatre\netc...\n8 songs includings";
        }
        else if(filenum == 4) {
            if(english == false) description = "他のパックに比べると収録曲数は少なめですが\n収録曲全てが Cranky さんによる楽曲のパックです\nThe Five や JULIAN に加え\nあの有名な conflict などで遊ぶことが出来ます\filenum\n収録曲数：6曲　サイズ：18.7MB";
            else description = "The Five / Cranky\nJULIAN / Cranky\nconflict / siromaru + cranky\netc...\n6 songs includings";
        }
        else if(filenum == 5) {
            if(english == false) description = "SHIKI さんの Air や orangentle さんの HAELEQUIN\nArch さんの Evoltex や Mirage Impact など\n全体的に難易度の高い楽曲が多く収録されたパックです\n腕に自信のある人におすすめです\filenum\n収録曲数：10曲　サイズ：32.4MB";
            else description = "HAELEQUIN / orangentle\nAir / SHIKI\nAscension / BrackY\nEvoltex / Arch\netc...\n10 songs includings";
        }
        else if(filenum == 6) {
            if(english == false) description = "ねこみりんさんのオトゲラヴ！や\nカラフル・サウンズ・ポートさんの風仁雷仁など\nたくさんのボーカル曲で遊ぶことができるパックです\nもちろんインスト曲も収録しています\filenum\n収録曲数：8曲　サイズ：24.0MB";
            else description = "otogelove / nekomirin\nETERNAL DRAIN / Colorful Sounds Port\nstrawberry happiness / Ym1024 feat lamie*\nSakura Fubuki / Street\netc...\n8 songs includings";
        }
        else if(filenum == 7) {
            if(english == false) description = "yaseta さんの Arty Craftyやこふさんの Aqua drive\npan さんの Flarebirds of Scarlet Prism など\nBMSに無いような様々な楽曲で遊べるパックです\filenum\n収録曲数：8曲　サイズ：22.8MB";
            else description = "Arty Crafty / yaseta\nAqua drive / kofu\nFlarebirds of Scarlet Prism / pan\nLigleter / kanon\netc...\n8 songs includings";
        }
        else if(filenum == 8) {
            if(english == false) description = "ETIA. さんの IKAROS や Lime さんの Tsukuyomi\nsky_delta さんと Street さんの合作の\nLoad of the Ciel など\nほどよい難易度の楽曲で遊べるパックです\filenum\n収録曲数：10曲　サイズ：29.8MB";
            else description = "IKAROS / ETIA.\nTsukuyomi / Lime\nLoad of the Ciel / sky_delta & Street\netc...\n10 songs includings";
        }

        Text t = new Text(0, 0, font, description, new TextOptions(HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
        s.attachChild(t);
        t.setScale(0.9f);
        // The text is scaled to 0.9 and centered 42 pixels above the popup's middle, which leaves
        // room for the OK button fixed at y 400.
        t.setPosition(s.getWidth()/2-t.getWidth()/2,s.getHeight()/2-42-t.getHeight()/2);

        btn4 = makeButton(0.7f,"OK");
        btn4.setPosition(s.getWidth()/2 - btn4.getWidth()/2, 400);
        s.attachChild(btn4);

        return s;
    }
    @Override
    public boolean onSceneTouchEvent(Scene pScene,TouchEvent pSceneTouchEvent) {

        // Once a fade to MainScene has begun, every touch is consumed and nothing else reacts.
        if(finish) return true;

        float x = pSceneTouchEvent.getX();
        float y = pSceneTouchEvent.getY();

        if(!isPopupShow) {
            int childCount = dummy.getChildCount();
            // Walks the scroll layer's children. Only the buttons tagged in init fall into the two
            // tag ranges, and the first one hit on finger-up opens a popup and ends the handler.
            for(int i=0;i<childCount;i++) {
                int tag = dummy.getChildByIndex(i).getTag();
                if(tag >= 1 && tag <= extendFileNum) {
                    if (((Sprite) dummy.getChildByIndex(i)).contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                        if (pSceneTouchEvent.isActionUp()) {
                            popup = makePopup(tag);
                            this.attachChild(popup);

                            // The popup starts at scale 0 and grows to full size over 0.1 seconds
                            // around its center.
                            popup.setScale(0f);
                            popup.setScaleCenter(popup.getWidth() / 2, popup.getHeight() / 2);
                            popup.registerEntityModifier(new ScaleModifier(0.1f, 0f, 1f));
                            isPopupShow = true;

                            sClick.play();

                            return true;
                        }
                    }
                }
                else if(tag >= 50 && tag <= extendFileNum+50) {
                    if (((Sprite) dummy.getChildByIndex(i)).contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                        if (pSceneTouchEvent.isActionUp()) {
                            // Subtracting 50 turns a detail button's tag back into the pack
                            // number, for example tag 53 becomes pack 3.
                            popup = makePopupB(tag-50);
                            this.attachChild(popup);

                            popup.setScale(0f);
                            popup.setScaleCenter(popup.getWidth() / 2, popup.getHeight() / 2);
                            popup.registerEntityModifier(new ScaleModifier(0.1f, 0f, 1f));
                            isPopupShow = true;

                            sClick.play();

                            return true;
                        }
                    }
                }
            }

            if(topButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
                if (pSceneTouchEvent.isActionDown()) {
                    // finish is checked again so a second touch-down cannot start a second fade
                    // and release the music twice.
                    if(finish == false && (selectstep == 0 || selectstep == 2)) {
                        finish = true;
                        if(mMusic.isPlaying()) mMusic.pause();
                        mMusic.release();
                        sButton.play();
                        Sprite black = this.getBaseActivity().getResourceUtil().getSprite("black.png");
                        // The black overlay fades in over 1 second. The 1.1-second timer below
                        // switches scenes only after the screen is fully dark, and all textures
                        // are reset before MainScene is built.
                        black.registerEntityModifier(new AlphaModifier(1, 0, 1));
                        this.attachChild(black);
                        // ↑画面フェードアウト
                        this.registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
                            public void onTimePassed(TimerHandler pTimerHandler) {
                                // 画面遷移
                                ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
                                KeyListenScene scene = new MainScene(getBaseActivity());
                                getBaseActivity().getEngine().setScene(scene);
                            }
                        }));
						/* 画面遷移終了 */
                    }
                }
            }

            // A tap on the top button still falls through to here, so the same touch also records
            // a drag start.
            if(pSceneTouchEvent.isActionDown()){
                offsetY=pSceneTouchEvent.getY();
                dummyY=dummy.getY();
            }else if(pSceneTouchEvent.isActionMove()){
                // The layer follows the finger's travel since touch-down, clamped to -max..0. For
                // example, with dummyY -100, offsetY 400 and the finger now at 300, newY is -200.
                float newY=dummyY-offsetY+pSceneTouchEvent.getY();
                if(newY>0){
                    newY=0;
                }else if(newY<-max){
                    newY=-max;
                }
                dummy.setY(newY);

                // Maps scroll position onto the 320-pixel track. With max 1260 and dummy at -630,
                // the ball's center is at 150 + 630*320/1260 = 310.
                scrollBall.setY(150 - scrollBall.getHeight()/2 + (-dummy.getY()) * 320 / max);
            }

            // In list mode the touch is reported as unhandled, while popup mode below always
            // returns true.
            return false;
        }
        else {
            // Pressing start removes the popup's buttons and nulls btn1 and btn2. This stops later
            // touches from hitting the detached buttons, and a null btn1 also keeps a second
            // download from starting.
            if(btn1 != null && btn1.contains(x,y) && pSceneTouchEvent.isActionDown()) {
                int filenum = btn1.getTag()-100;
                popup.detachChildren();
                btn1 = null;
                btn2 = null;

                // The 27 spaces set the Text's character capacity, because an AndEngine Text
                // cannot later show more characters than it was created with. The progress strings
                // set by the receiver must fit within this length.
                tProgress = new Text(0,0,font, "                           ", getBaseActivity().getVertexBufferObjectManager());
                tProgress.setText("接続中...");
                tProgress.setPosition(popup.getWidth()/2 - tProgress.getWidth()/2, popup.getHeight()/2-tProgress.getHeight()/2);
                popup.attachChild(tProgress);

                startDownload(filenum);
                sClick.play();
            }
            else if(btn2 != null && btn2.contains(x,y) && pSceneTouchEvent.isActionUp()) {
                popup.detachChildren();
                btn1 = null;
                btn2 = null;
                tProgress = null;
                this.detachChild(popup);
                popup = null;
                isPopupShow = false;

                sClick.play();
            }
            else if(btn3 != null && btn3.contains(x,y) && pSceneTouchEvent.isActionDown()) {
                finish = true;
                if(mMusic.isPlaying()) mMusic.pause();
                mMusic.release();
                sButton.play();
                Sprite black = this.getBaseActivity().getResourceUtil().getSprite("black.png");
                black.registerEntityModifier(new AlphaModifier(1, 0, 1));
                this.attachChild(black);

                // ↑画面フェードアウト
                this.registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        // 画面遷移
                        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
                        KeyListenScene scene = new MainScene(getBaseActivity());
                        getBaseActivity().getEngine().setScene(scene);
                    }
                }));
            }
            else if(btn4 != null && btn4.contains(x,y) && pSceneTouchEvent.isActionUp()) {
                popup.detachChildren();
                btn4 = null;
                this.detachChild(popup);
                isPopupShow = false;

                sClick.play();
            }
        }

        return true;
    }

    /**
     * Both lifecycle hooks skip the music once finish is set, because it has been released by
     * then.
     */
    public void onResume() {
        if(!finish && !mMusic.isPlaying()) mMusic.play();
    }
    public void onPause() {
        if(!finish && mMusic.isPlaying()) mMusic.pause();
    }
    @Override
    public final void onManagedUpdate(float pSecondsElapsed){
        super.onManagedUpdate(pSecondsElapsed);
    }

    /**
     * Pack 1 uses no suffix and the others use their number. For example, pack 3 gives
     * "pokerizu_extend3.obb" appended to the server base.
     */
    private String getURL(int filenum) {
        String suffix = "";
        if(filenum != 1) {
            suffix = String.valueOf(filenum);
        }
        // The server's folder can be set as "downloadServer" in the "option" preferences.
        return getBaseActivity().getSharedPreferences("option", Context.MODE_PRIVATE).getString("downloadServer", "http://203.0.113.10/storage/")+"pokerizu_extend"+suffix+".obb";
    }

    /**
     * The receiver is registered before the service starts, so no progress broadcast is sent
     * before anything is listening.
     */
    private void startDownload(int filenum) {
        registerDownloadBroadcastReceiver(filenum);
        intent = new Intent(this.getBaseActivity().getBaseContext(), DownloadService.class);
        intent.putExtra("url", getURL(filenum));
        this.getBaseActivity().startService(intent);
    }

    /**
     * Each download registers a new receiver for the "DOWNLOAD_PROGRESS_ACTION" action, bound to
     * that pack's number.
     */
    protected void registerDownloadBroadcastReceiver(int filenum) {
        progressReceiver = new DownloadProgressBroadcastReceiver(filenum);
        intentFilter = new IntentFilter();
        intentFilter.addAction("DOWNLOAD_PROGRESS_ACTION");
        this.getBaseActivity().registerReceiver(progressReceiver, intentFilter);
    }

    /**
     * Inner class so it can update the scene's tProgress, popup and btn3 directly.
     */
    class DownloadProgressBroadcastReceiver extends BroadcastReceiver {

        private int filenum;

        public DownloadProgressBroadcastReceiver(int filenum) {
            this.filenum = filenum;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // The percentage is read as an int, and getInt gives 0 when the key is absent.
            final int completePercent = extras.getInt("completePercent");

            // A finished download sends nothing more to listen for.
            if (completePercent == 100) {
                getBaseActivity().unregisterReceiver(this);
            }
            // The scene is changed on the engine's update thread, not on this main thread.
            getBaseActivity().runOnUpdateThread(new Runnable() {
                public void run() {
                    // tProgress is null once the popup has been cleared, so updates arriving after
                    // that are ignored.
                    if(tProgress != null) {
                        tProgress.setText("追加パック vol."+filenum+"："+completePercent+" %");
                        tProgress.setPosition(popup.getWidth()/2 - tProgress.getWidth()/2, popup.getHeight()/2-tProgress.getHeight()/2);
                    }
                    // At 100 % the progress text is replaced by an OK button (btn3), whose press
                    // leads back to MainScene.
                    if (completePercent == 100) {
                        popup.detachChildren();
                        tProgress = null;

                        btn3 = makeButton(0.7f,"OK");
                        btn3.setPosition(popup.getWidth()/2 - btn3.getWidth()/2, popup.getHeight()/2-btn3.getHeight()/2);
                        popup.attachChild(btn3);

                        sFinish.play();
                    }
                }
            });
        }
    }

}
