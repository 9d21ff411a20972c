/*
 * Checks connecting to and disconnecting from Facebook on the overview's friends tab. setUp takes
 * the context and signs in before each test. Graph requests go through
 * FacebookTestSupport.ShadowGraphRequest, set on the class. The tests press the connect button or
 * the disconnect menu item, then check the preferences, the friends in the database, the update
 * alarm, the cached token and the Session state.
 */
package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.FacebookTestSupport;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.services.OnUpdateReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookTestSupport.ShadowGraphRequest.class)
public class OverviewFacebookTest extends AppTestCase {
	private Context context;

	@Before
	public void setUp() {
		context = FacebookTestSupport.context();
		FacebookTestSupport.signIn();
	}

	@Test
	public void connectButtonOpensSessionSavesFriendsAndListsTheirApps() {
		OverviewActivity overview = FacebookTestSupport.openFriendsTab();
		// The user is already signed in, so pressing connect opens the session without the login
		// screen, and the tab then fills with 5 rows.
		FacebookTestSupport.friendsTab(overview).findViewById(R.id.fb_login_button).performClick();
		FacebookTestSupport.waitForRows(overview, 5);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The user's own Facebook id is stored as text under its preference key.
		assertEquals("100001", prefs.getString(context.getString(R.string.key_own_fb_id), null));
		assertEquals(2, DatabaseManager.getInstance(context).getFBFriends().size());
		assertTrue(prefs.getBoolean(context.getString(R.string.pref_app_connectedWithFB), false));
		// Connecting also turns on the automatic update check, which is backed by the alarm
		// checked below.
		assertTrue(prefs.getBoolean(context.getString(R.string.pref_app_autoUpdate_checkActive), false));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Exactly one alarm may be scheduled, so connecting must not add a second.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm repeats every three hours.
		assertEquals(3 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		long inThreeHours = System.currentTimeMillis() + 3 * AlarmManager.INTERVAL_HOUR;
		// The trigger time is compared with a tolerance of one minute, because the expected time
		// is computed after the connect and the clock has moved on.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - inThreeHours) < 60000);
		// The alarm's PendingIntent must target OnUpdateReceiver.
		assertEquals(OnUpdateReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void cancelledLoginLeavesTheUserUnconnectedAndConnectCanBeTappedAgain() {
		// a user who never signed in gets the SDK's login screen
		new SharedPreferencesTokenCachingStrategy(context).clear();
		OverviewActivity overview = FacebookTestSupport.openFriendsTab();
		View connect = FacebookTestSupport.friendsTab(overview).findViewById(R.id.fb_login_button);
		connect.performClick();
		// Without a cached token, the connect press starts the SDK's LoginActivity for a result,
		// which the test answers with RESULT_CANCELED.
		IntentForResult login = shadowOf(overview).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(overview).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		// The session closes only after the cancelled result is handled, so the test polls for it.
		TestSupport.waitFor(() -> Session.getActiveSession().isClosed());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The default is true, so a missing key fails the check as well as a stored true.
		assertFalse(prefs.getBoolean(context.getString(R.string.pref_app_connectedWithFB), true));
		// A second press must start the login screen again, so the cancel leaves the button
		// usable.
		connect.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(overview).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void disconnectClearsTokenAndShowsConnectScreen() {
		FacebookTestSupport.connected(false);
		OverviewActivity overview = FacebookTestSupport.openFriendsTab();
		FacebookTestSupport.waitForRows(overview, 5);

		// Disconnecting is done through the menu item, not a button on the tab.
		shadowOf(overview).clickMenuItem(R.id.menu_facebook_disconnect);
		TestSupport.waitFor(() -> true);

		// Disconnecting deletes the cached token, closes the session, brings back the connect
		// button and removes the friends list.
		assertNull(FacebookTestSupport.cachedToken());
		assertTrue(Session.getActiveSession().isClosed());
		assertNotNull(FacebookTestSupport.friendsTab(overview).findViewById(R.id.fb_login_button));
		assertNull(FacebookTestSupport.friendsList(overview));
	}
}
