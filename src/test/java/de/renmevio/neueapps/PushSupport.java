package de.renmevio.neueapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * What the push tests share: a clean start for the app's singletons, the push service run as the
 * system runs it, and the settings switches.
 */
public final class PushSupport {

	private PushSupport() {
	}

	/**
	 * Sets the notification switches as the settings screen stores them: master, app of the day,
	 * categories, offers.
	 */
	public static void setSwitches(boolean master, boolean aod, boolean categories, boolean offers) {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pref_notifications_master), master)
				.putBoolean(app.getString(R.string.pref_aod), aod)
				.putBoolean(app.getString(R.string.pref_categories), categories)
				.putBoolean(app.getString(R.string.pref_offers), offers).commit();
	}

	/**
	 * Hands every service intent the app has started (GCMBroadcastReceiver starts GCMIntentService)
	 * to a new service instance and waits until the IntentService has handled it.
	 *
	 * @return how many intents were run
	 */
	public static int runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		int count = 0;
		TestSupport.waitFor(() -> true);
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (!GCMIntentService.class.getName().equals(intent.getComponent().getClassName())) {
				continue;
			}
			count++;
			ServiceController<GCMIntentService> controller = Robolectric.buildService(GCMIntentService.class, intent)
					.create().startCommand(0, 1);
			TestSupport.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
			controller.destroy();
		}
		return count;
	}

	/**
	 * Delivers a message as the push service does (a broadcast to GCMBroadcastReceiver), runs the
	 * push service and returns the notification shown, which must be the only one.
	 */
	public static Notification receivePush(String appId, String text, String appTitle) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMBroadcastReceiver.class)
				.addCategory(app.getPackageName()).putExtra("appId", appId).putExtra("category", "19")
				.putExtra("Text", text).putExtra("appTitle", appTitle));
		if (runStartedServices() != 1) {
			throw new AssertionError("the push did not start the push service");
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		if (shadowOf(manager).size() != 1) {
			throw new AssertionError("notifications shown: " + shadowOf(manager).size());
		}
		return shadowOf(manager).getNotification(0);
	}

	/**
	 * The intent that tapping the notification starts (the last of its task stack).
	 */
	public static Intent tap(Notification notification) {
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}
}
