/*
 * Drives the settings screen opened from the overview's menu. It checks that the notification
 * checkboxes register and unregister the device for push and keep its backend topics in step. It
 * checks that logout swaps which preferences are enabled and returns a result that rebuilds the
 * overview's friends page, and that the action bar logo has the default action bar color. setUp
 * stores the categories and selects category 19 before building the overview, which is why
 * "category:19" appears among the topics. Each step taps a preference row and waits; topic checks
 * poll the backend until its set matches exactly.
 */
package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.PushSupport;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.manager.CategoryManager;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest extends AppTestCase {
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Kept across a test: openSettings pauses and stops it, and the logout test restarts it to
	 * deliver the settings result.
	 */
	private ActivityController<OverviewActivity> overview;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		CategoryManager.getInstance(app).insertCategories();
		CategoryManager.getInstance(app).setCategorySelected(19, true);
		overview = Robolectric.buildActivity(OverviewActivity.class).setup();
	}

	@Test
	public void notificationBoxesSubscribeOnServer() {
		PreferencesActivity settings = openSettings().get();
		click(settings, R.string.pref_notifications_master);
		// Exactly one queued service runs after the master box is ticked; that run registers the
		// device, as the next assertions on GCM and the backend show.
		assertEquals(1, PushSupport.runStartedServices());
		String regId = GCMRegistrar.getRegistrationId(app);
		assertEquals(Set.of(regId), backend.registrations());
		expectTopics(regId, "aod", "category:19", "offers");

		// Unticking the categories box drops only the category topic; ticking it again restores it
		// because category 19 is still selected.
		click(settings, R.string.pref_categories);
		expectTopics(regId, "aod", "offers");
		click(settings, R.string.pref_categories);
		expectTopics(regId, "aod", "category:19", "offers");

		// reset categories unselects them all, which unsubscribes them
		click(settings, R.string.pref_reset);
		expectTopics(regId, "aod", "offers");
		assertFalse(CategoryManager.getInstance(app).isCategorySelected());
		assertEquals(app.getString(R.string.category_list_reset_completed), ShadowToast.getTextOfLatestToast());

		click(settings, R.string.pref_offers);
		expectTopics(regId, "aod");
		// all three off turns the master off, which unregisters
		click(settings, R.string.pref_categories);
		click(settings, R.string.pref_aod);
		assertFalse(((CheckBoxPreference) find(settings, R.string.pref_notifications_master)).isChecked());
		// Turning the last box off queues one more service run. Afterwards the backend holds no
		// registration and no topics for the old id.
		assertEquals(1, PushSupport.runStartedServices());
		assertFalse(GCMRegistrar.isRegistered(app));
		assertTrue(backend.registrations().isEmpty());
		assertTrue(backend.subscriptions(regId).isEmpty());
	}

	@Test
	public void logoutSwapsScreensAndTellsOverview() {
		// Logged in with the benchmark flag set, so logout starts enabled, clear-apps disabled,
		// and the benchmark tap has a true value to clear.
		prefs.edit().putBoolean(app.getString(R.string.pref_is_logged_in), true)
				.putBoolean(app.getString(R.string.shared_preferences_key_last_benchmark_save), true).commit();
		// the friends' tab shows
		ViewPager pager = (ViewPager) overview.get().findViewById(R.id.pager);
		pager.setCurrentItem(3);
		TestSupport.waitFor(() -> true);
		// Kept to compare by identity at the end: the overview must put a new fragment in this
		// place after it receives the logout result.
		Fragment friendsPage = friendsPage();

		ActivityController<PreferencesActivity> controller = openSettings();
		PreferencesActivity settings = controller.get();
		assertTrue(find(settings, R.string.pref_logout).isEnabled());
		assertFalse(find(settings, R.string.pref_clear_apps).isEnabled());

		click(settings, R.string.pref_benchmark);
		assertFalse(prefs.getBoolean(app.getString(R.string.shared_preferences_key_last_benchmark_save), true));

		click(settings, R.string.pref_logout);
		assertFalse(prefs.getBoolean(app.getString(R.string.pref_is_logged_in), true));
		assertFalse(find(settings, R.string.pref_logout).isEnabled());
		assertTrue(find(settings, R.string.pref_clear_apps).isEnabled());

		// back to the overview with the result
		IntentForResult request = shadowOf(overview.get()).getNextStartedActivityForResult();
		// The settings lifecycle is ended before its result code is read; logout must have set
		// RESULT_OK.
		controller.pause().stop().destroy();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		shadowOf(overview.get()).receiveResult(request.intent, shadowOf(settings).getResultCode(),
				shadowOf(settings).getResultIntent());
		overview.restart().start().resume();
		// A different friends fragment instance shows that the overview acted on the result.
		assertNotSame(friendsPage, friendsPage());
	}

	@Test
	public void actionBarLogoIsTheActionBarBlue() {
		PreferencesActivity settings = openSettings().get();
		// the action bar shows its logo in the home view
		ImageView logo = (ImageView) settings.getWindow().getDecorView().findViewById(android.R.id.home);
		// The home view's drawable must be a ColorDrawable; otherwise the cast fails the test.
		assertEquals(app.getResources().getColor(R.color.actionbar_default_color),
				((ColorDrawable) logo.getDrawable()).getColor());
	}

	/**
	 * The overview's settings menu item starts the settings screen for a result.
	 */
	private ActivityController<PreferencesActivity> openSettings() {
		shadowOf(overview.get()).clickMenuItem(R.id.menu_settings);
		// Peeking leaves the request queued, so the logout test can still take it with
		// getNextStartedActivityForResult.
		IntentForResult request = shadowOf(overview.get()).peekNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		// The overview is paused and stopped, as it would be behind the settings screen; the
		// logout test restarts it later.
		overview.pause().stop();
		return Robolectric.buildActivity(PreferencesActivity.class, request.intent).setup();
	}

	private Fragment friendsPage() {
		// Tab 3 holds the Facebook fragment; the friends page is whichever child fragment sits in
		// its login container.
		Fragment facebook = OverviewActivity.getFragments(overview.get()).get(3);
		return facebook.getChildFragmentManager().findFragmentById(R.id.fragment_facebook_friends_fragment_login_container);
	}

	/**
	 * Looks up a preference by the string resource that serves as its key.
	 */
	private static Preference find(PreferencesActivity settings, int key) {
		return settings.findPreference(settings.getString(key));
	}

	/**
	 * Taps the preference's row in the settings list.
	 */
	private static void click(PreferencesActivity settings, int key) {
		tapPreference(settings, key);
		// Passes a condition that is already true, so this call only gives waitFor its own turn
		// before the caller checks state.
		TestSupport.waitFor(() -> true);
	}

	private void expectTopics(String regId, String... topics) {
		// Polls until the backend's topic set for the id equals exactly these topics; Set.of
		// throws on a duplicate, so each topic may be passed only once.
		TestSupport.waitFor(() -> backend.subscriptions(regId).equals(Set.of(topics)));
	}
}
