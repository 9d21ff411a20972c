package de.renmevio.neueapps.controller.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.controller.activities.AppReviewActivity;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.objects.AppReview;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class RecommendationsFragmentTest extends AppTestCase {

	/**
	 * A search on the recommendations page keeps to the recommended categories after a pull to
	 * refresh reloads the list.
	 */
	@Test
	public void searchStaysInRecommendedCategoriesAfterRefresh() {
		OverviewActivity overview = launch().get();
		// Gartenplaner's category becomes the top one, as opening its reviews five times makes it.
		for (int i = 0; i < 5; i++) {
			CategoryManager.getInstance(RuntimeEnvironment.getApplication()).incrementCategoryCount(19);
		}
		((ViewPager) overview.findViewById(R.id.pager)).setCurrentItem(5, false);
		TestSupport.waitFor(() -> true);
		RecommendationsFragment fragment = (RecommendationsFragment) OverviewActivity.getFragments(overview).get(5);
		StickyListHeadersListView list = (StickyListHeadersListView) fragment.getView().findViewById(R.id.listview);

		overview.onQueryTextChange("er");
		ListAdapter searched = list.getAdapter();
		assertCategories(19, searched);
		fragment.onRefreshStarted(list.getWrappedList());
		TestSupport.waitFor(() -> list.getAdapter() != searched);
		assertCategories(19, list.getAdapter());
	}

	/**
	 * The recommendations page, built while nothing was recommended, asks the user to choose
	 * categories; once one is recommended, a search there lists its matches without that request,
	 * and a tapped match opens.
	 */
	@Test
	public void searchAfterNoRecommendationsOpensTheTappedMatch() {
		OverviewActivity overview = launch().get();
		((ViewPager) overview.findViewById(R.id.pager)).setCurrentItem(5, false);
		TestSupport.waitFor(() -> true);
		RecommendationsFragment fragment = (RecommendationsFragment) OverviewActivity.getFragments(overview).get(5);
		StickyListHeadersListView list = (StickyListHeadersListView) fragment.getView().findViewById(R.id.listview);
		assertEquals(1, list.getHeaderViewsCount());
		// Gartenplaner's category becomes the top one, as opening its reviews five times makes it.
		for (int i = 0; i < 5; i++) {
			CategoryManager.getInstance(RuntimeEnvironment.getApplication()).incrementCategoryCount(19);
		}

		overview.onQueryTextChange("er");
		assertEquals(0, list.getHeaderViewsCount());
		tap(list, item -> ((AppReview) item).getTitle().equals("Gartenplaner"));
		assertEquals(1020L, next(overview, AppReviewActivity.class).getLongExtra("reviewId", -1));
	}

	private static void assertCategories(int category, ListAdapter adapter) {
		assertTrue(adapter.getCount() > 0);
		for (int i = 0; i < adapter.getCount(); i++) {
			assertEquals(category, ((AppReview) adapter.getItem(i)).getCategory());
		}
	}
}
