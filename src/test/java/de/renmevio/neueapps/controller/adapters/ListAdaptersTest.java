/*
 * Builds the category and offers list adapters directly, without an activity, and checks the rows
 * they report. The category adapter is built from the menu entries before the categories are
 * stored, then reloaded. It must then match the manager's current entries, with its divider rows
 * disabled. The offers adapter gets one offer and inflates its row. Singletons are dropped after
 * each test so the next one starts with fresh managers.
 */
package de.renmevio.neueapps.controller.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.objects.Category;
import de.renmevio.neueapps.model.objects.Offer;

/**
 * The plain (sectionless) list adapters: categories and offers.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		TestSupport.dropSingletons();
	}

	@Test
	public void categoryListShowsTheReloadedEntries() {
		// Also dropped at the start, so the manager below begins without categories left over from
		// an earlier test.
		TestSupport.dropSingletons();
		CategoryManager manager = CategoryManager.getInstance(app);
		// built before the categories are stored: only the "our selection" entry
		CategoryAdapter adapter = new CategoryAdapter(null, app, R.layout.fragment_categories_item,
				manager.getCategoriesMenuEntries());
		manager.insertCategories();

		// The count check fails unless updateList makes the adapter match the manager's current
		// entries rather than the list it was built with.
		adapter.updateList();
		List<Category> entries = manager.getCategoriesMenuEntries();
		assertEquals(entries.size(), adapter.getCount());
		for (int i = 0; i < entries.size(); i++) {
			// Entries with category id 0 are divider rows and must report themselves as not
			// enabled.
			if (entries.get(i).getCategoryId() == 0) {
				assertFalse("divider row " + i, adapter.isEnabled(i));
			}
		}
	}

	@Test
	public void offersAdapterBuiltFromContextAndLayoutListsItsOffers() {
		OffersAdapter adapter = new OffersAdapter(app, R.layout.overview_list_item_card);
		adapter.addOffers(Arrays.asList(new Offer("com.example.angebot", "Angebot", "Heute reduziert", "0,99 €",
				"Kostenlos", new GregorianCalendar(), "https://www.publisher.example/angebot", "")));
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, new FrameLayout(app));
		assertEquals("Angebot", ((TextView) row.findViewById(R.id.offer_title)).getText().toString());
	}
}
