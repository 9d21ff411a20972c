/*
 * One end-to-end test for the periodic update. It signs in through FacebookTestSupport and turns
 * on key_allow_send_apps. It logs in from the friends tab and waits for the first load and upload.
 * Then it adds a friend's report and a local install, and fires the scheduled alarm by hand. It
 * passes once the new install is on the backend under uid 100001 and the friend's app appears in
 * the local friends' apps.
 */
package de.renmevio.neueapps.model.services;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.FacebookTestSupport;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.FBFriendsApp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookTestSupport.ShadowGraphRequest.class)
public class OnUpdateReceiverTest extends AppTestCase {

	@Test
	public void alarmSetOnConnectLoadsNewFriendsAppsAndReportsNewInstalls() throws Exception {
		Context context = FacebookTestSupport.context();
		FacebookTestSupport.signIn();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.key_allow_send_apps), true).commit();
		OverviewActivity overview = FacebookTestSupport.openFriendsTab();
		FacebookTestSupport.friendsTab(overview).findViewById(R.id.fb_login_button).performClick();
		FacebookTestSupport.waitForRows(overview, 5);
		// This wait ends only when pref_last_sent_installed_apps holds a nonzero time, meaning the
		// first upload after login has happened.
		TestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context)
				.getLong(context.getString(R.string.pref_last_sent_installed_apps), 0) > 0);

		// Both changes come after that first upload. The alarm fired below is therefore the only
		// way they can reach the backend and the local database.
		FacebookTestSupport.report(100003, System.currentTimeMillis(), "org.example.spaeter");
		FacebookTestSupport.install("com.example.spaeter", System.currentTimeMillis() + 1000);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The test sends the next scheduled alarm's PendingIntent at once instead of letting its
		// time pass. This assumes the connect flow above scheduled an alarm.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();

		TestSupport.waitFor(() -> backend.installedApps(100001).containsKey("com.example.spaeter"));
		TestSupport.waitFor(() -> {
			for (FBFriendsApp app : DatabaseManager.getInstance(context).getFBFriendsApps(0)) {
				if (app.getmPname().equals("org.example.spaeter")) {
					return true;
				}
			}
			return false;
		});
	}
}
