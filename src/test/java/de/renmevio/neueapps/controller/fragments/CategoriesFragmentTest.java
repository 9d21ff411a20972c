/*
 * Checks that tapping a category's selection circle on the overview's categories tab stores the
 * choice. While the categories switch is on, the tap also adds or removes that category's topic on
 * the backend. setUp stores the categories; the test registers the device with the aod and offers
 * boxes off, so only category topics appear. It then toggles category 19 twice, selects 7 with the
 * switch off, and selects 19 again with the switch on.
 */
package de.renmevio.neueapps.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.PushSupport;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.GcmRegistrationManager;
import de.renmevio.neueapps.model.objects.Category;

@RunWith(RobolectricTestRunner.class)
public class CategoriesFragmentTest extends AppTestCase {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		CategoryManager.getInstance(app).insertCategories();
	}

	@Test
	public void circleSelectsCategoryAndSubscribesIt() {
		// Master and categories are on, aod and offers off, so the backend's topic set can only
		// hold category topics.
		PushSupport.setSwitches(true, false, true, false);
		GcmRegistrationManager.getInstance(app).registerOnGCM();
		// Runs the queued registration so the backend knows the id before any topic is added.
		PushSupport.runStartedServices();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertEquals(Set.of(regId), backend.registrations());

		OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class).setup().get();
		((ViewPager) overview.findViewById(R.id.pager)).setCurrentItem(0);
		TestSupport.waitFor(() -> true);
		ListView list = (ListView) OverviewActivity.getFragments(overview).get(0).getView()
				.findViewById(R.id.fragment_categories_listview);

		tapCircle(list, 19);
		assertTrue(CategoryManager.getInstance(app).getCategory(19).isSelected());
		TestSupport.waitFor(() -> backend.subscriptions(regId).equals(Set.of("category:19")));

		tapCircle(list, 19);
		Category stored = CategoryManager.getInstance(app).getCategory(19);
		assertFalse(stored.isSelected());
		// Unselecting also resets the stored count to 0.
		assertEquals(0, stored.getCount());
		TestSupport.waitFor(() -> backend.subscriptions(regId).isEmpty());

		// with the categories switch off the choice is only stored
		PushSupport.setSwitches(true, false, false, false);
		// Category 7 is selected only locally; the exact set checked at the end shows it never
		// reached the backend, even after the switch is back on.
		tapCircle(list, 7);
		assertTrue(CategoryManager.getInstance(app).getCategory(7).isSelected());
		PushSupport.setSwitches(true, false, true, false);
		tapCircle(list, 19);
		// Waits for 19 to arrive first, so the equality below checks that nothing else, such as
		// category:7, came with it.
		TestSupport.waitFor(() -> backend.subscriptions(regId).contains("category:19"));
		assertEquals(Set.of("category:19"), backend.subscriptions(regId));
	}

	private static void tapCircle(ListView list, int categoryId) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Category) adapter.getItem(i)).getCategoryId() == categoryId) {
				// Brings the row into view so that it exists as a child; children are indexed from
				// the first visible position, hence the subtraction below.
				list.setSelection(i);
				TestSupport.waitFor(() -> true);
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				row.findViewById(R.id.category_selected_image).performClick();
				return;
			}
		}
		// Fails the test when no row holds that category id.
		throw new AssertionError("no row for category " + categoryId);
	}
}
