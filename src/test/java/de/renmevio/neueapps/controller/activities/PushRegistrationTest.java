/*
 * Checks that a start through the splash screen registers the device for push when the master
 * switch is on. It also checks that the start subscribes the device to the topics of the enabled
 * boxes and selected categories, does nothing when already registered, and unregisters when the
 * master switch is off. setUp marks the install as past its first start and update steps and
 * selects categories 19 and 17405. The test then runs the splash flow three times and counts the
 * services each start queues.
 */
package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.PushSupport;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.manager.CategoryManager;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends AppTestCase {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// an earlier install, synced up to 2015-05-04, where the user chose categories 19 and 17405
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isFirstStart", false)
				.putBoolean("isUpdateVersion11", false).putBoolean("isUpdateVersion22", false)
				.putString(app.getString(R.string.pref_last_update_date_key), "2015-05-04").commit();
		CategoryManager.getInstance(app).insertCategories();
		CategoryManager.getInstance(app).setCategorySelected(19, true);
		CategoryManager.getInstance(app).setCategorySelected(17405, true);
	}

	@Test
	public void startRegistersWhenSwitchedOnAndUnregistersWhenOff() {
		// The last flag is false, which is why no "offers" topic appears below; setting the first
		// flag to false at the third start is what unregisters.
		PushSupport.setSwitches(true, true, true, false);
		next(splash(), null);
		assertEquals(1, PushSupport.runStartedServices());
		String regId = GCMRegistrar.getRegistrationId(app);
		// The registration id is also saved under "regId" in the default preferences.
		assertEquals(regId, PreferenceManager.getDefaultSharedPreferences(app).getString("regId", ""));
		assertEquals(Set.of(regId), backend.registrations());
		// the offers box is off
		TestSupport.waitFor(() -> backend.subscriptions(regId).size() == 3);
		assertEquals(Set.of("aod", "category:19", "category:17405"), backend.subscriptions(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// already registered: nothing to do
		next(splash(), null);
		// No service runs on the second start, and the registration id stays the same.
		assertEquals(0, PushSupport.runStartedServices());
		assertEquals(regId, GCMRegistrar.getRegistrationId(app));

		PushSupport.setSwitches(false, true, true, false);
		next(splash(), null);
		assertEquals(1, PushSupport.runStartedServices());
		assertFalse(GCMRegistrar.isRegistered(app));
		assertTrue(backend.registrations().isEmpty());
		assertTrue(backend.subscriptions(regId).isEmpty());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}
}
