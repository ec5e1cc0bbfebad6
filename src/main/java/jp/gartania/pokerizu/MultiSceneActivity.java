/*
 * Base activity for the game's scenes that also connects to Google Play Games for sign-in,
 * leaderboards, achievements and a cloud copy of the scores. Scores live in two SharedPreferences
 * files, "song" and "course". syncScoreData opens the snapshot named "savedScore" plus the stored
 * id, savedGamesLoad merges it with the local values field by field, keeping the higher one, and
 * savedGamesUpdate writes the merged JSON back from a background task. The fields needUpdate,
 * updateData and id carry the merge result from the load callback to the upload.
 * createGoogleApiClient must run before any sign-in, sign-out or snapshot call, since those use
 * mGoogleApiClient directly.
 */
package jp.gartania.pokerizu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.TypeReference;

import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.LayoutGameActivity;

/**
 * Subclasses supply scene navigation; this class holds the resource helper and the scene list
 * created in onCreateResources.
 */
public abstract class MultiSceneActivity extends LayoutGameActivity implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener{

	private ResourceUtil mResourceUtil;
	private ArrayList<KeyListenScene> mSceneArray;

	//ゲームサービス用フラグ
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Request code for the leaderboard and achievement screens; onActivityResult acts only on
	 * RC_SIGN_IN, so their results are ignored.
	 */
	private static final int RC_UNUSED = 5001;
	/**
	 * Set by signIn and read by onConnectionFailed, so only a connect the user started can open
	 * the resolution flow.
	 */
	private boolean mSignInClicked = false;
	/**
	 * Blocks a second resolution while one is in progress; it is cleared in onActivityResult or
	 * when no resolution could be started.
	 */
	private boolean mResolvingConnectionFailure = false;
	private static final int RC_RESOLVE = 5000;
	protected GoogleApiClient mGoogleApiClient;
	/**
	 * Guards createGoogleApiClient so the client is built at most once per activity instance.
	 */
	public boolean mAutoSignIn = true;
	public boolean signstate = true; //ゲームサービスのサインイン状態
	public boolean mSelectAccount = false;
	//スコアデータ用
	final String TAG = "test";
	int tmpid = 0;
	/**
	 * needUpdate, updateData and id are shared by the load callback, saveLocalScore and the
	 * upload: whether the cloud copy must be rewritten, the JSON to write, and the snapshot number
	 * to write to.
	 */
	boolean needUpdate = false; //データ更新フラグ
	String updateData = ""; //要同期データ
	int id = 0; //現在のデータID
	private static final int APP_STATE_KEY = 0;
	private ProgressDialog mProgressDialog;
	Activity activity = this;
	/**
	 * True from syncScoreData until dismissProgressDialog closes a showing dialog.
	 */
	public boolean loading = false;


	@Override
	public void onCreateResources(final IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) throws IOException {
		this.mResourceUtil = ResourceUtil.getInstance(this);

		// The scene list must exist before the engine is told that resources are ready.
		this.mSceneArray = new ArrayList<KeyListenScene>();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}


	public ResourceUtil getResourceUtil() {
		return this.mResourceUtil;
	}

	public ArrayList<KeyListenScene> getSceneArray() {
		return this.mSceneArray;
	}

	public abstract void appendScene(KeyListenScene pScene);

	/**
	 * Goes back to the initial scene.
	 */
	public abstract void backToInitial();

	/**
	 * Replaces the running scene with the given one.
	 *
	 * @param pScene
	 */
	public abstract void refreshRunningScene(KeyListenScene pScene);

