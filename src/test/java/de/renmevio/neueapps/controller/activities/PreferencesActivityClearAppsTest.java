/*
 * Checks that tapping the clear-apps preference on the settings screen removes the apps the
 * backend holds for the stored user id, blanks that stored id and shows a confirmation toast. The
 * test stores the id and reports apps for it first, then builds the activity, taps the row and
 * polls the backend before checking local state.
 */
package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.FacebookTestSupport;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityClearAppsTest extends AppTestCase {

	@Test
	public void clearAppsPreferenceClearsTheReportedApps() {
		Context context = FacebookTestSupport.context();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The clear posts the uid stored under pref_email_result, which no code in the tree writes
		// (slips C19); a user id stored there is this test's precondition.
		prefs.edit().putString(context.getString(R.string.pref_email_result), "100001").commit();
		// Reports two packages for the same id as the one stored above, so the backend list starts
		// non-empty and the later wait shows that the clear reached it.
		FacebookTestSupport.report(100001, System.currentTimeMillis(), "com.example.eins", "com.example.zwei");

		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		tapPreference(settings, R.string.pref_clear_apps);

		// Polls for the empty list instead of checking at once, so the check does not depend on
		// when the clear completes.
		TestSupport.waitFor(() -> backend.installedApps(100001).isEmpty());
		// The id is expected to be blank, not removed: with the null default, a removed key would
		// fail this assertion.
		assertEquals("", prefs.getString(context.getString(R.string.pref_email_result), null));
		assertEquals(context.getString(R.string.apps_cleared_notification), ShadowToast.getTextOfLatestToast());
	}
}
