/*
 * Runs the game's one activity on AndEngine: it builds a 1000 by 600 camera, chooses sensor or
 * fixed landscape from the "rotation" option, enables sound and music, and starts on a MainScene.
 * Scenes are kept in the inherited scene array as a stack whose last entry counts as the running
 * scene. appendScene pushes onto it, and refreshRunningScene swaps the top entry and shows it. Key
 * presses are routed here: back asks whether to quit, menu goes to the top scene, and volume is
 * left unhandled. Once startup has finished, onPause and onResume pass the lifecycle on to
 * whatever scene the engine is showing.
 */
package jp.gartania.pokerizu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.io.IOException;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.IGameInterface;

public class MainActivity extends MultiSceneActivity {

	protected Camera mCamera;
	/**
	 * RatioResolutionPolicy keeps this 5:3 ratio on any screen, so every scene's coordinates
	 * assume a 1000 by 600 space.
	 */
	private int CAMERA_WIDTH = 1000;
	private int CAMERA_HEIGHT = 600;
	/**
	 * Set only after the first scene exists; until then onPause and onResume skip all scene
	 * handling, because there is no scene yet to forward to.
	 */
	private boolean isGoing = false;
	/**
	 * Lets the anonymous dialog listeners reach the activity, since a bare this inside them would
	 * mean the listener.
	 */
	private MainActivity thisActivity = this;

	@Override
	public EngineOptions onCreateEngineOptions() {
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		ScreenOrientation orientation;
    	SharedPreferences optionPref = getSharedPreferences("option", MODE_PRIVATE);
    	// Rotation defaults to on, so sensor landscape applies until the option is saved as false.
    	if( optionPref.getBoolean("rotation", true) ){
    		orientation = ScreenOrientation.LANDSCAPE_SENSOR;
    	}else{
    		orientation = ScreenOrientation.LANDSCAPE_FIXED;
    	}
		EngineOptions eo = new EngineOptions(true, orientation,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
		eo.getAudioOptions().setNeedsSound(true);
		eo.getAudioOptions().setNeedsMusic(true);

		return eo;
	}

	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback)
			throws IOException {

		KeyListenScene scene = new MainScene(this);
		this.appendScene(scene);
		pOnCreateSceneCallback.onCreateSceneFinished(scene);
		isGoing = true;
	}

	@Override
	public void onPopulateScene(Scene pScene,
			IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.renderview;
	}

	@Override
	public void appendScene(KeyListenScene scene) {
		this.getSceneArray().add(scene);
	}

	@Override
	public void backToInitial() {

	}

	@Override
	public void refreshRunningScene(KeyListenScene scene) {
		// Needs at least one stored scene: the top entry is dropped, and the new scene takes its
		// place and becomes the engine's scene.
		this.getSceneArray().remove(getSceneArray().size() - 1);
		this.getSceneArray().add(scene);
		getEngine().setScene(scene);
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Every event this method sees is consumed by returning true, except volume presses. That
		// includes back releases and the back press that opens the dialog, and the default key
		// handling is never called.
		if (e.getAction() == KeyEvent.ACTION_DOWN
				&& e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	SharedPreferences languagePref = getSharedPreferences("language", MODE_PRIVATE);
	    	boolean english = languagePref.getBoolean("english", false); 
	    	// The dialog language follows the "english" flag, Japanese by default. In both
	    	// versions the positive button frees all textures before finishing, and the negative
	    	// button only closes the dialog.
	    	if(!english){ 
				new AlertDialog.Builder(this)
						.setTitle("アプリを終了しますか？")
						.setPositiveButton("はい",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										//アプリ終了
										thisActivity.getResourceUtil()
												.resetAllTexture();
										finish();
									}
								}).setNegativeButton("いいえ",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
	    	}else{
				new AlertDialog.Builder(this)
						.setTitle("finish this app?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										//アプリ終了
										thisActivity.getResourceUtil()
												.resetAllTexture();
										finish();
									}
								}).setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
	    	}
		} else if (e.getAction() == KeyEvent.ACTION_DOWN
				&& e.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// The menu press goes to the last scene in the array, taken as the running one, and
			// that scene's return value is ignored.
			KeyListenScene scene = this.getSceneArray().get(
					this.getSceneArray().size() - 1);
			scene.dispatchKeyEvent(e);
			return true;

		} else if (e.getAction() == KeyEvent.ACTION_DOWN
				&& (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			// False marks volume presses as not handled here.
			return false;
		}

		return true;

	}

	@Override
	public void onPause() {
		if(isGoing){
			Scene scene = getEngine().getScene();
			// Each scene type's own onPause is reached through its concrete type, so every scene
			// type with music is named here and in onResume.
			if(scene instanceof CreditScene){
				((CreditScene) scene).onPause();	
			}else if(scene instanceof MainScene){
				((MainScene) scene).onPause();
			}else if(scene instanceof ManualScene){
				((ManualScene) scene).onPause();
			}else if(scene instanceof PlayScene){
				((PlayScene) scene).onPause();
			}else if(scene instanceof ResultScene){
				((ResultScene) scene).onPause();
			}else if(scene instanceof SettingScene){
				((SettingScene) scene).onPause();
			}else if(scene instanceof SongSelectScene){
				((SongSelectScene) scene).onPause();
			}else if(scene instanceof RecordsScene){
				((RecordsScene) scene).onPause();
			}else if(scene instanceof CourseSelectScene){
				((CourseSelectScene) scene).onPause();
			}else if(scene instanceof CourseResultScene){
				((CourseResultScene) scene).onPause();
			}else if(scene instanceof DownloadScene){
				((DownloadScene) scene).onPause();
			}
			// Textures are reset on every pause after startup, whichever scene is showing and even
			// when no type above matched.
			this.getResourceUtil().resetAllTexturePause();
		}
		super.onPause();

	}

	@Override
	public void onResume() {
		// Unlike onPause, the superclass runs first here, so the base activity's resume work comes
		// before the scene's.
		super.onResume();
		if(isGoing){
			Scene scene = getEngine().getScene();
			if(scene instanceof CreditScene){
				((CreditScene) scene).onResume();	
			}else if(scene instanceof MainScene){
				((MainScene) scene).onResume();
			}else if(scene instanceof ManualScene){
				((ManualScene) scene).onResume();
			}else if(scene instanceof PlayScene){
				((PlayScene) scene).onResume();
			}else if(scene instanceof ResultScene){
				((ResultScene) scene).onResume();
			}else if(scene instanceof SettingScene){
				((SettingScene) scene).onResume();
			}else if(scene instanceof SongSelectScene){
				((SongSelectScene) scene).onResume();
			}else if(scene instanceof RecordsScene){
				((RecordsScene) scene).onResume();
			}else if(scene instanceof CourseSelectScene){
				((CourseSelectScene) scene).onResume();
			}else if(scene instanceof CourseResultScene){
				((CourseResultScene) scene).onResume();
			}else if(scene instanceof DownloadScene){
				((DownloadScene) scene).onResume();
			}
		}
	}



}
