/*
 * Drives the running game with key presses and activity lifecycle calls. The back key opens a quit
 * dialog: one answer keeps the current scene, the other finishes the activity and unloads
 * textures. Pausing stops whatever music the current scene owns.
 */
package jp.gartania.pokerizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.andengine.audio.music.Music;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 18 and 19: the back key's quit dialog, and leaving and coming back to the app. */
public class BackAndPauseTest extends SongTestBase {
	/**
	 * Sends only the key-down of back, then takes the newest dialog Robolectric has seen; the cast
	 * fails if that dialog is not an AlertDialog.
	 */
	private AlertDialog back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void backAsksToQuitAndYesReleasesTheTexturesAndFinishes() {
		launch();
		openRing();
		// Opens a screen from the ring and taps (905, 540) to come back, so the title checked
		// below has been reached again through a scene change.
		tap(600, 420);
		advance(1.2);
		tap(905, 540);
		advance(1.2);
		MainScene title = (MainScene) scene();
		// The menu key must report itself handled.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		AlertDialog quit = back();
		assertEquals("アプリを終了しますか？", shadowOf(quit).getTitle().toString());
		// The negative answer closes the dialog but keeps the activity running with the same title
		// object on the engine.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		advance(0.1);
		assertFalse(quit.isShowing());
		assertFalse(activity.isFinishing());
		assertSame(title, scene());

		Sprite background = field(title, "backGround");
		assertTrue(background.getTextureRegion().getTexture().isLoadedToHardware());
		back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(0.1);
		assertTrue(activity.isFinishing());
		assertFalse(background.getTextureRegion().getTexture().isLoadedToHardware());
	}

	@Test
	public void leavingPausesTheMusicAndAPlayOpensItsPauseMenu() {
		launch();
		Music music = field(scene(), "mMain");
		Sprite background = field(scene(), "backGround");
		controller.pause();
		assertFalse(music.isPlaying());
		controller.resume();
		assertTrue(music.isPlaying());

		openRing();
		tap(400, 420);
		advance(1.2);
		assertFalse(background.getTextureRegion().getTexture().isLoadedToHardware()); // released with the scene change
		music = field(scene(), "mMusic");
		controller.pause();
		assertFalse(music.isPlaying());
		controller.resume();
		assertTrue(music.isPlaying());
		tap(905, 540);
		advance(1.2);

		openRing();
		openSongSelect();
		PlayScene play = play();
		advance(4);
		music = field(play, "mMusic");
		assertTrue(music.isPlaying());
		controller.pause();
		assertFalse(music.isPlaying());
		assertTrue(play.getChildScene() instanceof PlayScene.PauseScene);
		controller.resume();
		// Resuming leaves the play paused with its music stopped; only the pause menu tap at (540,
		// 300) sets it going again.
		advance(0.5);
		assertFalse(music.isPlaying());
		tap(540, 300);
		advance(1.2);
		assertTrue(music.isPlaying());
	}
}
