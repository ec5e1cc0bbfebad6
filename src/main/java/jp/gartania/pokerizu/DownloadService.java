/*
 * Downloads one file over HTTP GET in the background, taking the address from the "url" extra of
 * each queued intent and saving it in the PokerizuData folder of external storage, named after the
 * last path segment. onHandleIntent streams the body in 5 KB chunks and calls
 * sendProgressBroadcast after each chunk, which packs percent, bytes so far and file name into a
 * DOWNLOAD_PROGRESS_ACTION broadcast. getFilenameFromURL supplies the name before connecting. IO
 * and HTTP-status failures are only logged; no broadcast reports them.
 */
package jp.gartania.pokerizu;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpException;

public class DownloadService extends IntentService {
	
	static final String TAG = "Download1";
	public DownloadService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

	      // 接続先URL
		try {

			Bundle bundle = intent.getExtras();
			// Without extras there is no url, so the intent is dropped with only a log line.
			if(bundle == null){
				Log.d(TAG,"bundle == null");
				return;
			}

			String urlString = bundle.getString("url");

			URL url = new URL(urlString);
			String fileName = getFilenameFromURL(url);
			Log.d(TAG, fileName);

			// コネクションを取得
			URLConnection conn = url.openConnection();
			// Only http and https connections pass this cast.
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			// ユーザー操作を許可しない
			httpConn.setAllowUserInteraction(false);
			// 自動リダイレクトを許可
			httpConn.setInstanceFollowRedirects(true);
			// リクエスト方法をGETに設定
			httpConn.setRequestMethod("GET");
			// 接続
			httpConn.connect();
			// レスポンスコードを取得
			int response = httpConn.getResponseCode();
			// Any status but 200, such as 206 or 404, ends the download through the HttpException
			// catch below, before any file is created.
			if (response != HttpURLConnection.HTTP_OK) {
				throw new HttpException();
			}

			// ファイルサイズの取得
			int contentLength = httpConn.getContentLength();
			// InputStreamの取得
			InputStream in = httpConn.getInputStream();
			// BufferedInputStreamの生成
			BufferedInputStream bis = new BufferedInputStream(in, 5 * 1024);

			File sdCard = Environment.getExternalStorageDirectory();
			File directory = new File(sdCard.getAbsolutePath() + "/PokerizuData");

			// ディレクトリが存在しない場合は作成する
			if( (!directory.exists()) && (!directory.mkdir()) ){
				// If the folder cannot be made, the toast is shown and the code goes on; opening
				// the output file inside it then fails with an IOException, which ends the
				// download.
				Toast ts = Toast.makeText(this, "ディレクトリ作成に失敗", Toast.LENGTH_LONG);
				ts.show();
			}

			FileOutputStream fos = new FileOutputStream(directory.getAbsolutePath() + "/" + fileName);
			byte[] buffer = new byte[5 * 1024];
			int readByte = 0;
			int totalByte = 0;
			// Progress goes out after every read, so a 1 MB file sends at least about 205
			// broadcasts, and more if reads return partial chunks.
			while (-1 != (readByte = bis.read(buffer))) {
				fos.write(buffer, 0, readByte);
				totalByte += readByte;
				// 読み込むごとに進捗をブロードキャスト
				this.sendProgressBroadcast(contentLength, totalByte, fileName);
			}
			// ストリームを閉じる
			bis.close();
			fos.close();

			// ファイルサイズが不明な場合、取得済データサイズを100%として完了をブロードキャスト
			if (contentLength < 0) {
				this.sendProgressBroadcast(totalByte,totalByte, fileName);
			}

		} catch ( IOException e ) {
			Log.d(TAG, "IOException");
		} catch ( HttpException e ) {
			Log.d(TAG, "HttpException");
		}
		// IntentService stops itself once every queued intent is handled.
	}
	protected void sendProgressBroadcast(int contentLength, int totalByte, String filename){

		Intent broadcastIntent = new Intent();
		// The formula reduces to totalByte * 100 / contentLength, truncated: 2560 of 10240 bytes
		// gives 25. While the length is unknown (-1) the value is negative, so receivers get a
		// real percent only from the final call, where both arguments are equal and the result is
		// 100.
		int completePercent = (int) ( (double) totalByte * 1000 / ((double) contentLength * 10) );
		Log.d(TAG,"completePercent = "+completePercent);
		Log.d(TAG,"totalByte = " + totalByte);
		Log.d(TAG,"contentLength = "+contentLength);
		Log.d(TAG,"fileName = "+filename);

		broadcastIntent.putExtra("completePercent", completePercent);
		broadcastIntent.putExtra("totalByte", totalByte);
		broadcastIntent.putExtra("filename", filename);
		broadcastIntent.setAction("DOWNLOAD_PROGRESS_ACTION");

		getBaseContext().sendBroadcast(broadcastIntent);

	}	

	/**
	 * Takes the last non-empty path segment, because split drops trailing empty strings: "/dir/"
	 * yields "dir".
	 */
	protected String getFilenameFromURL( URL url ) {
		// getPath leaves out the query, so "/dir/song.ogg?v=2/x" yields "song.ogg".
		String[] segments = url.getPath().split( "/" );
		String fileName = segments[ segments.length - 1 ];
		if( fileName.indexOf( "?" ) > -1 ) {
			fileName = fileName.substring( 0, fileName.indexOf( "?" ) );
		}
		return fileName;
	}
}
