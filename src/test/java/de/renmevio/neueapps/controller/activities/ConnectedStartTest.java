package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;

import backendstub.Backend;
import de.renmevio.neueapps.FacebookTestSupport;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.manager.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookTestSupport.ShadowGraphRequest.class)
public class ConnectedStartTest {
	private Backend backend;

	@Before
	public void setUp() {
		FacebookTestSupport.reset();
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void launcherStartWhileConnectedLoadsFriendsAppsAndReportsInstallsBeforeOverview() {
		FacebookTestSupport.signIn();
		FacebookTestSupport.connected(true);
		FacebookTestSupport.install("com.example.frischinstalliert", System.currentTimeMillis());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		assertLoadedBeforeOverview(Robolectric.buildActivity(SplashscreenActivity.class, launch).setup().get());
	}

	@Test
	public void pushStartWhileConnectedLoadsFriendsAppsAndReportsInstallsBeforeOverview() {
		FacebookTestSupport.signIn();
		FacebookTestSupport.connected(true);
		FacebookTestSupport.install("com.example.frischinstalliert", System.currentTimeMillis());
		Intent push = new Intent(FacebookTestSupport.context(), LoadContentActivity.class).putExtra("reviewId", -1L)
				.setAction("de.renmevio.neueapps.controller.activities.LoadContentActivity.Action");
		assertLoadedBeforeOverview(Robolectric.buildActivity(LoadContentActivity.class, push).setup().get());
	}

	@Test
	public void rejectedTokenStillReachesOverview() throws Exception {
		FacebookTestSupport.signIn("revoked-token");
		FacebookTestSupport.connected(true);
		assertEquals(OverviewActivity.class.getName(), nextActivity(launch()));
		assertEquals(0, DatabaseManager.getInstance(FacebookTestSupport.context()).getFBFriends().size());
	}

	@Test
	public void startWhileDisconnectedDropsFriendsAppsAndToken() throws Exception {
		FacebookTestSupport.signIn();
		DatabaseManager.getInstance(FacebookTestSupport.context()).insertFBFriendsApps(new JSONArray().put(
				new JSONObject().put("uid", 100002).put("pname", "com.example.alt").put("time", 1450000000000L)));
		assertEquals(OverviewActivity.class.getName(), nextActivity(launch()));
		assertEquals(0, DatabaseManager.getInstance(FacebookTestSupport.context()).getFBFriendsApps(0).size());
		assertNull(FacebookTestSupport.cachedToken());
	}

	private void assertLoadedBeforeOverview(Activity loader) {
		TestSupport.waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);
		assertEquals(OverviewActivity.class.getName(), nextActivity(loader));
		DatabaseManager db = DatabaseManager.getInstance(loader);
		assertEquals(2, db.getFBFriends().size());
		assertEquals(5, db.getFBFriendsApps(0).size());
		TestSupport.waitFor(() -> backend.installedApps(100001).containsKey("com.example.frischinstalliert"));
	}

	private static Activity launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class, launch).setup().get();
		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return splash;
	}

	private static String nextActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
