/*
 * Drives the overview's tabs and the screens they open: tapping rows, searching, the sort menu
 * items, the header on the latest list and the refresh after a search on the push-opened offers
 * tab. page shows a pager page and returns its list, and screen returns the fragment that fills an
 * activity's content view. selectCategory ticks a category's circle on tab 0; the tests do this
 * before they use tab 5. assertSearches and assertGrouped hold the checks that are reused across
 * tabs and screens.
 */
package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.Category;
import de.renmevio.neueapps.model.objects.Offer;
import de.renmevio.neueapps.model.objects.Toplist;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class OverviewNavigationTest extends AppTestCase {
	/**
	 * These values index the menu id arrays items and filters, so each array must list date, name
	 * and rating in that order.
	 */
	private static final int BY_DATE = 0, BY_NAME = 1, BY_RATING = 2;

	@Test
	public void eachTabsTapOpensWhatItShould() {
		OverviewActivity overview = launch().get();
		// Category 11 opens a CategoryActivity that lists exactly its two reviews, in this order.
		tap(page(overview, 0), item -> ((Category) item).getCategoryId() == 11);
		CategoryActivity category = Robolectric
				.buildActivity(CategoryActivity.class, next(overview, CategoryActivity.class)).setup().get();
		assertEquals(Arrays.asList("Foto Retro", "Laufcoach"), titles(list(screen(category))));

		assertOpensReview(overview, 1, "Regenradar", 3001);
		assertOpensReview(overview, 2, "Radtour", 3005);
		// Category 6 is selected first because the review expected on tab 5 is checked right
		// after.
		selectCategory(overview, 6);
		assertOpensReview(overview, 5, "Vorlesen leicht", 1019);

		tap(page(overview, 4), item -> ((Offer) item).getTitle().equals("Kartenmeister"));
		// Passing null accepts any started intent; an offer opens its Play Store page through
		// ACTION_VIEW.
		Intent offer = next(overview, null);
		assertEquals(Intent.ACTION_VIEW, offer.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.kartenmeister", offer.getDataString());

		tap(page(overview, 6), item -> ((Toplist) item).getTitle().equals("Kreativ mit Foto und Musik"));
		Intent toplist = next(overview, ToplistReviewsActivity.class);
		assertEquals("Kreativ mit Foto und Musik", toplist.getStringExtra("title"));
		ToplistReviewsActivity apps = Robolectric.buildActivity(ToplistReviewsActivity.class, toplist).setup().get();
		assertEquals(Arrays.asList("Tagebuch Momente", "Musikmixer", "Fotorahmen Studio"), titles(list(screen(apps))));
	}

	@Test
	public void searchFromTwoLettersOnTheTabsThatHaveItAndOnACategoryBackLeavesTheResults() {
		OverviewActivity overview = launch().get();
		selectCategory(overview, 6);
		// Tabs 1, 2, 5 and 6 are checked for search; each page is shown before its fragment is
		// read.
		for (int page : new int[] { 1, 2, 5, 6 }) {
			page(overview, page);
			Fragment tab = OverviewActivity.getFragments(overview).get(page);
			// The title is read before searching, so assertSearches can check that back restores
			// it.
			assertSearches(overview, () -> titles(list(tab)), title(overview));
		}

		tap(page(overview, 0), item -> ((Category) item).getCategoryId() == 6);
		CategoryActivity category = Robolectric
				.buildActivity(CategoryActivity.class, next(overview, CategoryActivity.class)).setup().get();
		assertSearches(category, () -> titles(list(screen(category))), title(category));
	}

	@Test
	public void sortByDateNameAndRatingRegroupsTheSections() {
		OverviewActivity overview = launch().get();
		selectCategory(overview, 6);
		int[] items = { R.id.menuitem_sort_date, R.id.menuitem_sort_name, R.id.menuitem_sort_rating };
		for (int page : new int[] { 2, 5 }) {
			page(overview, page);
			// Date comes last, so a switch back from rating to date is checked too.
			for (int order : new int[] { BY_NAME, BY_RATING, BY_DATE }) {
				shadowOf(overview).clickMenuItem(items[order]);
				assertGrouped(list(OverviewActivity.getFragments(overview).get(page)), order);
			}
		}

		tap(page(overview, 0), item -> ((Category) item).getCategoryId() == 6);
		CategoryActivity category = Robolectric
				.buildActivity(CategoryActivity.class, next(overview, CategoryActivity.class)).setup().get();
		// The filter ids map date to newest-first, name to A to Z and rating to top ten, matching
		// BY_DATE, BY_NAME and BY_RATING.
		int[] filters = { R.id.action_filter_newestToOlder, R.id.action_filter_abToZ, R.id.action_filter_topTen };
		for (int order : new int[] { BY_NAME, BY_RATING, BY_DATE }) {
			shadowOf(category).clickMenuItem(filters[order]);
			assertGrouped(list(screen(category)), order);
		}

		tap(page(overview, 6), item -> ((Toplist) item).getTitle().equals("Kreativ mit Foto und Musik"));
		ToplistReviewsActivity apps = Robolectric
				.buildActivity(ToplistReviewsActivity.class, next(overview, ToplistReviewsActivity.class)).setup().get();
		// The toplist's three sorts give three different orders of the same three reviews: by
		// title, by rating and by date.
		shadowOf(apps).clickMenuItem(R.id.menu_item_sort_title);
		assertEquals(Arrays.asList("Fotorahmen Studio", "Musikmixer", "Tagebuch Momente"), titles(list(screen(apps))));
		shadowOf(apps).clickMenuItem(R.id.menu_item_sort_rating);
		assertEquals(Arrays.asList("Musikmixer", "Tagebuch Momente", "Fotorahmen Studio"), titles(list(screen(apps))));
		shadowOf(apps).clickMenuItem(R.id.menu_item_sort_date);
		assertEquals(Arrays.asList("Tagebuch Momente", "Musikmixer", "Fotorahmen Studio"), titles(list(screen(apps))));
	}

	@Test
	public void latestListHeaderShowsOnEveryFourthBuild() {
		ActivityController<OverviewActivity> first = launch();
		// Over eight builds the header appears only on builds 4 and 8, where build % 4 is 0; every
		// other build must have none.
		for (int build = 1; build <= 8; build++) {
			// The first build reuses the launch controller; the later builds are built from the
			// same intent.
			OverviewActivity overview = build == 1 ? first.get()
					: Robolectric.buildActivity(OverviewActivity.class, first.getIntent()).setup().get();
			ListView rows = rows(list(OverviewActivity.getFragments(overview).get(2)));
			assertEquals("build " + build, build % 4 == 0 ? 1 : 0, rows.getHeaderViewsCount());
			if (build % 4 == 0) {
				// The header is the adapter's item 0 and must read the open-Google-Play text.
				View header = rows.getAdapter().getView(0, null, rows);
				assertEquals(overview.getString(R.string.open_google_play), ((TextView) header).getText().toString());
			}
		}
	}

	@Test
	public void swipeAfterASearchOnTheOffersTabOpenedByAPushRefreshesTheOffers() {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), LoadContentActivity.class)
				.setAction("de.renmevio.neueapps.controller.activities.LoadContentActivity.Action")
				.putExtra("reviewId", 93015L);
		// Push id 93015 makes the overview open on tab 4, the offers.
		LoadContentActivity load = Robolectric.buildActivity(LoadContentActivity.class, push).setup().get();
		OverviewActivity overview = Robolectric
				.buildActivity(OverviewActivity.class, next(load, OverviewActivity.class)).setup().get();
		ViewPager pager = (ViewPager) overview.findViewById(R.id.pager);
		assertEquals(4, pager.getCurrentItem());
		ListView offers = rows(list(OverviewActivity.getFragments(overview).get(4)));
		// The adapter is kept so the test can check that the refresh replaced it.
		Object shown = offers.getAdapter();

		// the search item stays on this page; the search field reports each letter typed
		overview.onQueryTextChange("R");
		// The second letter starts the search, which switches the title to the results title.
		overview.onQueryTextChange("Re");
		assertEquals(overview.getString(R.string.title_result), title(overview).toString());
		pager.setCurrentItem(5);
		// Idling the main looper for 300 ms lets the work posted by the page change run before the
		// title is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(overview.getString(R.string.title_activity_main), title(overview).toString());
		assertNotSame(shown, offers.getAdapter());
		// The replaced adapter must hold the full offers list again, in this order.
		assertEquals(Arrays.asList("Notizen Pro", "Kartenmeister"), titles(offers));
	}

	/** Shows the page and returns its list. */
	private static View page(OverviewActivity overview, int page) {
		((ViewPager) overview.findViewById(R.id.pager)).setCurrentItem(page);
		TestSupport.waitFor(() -> true);
		return list(OverviewActivity.getFragments(overview).get(page));
	}

	private static Fragment screen(Activity activity) {
		// Looks up the fragment placed in android.R.id.content, which holds the screen's list.
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static CharSequence title(Activity activity) {
		return ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle();
	}

	private static void assertOpensReview(OverviewActivity overview, int page, String title, long id) {
		tap(page(overview, page), item -> ((AppReview) item).getTitle().equals(title));
		assertEquals(id, next(overview, AppReviewActivity.class).getLongExtra("reviewId", -1));
	}

	/** Taps the circle of a category on the categories tab, which adds it to the recommendations. */
	private static void selectCategory(OverviewActivity overview, int id) {
		// For each row whose category matches, a fresh row view is built with a null convertView
		// and its circle is clicked.
		ListView rows = rows(page(overview, 0));
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((Category) rows.getAdapter().getItem(i)).getCategoryId() == id) {
				rows.getAdapter().getView(i, null, rows).findViewById(R.id.category_selected_image).performClick();
			}
		}
	}

	/** One letter leaves the list alone; two letters show the matches under the results title. */
	private static void assertSearches(Activity screen, Supplier<List<String>> titles, CharSequence title) {
		// the screen listens to its search field
		OnQueryTextListener search = (OnQueryTextListener) screen;
		// The full list is taken before typing, so it can be compared after one letter and after
		// back.
		List<String> all = titles.get();
		search.onQueryTextChange("R");
		assertEquals(all, titles.get());
		search.onQueryTextChange("Re");
		List<String> found = titles.get();
		// Two letters must narrow the list to a non-empty, strictly smaller subset of the full
		// list.
		assertTrue(found.size() > 0 && found.size() < all.size() && all.containsAll(found));
		for (String match : found) {
			// Each match must contain "re" in any case; for example, "Regenradar" lowercases to
			// "regenradar", which contains it.
			assertTrue(match, match.toLowerCase().contains("re"));
		}
		// While results are shown, the title must differ from the one passed in.
		assertFalse(title.equals(title(screen)));
		// Back must clear the search rather than finish the screen, so the full list and the
		// original title come back.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		assertEquals(all, titles.get());
		assertEquals(title, title(screen));
	}

	/** The reviews are in the order and under the sections of the sort. */
	private static void assertGrouped(View list, int order) {
		StickyListHeadersAdapter adapter = ((StickyListHeadersListView) list).getAdapter();
		// At least two rows are required, so the comparisons with the row before are actually run.
		assertTrue(adapter.getCount() > 1);
		for (int i = 0; i < adapter.getCount(); i++) {
			AppReview review = (AppReview) adapter.getItem(i);
			long section = adapter.getHeaderId(i);
			if (order == BY_NAME) {
				// Sorted by name, the section id is the code of the title's first letter in upper
				// case; for "foto", 'F' gives 70.
				assertEquals(review.getTitle(), Character.toUpperCase(review.getTitle().charAt(0)), section);
			} else if (order == BY_RATING) {
				// Sorted by rating, the section id is the review's rating.
				assertEquals(review.getTitle(), review.getRating(), section);
			}
			if (i > 0) {
				AppReview before = (AppReview) adapter.getItem(i - 1);
				long previous = adapter.getHeaderId(i - 1);
				// Section ids rise when sorted by name and fall or stay equal when sorted by
				// rating or by date.
				assertTrue(order == BY_NAME ? previous <= section : previous >= section);
				// Sorted by date, each review is no newer than the one before it.
				assertTrue(order != BY_DATE || before.getDatetime() >= review.getDatetime());
			}
		}
	}
}
