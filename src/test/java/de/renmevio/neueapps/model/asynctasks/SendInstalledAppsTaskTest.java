/*
 * Checks SendInstalledAppsTask: while sending is not allowed in the settings, a run sends nothing
 * and keeps the stored time of the last report; once allowed, it sends only apps installed after
 * that time, never over plain http, and the friends' query then lists them.
 */
package de.renmevio.neueapps.model.asynctasks;

import static de.renmevio.neueapps.FacebookTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.FacebookTestSupport;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.controller.activities.PreferencesActivity;

@RunWith(RobolectricTestRunner.class)
public class SendInstalledAppsTaskTest extends AppTestCase {

	@Test
	public void reportsInstallsSinceTheLastReportOnceAllowedAndFriendsSeeThem() throws Exception {
		Context context = FacebookTestSupport.context();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		FacebookTestSupport.connected(false);
		// The last report lies an hour (3,600,000 ms) back; one app is installed a minute before
		// it and one a minute after.
		long lastReport = System.currentTimeMillis() - 3600000;
		prefs.edit().putLong(context.getString(R.string.pref_last_sent_installed_apps), lastReport).commit();
		install("com.example.vorher", lastReport - 60000);
		install("com.example.danach", lastReport + 60000);

		// First run with sending still off: no apps reach the backend and the stored time stays at
		// lastReport.
		new SendInstalledAppsTask().execute().get();
		TestSupport.waitFor(() -> true);
		assertEquals(0, backend.installedApps(100001).size());
		assertEquals(lastReport, prefs.getLong(context.getString(R.string.pref_last_sent_installed_apps), 0));

		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// Tapping the preference turns the allow flag on, as the next assertion confirms.
		tapPreference(settings, R.string.key_allow_send_apps);
		assertTrue(prefs.getBoolean(context.getString(R.string.key_allow_send_apps), false));
		new SendInstalledAppsTask().execute().get();
		// The stored time only moves past lastReport after a report, so the wait ends once the
		// second run has sent.
		TestSupport.waitFor(() -> prefs.getLong(context.getString(R.string.pref_last_sent_installed_apps), 0) > lastReport);

		assertEquals(Set.of("com.example.danach"), backend.installedApps(100001).keySet());
		// the user's id and apps go to the server over https only
		assertFalse(backend.plainPaths().toString(),
				backend.plainPaths().stream().anyMatch(path -> path.endsWith("ac_send_installed_apps.php")));
		// Queries as a friend would, for uid 100001's apps from offset 0.
		String friendsView = FacebookTestSupport.post("ac_get_friends_apps.php", "friendsIds=100001&offset=0");
		assertTrue(friendsView, friendsView.contains("\"pname\":\"com.example.danach\""));
	}
}
