package de.renmevio.neueapps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import backendstub.Backend;

/**
 * What the tests share: the backend stand-in and waiting for the app's background work.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static Backend startBackend() {
		return Backend.start(Paths.get("stubs/backend/data"));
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
