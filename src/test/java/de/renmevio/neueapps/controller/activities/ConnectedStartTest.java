/*
 * Checks what the start loads depending on whether the user is connected with Facebook. setUp
 * signs in, marks the user connected and registers a package installed now, before each test. The
 * launcher start and the push start both go through assertLoadedBeforeOverview, which waits until
 * OverviewActivity is started and then checks the database and the backend. Further tests cover a
 * rejected token and a start with the connected preference turned off.
 */
package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.FacebookTestSupport;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.manager.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookTestSupport.ShadowGraphRequest.class)
public class ConnectedStartTest extends AppTestCase {

	@Before
	public void setUp() {
		FacebookTestSupport.signIn();
		FacebookTestSupport.connected(true);
		// This package, installed at the current time, is the one assertLoadedBeforeOverview later
		// expects to find reported under id 100001.
		FacebookTestSupport.install("com.example.frischinstalliert", System.currentTimeMillis());
	}

	@Test
	public void launcherStartWhileConnectedLoadsFriendsAppsAndReportsInstallsBeforeOverview() {
		assertLoadedBeforeOverview(splash());
	}

	@Test
	public void pushStartWhileConnectedLoadsFriendsAppsAndReportsInstallsBeforeOverview() {
		// The action string together with reviewId -1 makes this a push start rather than a
		// launcher start.
		Intent push = new Intent(FacebookTestSupport.context(), LoadContentActivity.class).putExtra("reviewId", -1L)
				.setAction("de.renmevio.neueapps.controller.activities.LoadContentActivity.Action");
		assertLoadedBeforeOverview(Robolectric.buildActivity(LoadContentActivity.class, push).setup().get());
	}

	@Test
	public void rejectedTokenStillReachesOverview() {
		// Signing in again with another token replaces setUp's token; the start must still reach
		// the overview, with no friends saved.
		FacebookTestSupport.signIn("revoked-token");
		next(splash(), OverviewActivity.class);
		assertEquals(0, DatabaseManager.getInstance(FacebookTestSupport.context()).getFBFriends().size());
	}

	@Test
	public void startWhileDisconnectedDropsFriendsAppsAndToken() throws Exception {
		Context context = FacebookTestSupport.context();
		// commit writes the flag before the splash is built, so the start already reads the user
		// as disconnected.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.pref_app_connectedWithFB), false).commit();
		// One friend's app row is stored first, so the empty result after the start shows that the
		// start deleted it.
		DatabaseManager.getInstance(context).insertFBFriendsApps(new JSONArray().put(
				new JSONObject().put("uid", 100002).put("pname", "com.example.alt").put("time", 1450000000000L)));
		next(splash(), OverviewActivity.class);
		assertEquals(0, DatabaseManager.getInstance(context).getFBFriendsApps(0).size());
		assertNull(FacebookTestSupport.cachedToken());
	}

	private void assertLoadedBeforeOverview(Activity loader) {
		next(loader, OverviewActivity.class);
		DatabaseManager db = DatabaseManager.getInstance(loader);
		// The counts are read only after the overview has been started, so the friends and their
		// apps must already be stored by then.
		assertEquals(2, db.getFBFriends().size());
		assertEquals(5, db.getFBFriendsApps(0).size());
		// the friends' ids go to the server over https only
		assertFalse(backend.plainPaths().stream().anyMatch(p -> p.endsWith("/ac_get_friends_apps.php")));
		// The install report may finish after the overview is started, so it is polled for instead
		// of being read once.
		TestSupport.waitFor(() -> backend.installedApps(100001).containsKey("com.example.frischinstalliert"));
	}
}
