/*
 * Base scene that keeps the activity and loads sounds from its constructor. Subclass overrides of
 * prepareSoundAndMusic run before the subclass's own field initializers and constructor body.
 */
package jp.gartania.pokerizu;

import android.view.KeyEvent;

import org.andengine.entity.scene.Scene;

/**
 * Base of every screen: keeps the activity, and loads the scene's sounds and music as it is made.
 */
public abstract class KeyListenScene extends Scene {
	private MultiSceneActivity baseActivity;

	public KeyListenScene(MultiSceneActivity baseActivity) {
		super();
		this.baseActivity = baseActivity;
		prepareSoundAndMusic();
	}

	public MultiSceneActivity getBaseActivity() {
		return baseActivity;
	}

	// イニシャライザ
	public abstract void init();

	// 音やBGMの読み込み
	public abstract void prepareSoundAndMusic();

	// キーイベント
	public abstract boolean dispatchKeyEvent(KeyEvent e);
}
