/*
 * Gives every game test one running MainActivity on a 1000 by 600 landscape screen, plus ways to
 * drive it. Touches are given in 1000 by 600 units and scaled to the render view, time moves on by
 * idling the main looper, and private fields are read by reflection. Tests must call launch first,
 * since the other helpers use the activity it sets.
 */
package jp.gartania.pokerizu;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;

import org.andengine.entity.scene.Scene;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts MainActivity as Android does and plays it as a player would: touches on the render view,
 * the clock moved on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h600dp-land")
public abstract class GameTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	protected MainActivity launch() {
		// setup takes the activity through create, start and resume, as Android does on launch.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** After the title's fade-in, a touch opens the ring menu. */
	protected void openRing() {
		advance(1);
		tap(500, 300);
		advance(1.5);
	}

	protected static SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** A file of PokerizuData on external storage. */
	protected static File data(String name) {
		return new File(Environment.getExternalStorageDirectory(), "PokerizuData/" + name);
	}

	/** A pack file of that size, sparse. */
	protected static void pack(String name, long length) throws IOException {
		// data("") is the PokerizuData folder itself, made first so the file can be opened.
		data("").mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(data(name), "rw")) {
			// Setting the length alone gives a file of that size without writing its bytes.
			f.setLength(length);
		}
	}

	@After
	public void releaseSingletons() {
		// Unloads all textures after each test so none carry over through the shared ResourceUtil
		// instance.
		ResourceUtil.getInstance(activity).resetAllTexture();
	}

	protected Scene scene() {
		return activity.getEngine().getScene();
	}

	protected void advance(double seconds) {
		// Robolectric runs every task due within that span and moves its clock on by it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	protected void touch(int action, float x, float y) {
		View view = activity.findViewById(R.id.renderview);
		long now = SystemClock.uptimeMillis();
		// Scaled from units to the view's pixels: on a 2000-pixel-wide view, x 500 becomes 1000.
		MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / 1000f, y * view.getHeight() / 600f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		advance(0.05);
	}

	protected void drag(float x, float y, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 5; i++) {
			// Five even steps, so a drag from y 300 to 215 moves 17 units each time.
			touch(MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5);
			advance(0.02);
		}
		touch(MotionEvent.ACTION_UP, toX, toY);
		advance(0.05);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object target, String name) {
		try {
			Class<?> type = target.getClass();
			// Searches the class, then each superclass, so fields of a base scene are found;
			// running out of superclasses with no match fails the test.
			while (true) {
				try {
					Field f = type.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(target);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
					if (type == null) {
						throw new AssertionError("no field " + name);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
