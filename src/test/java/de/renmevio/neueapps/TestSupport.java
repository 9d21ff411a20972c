package de.renmevio.neueapps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backendstub.Backend;
import com.facebook.Session;
import de.renmevio.neueapps.model.helper.BitmapLoader;
import de.renmevio.neueapps.model.helper.ReviewFileWriter;
import de.renmevio.neueapps.model.manager.AppDatabaseHelper;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.manager.GcmRegistrationManager;
import de.renmevio.neueapps.model.manager.StickyViewsManager;

/**
 * What the tests share: the backend stand-in and waiting for the app's background work.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Closes and drops the app's singletons and the Facebook SDK's session, which outlive a test in
	 * the shared sandbox, so the next test starts on a fresh database with no session.
	 */
	public static void dropSingletons() {
		AppDatabaseHelper helper = (AppDatabaseHelper) clear(AppDatabaseHelper.class, "instance");
		if (helper != null) {
			helper.close();
		}
		for (Class<?> type : new Class<?>[] { DatabaseManager.class, CategoryManager.class, GcmRegistrationManager.class,
				StickyViewsManager.class, BitmapLoader.class, ReviewFileWriter.class }) {
			clear(type, "instance");
		}
		Session.setActiveSession(null);
		clear(Session.class, "staticContext");
		// its receivers would hand a new session to the activities of earlier tests
		clear(LocalBroadcastManager.class, "mInstance");
	}

	/**
	 * Sets a static field to null and returns what it held.
	 */
	private static Object clear(Class<?> type, String staticField) {
		try {
			Field field = type.getDeclaredField(staticField);
			field.setAccessible(true);
			Object old = field.get(null);
			field.set(null, null);
			return old;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the backend stand-in on a fresh database and puts the device on a connected Wi-Fi
	 * network, which the app counts as fast.
	 */
	public static Backend startBackend() {
		setWifi(true);
		dropSingletons();
		return Backend.start(Paths.get("stubs/backend/data"));
	}

	/**
	 * Connects or disconnects the device's Wi-Fi, which the app counts as a fast connection.
	 */
	public static void setWifi(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * A downward drag over half the view, starting a quarter of the way down (below a section
	 * header, which takes clicks), as a user pulls a list to refresh it.
	 */
	public static void dragDown(View view) {
		long time = SystemClock.uptimeMillis();
		float from = view.getHeight() / 4f;
		float to = from + view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/**
	 * Runs the main looper until the condition holds; AsyncTasks work on real background threads.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
