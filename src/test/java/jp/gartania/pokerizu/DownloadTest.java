/*
 * Runs a local HTTP server and the download service together to test pack downloads end to end.
 * The download screen lists each pack's state, and starting a download sends the service a URL
 * built from the stored server option. The service's broadcasts then drive the progress text until
 * the file is written. Other tests check the English pack details and how the service names files,
 * reports percentages and handles a 404.
 */
package jp.gartania.pokerizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class DownloadTest extends SongTestBase {
	private HttpServer server;
	private long size;

	/** A server on 127.0.0.1 giving size zero bytes; under /unknown/ 100000 without a length, under /missing/ a 404. */
	private String serve() throws Exception {
		// Port 0 lets the system pick a free port, which the returned base URL carries.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/missing/")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			boolean unknown = path.startsWith("/unknown/");
			// A length of 0 makes HttpServer send the body chunked with no length header, as for
			// /unknown/.
			exchange.sendResponseHeaders(200, unknown ? 0 : size);
			byte[] zeros = new byte[64 * 1024];
			try (OutputStream out = exchange.getResponseBody()) {
				// Writes in 64 KiB pieces, the last one cut short: 100000 bytes go out as 65536
				// then 34464.
				for (long left = unknown ? 100000 : size; left > 0; left -= zeros.length) {
					out.write(zeros, 0, (int) Math.min(left, zeros.length));
				}
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	/** Runs the service as Android would and waits for it; Robolectric's report of each broadcast is kept off stderr. */
	private void runService(Intent intent) throws Exception {
		PrintStream err = System.err;
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
		try {
			ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
			// Waits up to a minute, checking every 10 ms, for the service to stop itself.
			for (long end = System.currentTimeMillis() + 60000; !shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end;) {
				Thread.sleep(10);
			}
			// Then runs the main looper so broadcasts sent while waiting reach their receivers.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setErr(err);
		}
	}

	/** Taps the middle of a 240x80 button of the download list (scaled about its middle). */
	private void tapButton(DownloadScene d, int tag) {
		Entity list = field(d, "dummy");
		for (int i = 0; i < list.getChildCount(); i++) {
			Entity b = list.getChildByIndex(i);
			// Button positions are relative to the scrolling list, so the list's y is added; 120
			// and 40 are half of 240 and 80.
			if (b.getTag() == tag) tap(b.getX() + 120, list.getY() + b.getY() + 40);
		}
		advance(0.2);
	}

	@Test
	public void aPackDownloadedFromTheMoreSongsScreenUnlocksItsGroup() throws Exception {
		// The same value putPacks gives pack 4; the written file is checked against it.
		size = 19656752;
		String host = serve();
		// Pack 2 at putPacks' size for it is listed as downloaded, pack 3 at 1000 bytes as a
		// failed download, as the state list below expects.
		pack("pokerizu_extend2.obb", 25778224);
		pack("pokerizu_extend3.obb", 1000);
		// The service URL is this option followed by the file name.
		prefs("option").edit().putString("downloadServer", host + "/storage/").commit();
		launch();
		openRing();
		tap(880, 555);
		advance(1.2);
		DownloadScene d = (DownloadScene) scene();
		Entity list = field(d, "dummy");
		List<String> states = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			String t = list.getChildByIndex(i) instanceof Text ? ((Text) list.getChildByIndex(i)).getText().toString() : "";
			// Keeps only texts starting with the status label, with its three characters cut off.
			if (t.startsWith("状態：")) states.add(t.substring(3));
		}
		assertEquals("[未ダウンロード, ダウンロード済み, ダウンロード失敗, 未ダウンロード, 未ダウンロード, 未ダウンロード, 未ダウンロード, 未ダウンロード]", states.toString());

		// Two upward drags scroll the list far enough to reach the later pack buttons.
		drag(300, 550, 300, 100);
		drag(300, 550, 300, 100);
		tapButton(d, 54);
		assertTrue(d.isPopupShow);
		tap(500, 440);
		assertFalse(d.isPopupShow);
		tapButton(d, 4);
		tap(400, 300);
		Text progress = d.tProgress;
		assertEquals("接続中...", progress.getText().toString());
		// Robolectric records the service start instead of running it, so the test takes the
		// intent and runs it itself.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(host + "/storage/pokerizu_extend4.obb", intent.getStringExtra("url"));
		runService(intent);
		advance(0.02);
		assertEquals("追加パック vol.4：100 %", progress.getText().toString());
		assertEquals(19656752, data("pokerizu_extend4.obb").length());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty()); // done: no more listening
		tap(500, 300);
		advance(1.2);

		assertTrue(scene() instanceof MainScene);
		openRing();
		openGroups();
		tap(600, 100);
		advance(1.5);
		assertTrue(scene() instanceof SongSelectScene);
		assertEquals(6, (int) (Integer) field(scene(), "listSize"));
	}

	@Test
	public void eachPacksEnglishDetailNamesItsOwnSongs() {
		prefs("language").edit().putBoolean("english", true).commit();
		launch();
		openRing();
		tap(880, 555);
		advance(1.2);
		DownloadScene d = (DownloadScene) scene();
		drag(300, 550, 300, 100);
		drag(300, 550, 300, 100);
		tapButton(d, 58);
		String detail = ((Text) d.popup.getChildByIndex(0)).getText().toString();
		assertTrue(detail, detail.startsWith("IKAROS / ETIA.") && detail.endsWith("10 songs includings"));
	}

	@Test
	public void theServiceNamesTheFileFromTheUrlCountsPercentsAndSkipsAFailedAnswer() throws Exception {
		size = 20000;
		String host = serve();
		Application app = RuntimeEnvironment.getApplication();
		// The query part is left out of the file name.
		runService(new Intent(app, DownloadService.class).putExtra("url", host + "/storage/pokerizu_extend6.obb?v=2"));
		assertEquals(20000, data("pokerizu_extend6.obb").length());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (Intent b : sent) {
			assertEquals("pokerizu_extend6.obb", b.getStringExtra("filename"));
			// Each percent is the bytes so far times 100, divided by 20000 in whole numbers: 10000
			// bytes report 50.
			assertEquals(b.getIntExtra("totalByte", 0) * 100 / 20000, b.getIntExtra("completePercent", -1));
		}
		assertEquals(100, sent.get(sent.size() - 1).getIntExtra("completePercent", 0));

		runService(new Intent(app, DownloadService.class).putExtra("url", host + "/unknown/pokerizu_extend7.obb"));
		sent = shadowOf(app).getBroadcastIntents();
		assertEquals(100000, data("pokerizu_extend7.obb").length());
		assertEquals(100, sent.get(sent.size() - 1).getIntExtra("completePercent", 0));

		// The broadcast count before the failing run; the 404 must add none.
		int count = sent.size();
		runService(new Intent(app, DownloadService.class).putExtra("url", host + "/missing/pokerizu_extend8.obb"));
		assertFalse(data("pokerizu_extend8.obb").exists());
		assertEquals(count, shadowOf(app).getBroadcastIntents().size());
	}
}