	//自動サインインのためにActivityに追加した記述
	public void createGoogleApiClient(){
		// Only the first call builds a client; later calls keep the existing one.
		if (mAutoSignIn) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
			.addScope(Drive.SCOPE_APPFOLDER) // saved games serviceを使う場合はここに追加
			.build();
			mAutoSignIn = false;
		}
	}
	//ゲームサービスからのサインイン状態のチェック
	public boolean isSignedIn() {
		// Null-safe, so it can be called before createGoogleApiClient.
		return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
	}

	//手動サインイン
	public void signIn(boolean selectaccount) {
		// selectaccount decides whether onConnectionFailed may start the resolution flow for this
		// attempt.
		mSelectAccount = selectaccount;
		mSignInClicked = true;
		mGoogleApiClient.connect();
	}

	//サインアウト
	public void signOut() {
		mSignInClicked = false;
		// A client that is not connected only has its click flag cleared.
		if (mGoogleApiClient.isConnected()) {
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}
	//Leaderboard表示
	public boolean showLeaderBoard() {
		boolean shown;
		if (isSignedIn()) {
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), RC_UNUSED);
			shown = true;
		} else {
			shown = false;
		}
		return shown;
	}
	//アチーブメント表示
	public void showAchievement() {
		if (isSignedIn()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_UNUSED);
		} else {
			myToast("please sign in with google");
		}
	}
	//スコア送信
	public void sendScore(int board, int score) {
		if (isSignedIn()) {
			// board and achievement are string resource ids whose text is the service id; calls
			// made while signed out are dropped.
			Games.Leaderboards.submitScore(mGoogleApiClient, getString(board), score);
		}
	}
	//アチーブメントのアンロック
	public void unlockAchievement(int achievement) {
		if (isSignedIn()) {
			Games.Achievements.unlock(mGoogleApiClient, getString(achievement));
		}
	}

	//セーブゲームロード開始
	public void savedGamesLoad(String snapshotName) {
		// The snapshot is opened with create-if-missing true, so a new name yields empty contents,
		// which take the upload-local-scores path below.
		final PendingResult<Snapshots.OpenSnapshotResult> result =
				Games.Snapshots.open(mGoogleApiClient, snapshotName, true);

		showProgressDialog("Loading Score Data...");
		final ResultCallback<Snapshots.OpenSnapshotResult> callback = new ResultCallback<Snapshots.OpenSnapshotResult>(){
			@Override
			public void onResult(Snapshots.OpenSnapshotResult openSnapshotResult){
				if (openSnapshotResult.getStatus().isSuccess()) {
					Snapshot snapshot;
					// Stays empty if reading throws, so a read error is then handled like an empty
					// snapshot.
					byte[] data = new byte[0];
					try {
						snapshot = openSnapshotResult.getSnapshot();
						// snapshot から byte[] を取得する
						data = snapshot.getSnapshotContents().readFully();
						// Only read here; the upload below opens it again to write.
						Games.Snapshots.discardAndClose(mGoogleApiClient, snapshot);
					} catch (IOException e) {
					}
					needUpdate = false;
					final SharedPreferences scorelist = getSharedPreferences("song", MODE_PRIVATE);
					final SharedPreferences scorelistC = getSharedPreferences("course", MODE_PRIVATE);
					updateData = "";
					String loadedDataString = new String(data);
					// Empty cloud data: saveLocalScore fills updateData and id from local scores,
					// and those are uploaded unchanged.
					if (loadedDataString.equals("")) {
						saveLocalScore();
						dismissProgressDialog();
						savedGamesUpdate("savedScore" + id, updateData);
						return;
					}

					HashMap<String, HashMap<String, HashMap<String, Integer>>> cloudScores = new HashMap<String, HashMap<String, HashMap<String, Integer>>>();
					try {
						cloudScores = JSON.decode(loadedDataString, new TypeReference<HashMap<String, HashMap<String, HashMap<String, Integer>>>>(){});
					} catch (Exception e) {
						saveLocalScore();
						dismissProgressDialog();
						savedGamesUpdate("savedScore" + id, updateData);
						return;
					}
					// Only titles in SongTitleList are merged; cloud entries for other titles stay
					// in the map and are uploaded again.
					String[] songs = SongTitleList.list.split(";");
					int length = songs.length;
					int i;
					// A cloud copy without a "song" section gets an empty one, so the loop can add
					// every local entry.
					if (cloudScores.get("song") == null) {
						cloudScores.put("song", new HashMap<String, HashMap<String, Integer>>());
					}
					for (i = 0; i < length; i++) {
						String keyname = songs[i];
						// Finds the cloud entry for this title; updateSongData writes the higher
						// value of each field into local prefs.
						for (String key: cloudScores.get("song").keySet()) {
							if (!key.equals(keyname)) continue;
							HashMap<String, Integer> obj = cloudScores.get("song").get(key);
							updateSongData(key, "easy", obj, scorelist);
							updateSongData(key, "hard", obj, scorelist);
							updateSongData(key, "efc", obj, scorelist);
							updateSongData(key, "hfc", obj, scorelist);
							break;
						}
						// The entry is then rebuilt from local prefs, which after the merge hold
						// the higher of both values, so any non-empty title list leaves needUpdate
						// true.
						HashMap<String, Integer> obj = new HashMap<String, Integer>();
						obj.put("easy", scorelist.getInt(keyname + "easy", 0));
						obj.put("hard", scorelist.getInt(keyname + "hard", 0));
						obj.put("efc", btoi(scorelist.getBoolean(keyname + "efc", false)));
						obj.put("hfc", btoi(scorelist.getBoolean(keyname + "hfc", false)));
						cloudScores.get("song").put(keyname, obj);
						needUpdate = true;
					}
					String[] courses = CourseTitleList.list.split(";");
					length = courses.length;
					if (cloudScores.get("course") == null) {
						cloudScores.put("course", new HashMap<String, HashMap<String, Integer>>());
					}
					for (i = 0; i < length; i++) {
						String keyname = courses[i];
						for (String key: cloudScores.get("course").keySet()) {
							if (!key.equals(keyname)) continue;
							HashMap<String, Integer> obj = cloudScores.get("course").get(key);
							// Target names joined to the title match the local keys: the title
							// plus "scoreeasy" equals the title + "score" + "easy", as read below.
							updateSongData(key, "scoreeasy", obj, scorelistC);
							updateSongData(key, "scorehard", obj, scorelistC);
							updateSongData(key, "allFullcomboeasy", obj, scorelistC);
							updateSongData(key, "allFullcombohard", obj, scorelistC);
							updateSongData(key, "clearGaugeeasy", obj, scorelistC);
							updateSongData(key, "clearGaugehard", obj, scorelistC);
							break;
						}
						HashMap<String, Integer> obj = new HashMap<String, Integer>();
						obj.put("scoreeasy", scorelistC.getInt(keyname + "score" + "easy", 0));
						obj.put("scorehard", scorelistC.getInt(keyname + "score" + "hard", 0));
						obj.put("allFullcomboeasy", btoi(scorelistC.getBoolean(keyname + "allFullcombo" + "easy", false)));
						obj.put("allFullcombohard", btoi(scorelistC.getBoolean(keyname + "allFullcombo" + "hard", false)));
						// Clear gauges are stored locally as names and ranked as numbers through
						// gtoi.
						obj.put("clearGaugeeasy", gtoi(scorelistC.getString(keyname + "clearGauge" + "easy", "")));
						obj.put("clearGaugehard", gtoi(scorelistC.getString(keyname + "clearGauge" + "hard", "")));
						cloudScores.get("course").put(keyname, obj);
						needUpdate = true;
					}
					updateData = JSON.encode(cloudScores);
					if (needUpdate) {
						// The upload targets the same stored id that syncScoreData used to name
						// the snapshot it loaded.
						id = scorelist.getInt("id", 1);
					} else {
						myToast("Sync Score Success");
					}
				} else {
					// Opening failed, so local scores alone are prepared for upload.
					saveLocalScore();
				}

				dismissProgressDialog();
				// The upload runs after this dialog is dismissed; savedGamesUpdate shows its own.
				if (needUpdate) {
					savedGamesUpdate("savedScore" + id, updateData);
					needUpdate = false;
				}
			}
		};
		result.setResultCallback(callback);
	}

	private int btoi(boolean b) {
		int c = 0;
		if (b) {
			c = 1;
		}
		return c;
	}

	/**
	 * Only exactly 1 maps to true; any other value is false.
	 */
	private boolean itob(int i) {
		boolean b = false;
		if (i == 1) {
			b = true;
		}
		return b;
	}

	/**
	 * Ranks gauge names so they compare as numbers: "" is 0, "enjoy" 1, "normal" 2, and any other
	 * string 3.
	 */
	private int gtoi(String s) {
		int grading = 0;
		if (s.equals("")) grading = 0;
		else if (s.equals("enjoy")) grading = 1;
		else if (s.equals("normal")) grading = 2;
		else grading = 3;
		return grading;
	}

	/**
	 * Inverse of gtoi; any value other than 0, 1 or 2 becomes "excite", so an unknown local name
	 * comes back as "excite" after a merge.
	 */
	private String itog(int i) {
		String grading = "";
		if (i == 0) grading = "";
		else if (i == 1) grading = "enjoy";
		else if (i == 2) grading = "normal";
		else grading = "excite";
		return grading;
	}

	/**
	 * Compares one field of a cloud entry with the local value as integers. Example: cloud hard
	 * 900 and local 1200 keep 1200 locally, set obj's hard to 1200 and set needUpdate; cloud 1200
	 * and local 900 write 1200 locally. A tie writes the cloud value, which changes nothing.
	 */
	private void updateSongData(String key, String target, HashMap<String, Integer> obj, SharedPreferences scorelist) {
		SharedPreferences.Editor editor = scorelist.edit();
		int loaded = obj.get(target);
		int saved;
		// Full-combo flags are stored as booleans, gauges as strings and scores as ints; each is
		// turned into an int before comparing.
		if (target.equals("efc") || target.equals("hfc") || target.equals("allFullcomboeasy") || target.equals("allFullcombohard")) {
			saved = btoi(scorelist.getBoolean(key + target, false));
		} else if (target.equals("clearGaugeeasy") || target.equals("clearGaugehard")) {
			saved = gtoi(scorelist.getString(key + target, ""));
		} else {
			saved = scorelist.getInt(key + target, 0);
		}
		if (loaded >= saved) {
			if (target.equals("efc") || target.equals("hfc") || target.equals("allFullcomboeasy") || target.equals("allFullcombohard")) {
				editor.putBoolean(key + target, itob(loaded));
			} else if (target.equals("clearGaugeeasy") || target.equals("clearGaugehard")) {
				editor.putString(key + target, itog(loaded));
			} else {
				editor.putInt(key + target, loaded);
			}
		} else {
			needUpdate = true;
			obj.put(target, saved);
		}
		// commit runs even when nothing was put.
		editor.commit();
	}

	/**
	 * Serializes every listed song and course from local prefs into the same JSON shape that the
	 * merge produces, then sets updateData, id and needUpdate for an upload.
	 */
	private void saveLocalScore() {
		SharedPreferences scorelist = getSharedPreferences("song", MODE_PRIVATE);
		SharedPreferences scorelistC = getSharedPreferences("course", MODE_PRIVATE);
		HashMap<String, HashMap<String, HashMap<String, Integer>>> alldata = new HashMap<String, HashMap<String, HashMap<String, Integer>>>();

		HashMap<String, HashMap<String, Integer>> songdata = new HashMap<String, HashMap<String, Integer>>();
		String[] songs = SongTitleList.list.split(";");
		int length = songs.length;
		int i;
		for (i = 0; i < length; i++) {
			HashMap<String, Integer> scoredata = new HashMap<String, Integer>();
			scoredata.put("easy", scorelist.getInt(songs[i] + "easy", 0));
			scoredata.put("hard", scorelist.getInt(songs[i] + "hard", 0));
			scoredata.put("efc", btoi(scorelist.getBoolean(songs[i] + "efc", false)));
			scoredata.put("hfc", btoi(scorelist.getBoolean(songs[i] + "hfc", false)));
			songdata.put(songs[i], scoredata);
		}
		alldata.put("song", songdata);

		HashMap<String, HashMap<String, Integer>> coursedata = new HashMap<String, HashMap<String, Integer>>();
		String[] courses = CourseTitleList.list.split(";");
		length = courses.length;
		for (i = 0; i < length; i++) {
			HashMap<String, Integer> scoredata = new HashMap<String, Integer>();
			scoredata.put("scoreeasy", scorelistC.getInt(courses[i] + "score" + "easy", 0));
			scoredata.put("scorehard", scorelistC.getInt(courses[i] + "score" + "hard", 0));
			scoredata.put("allFullcomboeasy", btoi(scorelistC.getBoolean(courses[i] + "allFullcombo" + "easy", false)));
			scoredata.put("allFullcombohard", btoi(scorelistC.getBoolean(courses[i] + "allFullcombo" + "hard", false)));
			scoredata.put("clearGaugeeasy", gtoi(scorelistC.getString(courses[i] + "clearGauge" + "easy", "")));
			scoredata.put("clearGaugehard", gtoi(scorelistC.getString(courses[i] + "clearGauge" + "hard", "")));
			coursedata.put(courses[i], scoredata);
		}
		alldata.put("course", coursedata);

		updateData = JSON.encode(alldata);
		id = scorelist.getInt("id", 1);
		needUpdate = true;
	}

	public void savedGamesUpdate(String snapshotName, String updatedata) {
		final String name = snapshotName;
		// Bytes use the platform default charset, the same one new String(data) uses in
		// savedGamesLoad.
		final byte[] data = updatedata.getBytes();
		AsyncTask<Void, Void, Boolean> updateTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog("Updating Score Data...");
			}

			@Override
			protected Boolean doInBackground(Void... args) {
				// await blocks until the call finishes, which is why this runs in doInBackground
				// and not on the UI thread.
				Snapshots.OpenSnapshotResult open = Games.Snapshots.open(
						mGoogleApiClient, name, true).await();

				if (!open.getStatus().isSuccess()) {
					Log.w(TAG, "Could not open Snapshot for update.");
					return false;
				}

				// 現在のコンテンツを取得
				Snapshot snapshot = open.getSnapshot();
				// コンテンツを設定
				snapshot.getSnapshotContents().writeBytes(data);

				// データの同期
				Snapshots.CommitSnapshotResult commit = Games.Snapshots
						.commitAndClose(mGoogleApiClient, snapshot,
								SnapshotMetadataChange.EMPTY_CHANGE).await();
				if (!commit.getStatus().isSuccess()) {
					Log.w(TAG, "Failed to commit Snapshot.");
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// result is true only when both the open and the commit succeeded.
				if (result) {
					myToast("Sync Score Success");
				} else {
					// 失敗
					myToast("Sync Score Failure");
					final SharedPreferences scorelist = getSharedPreferences("song", MODE_PRIVATE);
					SharedPreferences.Editor e = scorelist.edit();
					// On failure the stored id is raised, so the next sync uses a new snapshot
					// name: id 1 reads and writes "savedScore1", and after a failure
					// "savedScore2".
					e.putInt("id", scorelist.getInt("id", 1) + 1);
					e.commit();
				}
				dismissProgressDialog();
			}
		};
		updateTask.execute();
	}

	public void syncScoreData() {
		final SharedPreferences scorelist = getSharedPreferences("song", MODE_PRIVATE);
		// This local id shadows the field; the field is set later, in the load callback or in
		// saveLocalScore.
		int id = scorelist.getInt("id", 1);
		loading = true;
		savedGamesLoad("savedScore" + id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the sign-in resolution result is handled; a successful resolution connects again.
		if (requestCode == RC_SIGN_IN) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (resultCode == RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				myToast("sign in error");
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Connects again right after a suspension.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(final ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed(): attempting to resolve");
		// Resolution starts only for a user-started sign-in that allows account selection; other
		// failures are only logged.
		if (mResolvingConnectionFailure) {
			Log.d(TAG, "onConnectionFailed(): already resolving");
		} else if (mSignInClicked && mSelectAccount) {
			mSignInClicked = false;
			mResolvingConnectionFailure = true;
			if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error))) {
				// No resolution was started, so the flag is cleared and a later failure can try
				// again.
				mResolvingConnectionFailure = false;
			}
		}
	}

	public void myToast(final String message) {
		// Posts to the UI thread, so it can be called from result callbacks and background tasks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showProgressDialog(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is created once and reused with a new message each time.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(activity);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
			}
		});
	}

	private void dismissProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// loading is reset only when a showing dialog is closed.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					loading = false;
				}
			}
		});
	}
}
