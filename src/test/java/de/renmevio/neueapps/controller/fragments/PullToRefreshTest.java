package de.renmevio.neueapps.controller.fragments;

import static de.renmevio.neueapps.controller.activities.StartupSyncTest.addPages;
import static de.renmevio.neueapps.controller.activities.StartupSyncTest.addReview;
import static de.renmevio.neueapps.controller.activities.StartupSyncTest.inDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import backendstub.Backend;
import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.controller.activities.CategoryActivity;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import de.renmevio.neueapps.controller.activities.ToplistReviewsActivity;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.Category;
import de.renmevio.neueapps.model.objects.Toplist;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

/**
 * Pull to refresh on the overview's tabs and on the category and toplist-review screens, after
 * the app was started from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest extends AppTestCase {
	private static final LocalDate TODAY = LocalDate.now();
	/** The latest, offers and toplists tabs, one per loader, and an item each shows after the start. */
	private static final int[] PAGES = { 2, 4, 6 };
	private static final String[] KEPT = { "Radtour", "Kartenmeister", "Apps für draußen" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private OverviewActivity overview;

	@Before
	public void setUp() {
		overview = launch().get();
	}

	@Test
	public void pullOnReviewTabsShowsNewReviews() {
		// Recommendations show the categories the user picked
		CategoryManager.getInstance(overview).setCategorySelected(6, true);
		int[] pages = { 1, 2, 5 };
		for (int page : pages) {
			ListView list = tab(overview, page);
			addReview(backend, 5000 + page, "com.example.neu" + page, "Neu " + page, 6, 1, TODAY);
			pull(overview, list);
			assertTrue(shownTexts(list).contains("Neu " + page));
		}
	}

	@Test
	public void pullOnCategoryAndToplistReviewsShowsNewReviews() {
		tap(tab(overview, 0), item -> ((Category) item).getCategoryId() == 6);
		Intent intent = shadowOf(overview).getNextStartedActivity();
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		ListView list = rowsIn(category.findViewById(android.R.id.content));
		addReview(backend, 5101, "com.example.wolkenzug", "Wolkenzug", 6, 0, TODAY);
		pull(category, list);
		assertTrue(shownTexts(list).contains("Wolkenzug"));

		tap(tab(overview, 6), item -> ((Toplist) item).getTitle().equals("Apps für draußen"));
		intent = shadowOf(overview).getNextStartedActivity();
		ToplistReviewsActivity toplist = Robolectric.buildActivity(ToplistReviewsActivity.class, intent).setup().get();
		list = rowsIn(toplist.findViewById(android.R.id.content));
		addReview(backend, 5102, "com.example.radtour", "Radtour Plus", 8609, 0, TODAY);
		pull(toplist, list);
		assertTrue(shownTexts(list).contains("Radtour Plus"));
	}

	@Test
	public void pullOnOffersTabShowsNewOffer() {
		ListView list = tab(overview, 4);
		backend.addOffer("Sternkarte", "Heute für die Hälfte.", "com.example.sternkarte",
				TODAY.format(DateTimeFormatter.BASIC_ISO_DATE),
				"https://play.google.com/store/apps/details?id=com.example.sternkarte", "", "2,00 €", "1,00 €");
		pull(overview, list);
		assertTrue(shownTexts(list).contains("Sternkarte"));
	}

	@Test
	public void pullOnToplistsTabShowsNewToplist() {
		ListView list = tab(overview, 6);
		backend.addToplist(2003, "Für Pendler", List.of("com.example.radtour"), TODAY.toString(), "",
				TODAY.toString());
		pull(overview, list);
		assertTrue(shownTexts(list).contains("Für Pendler"));
	}

	@Test
	public void pullBringsEveryPageByModificationDate() {
		List<String> toplists = addPages(backend, 6000, 2100);
		pull(overview, tab(overview, 2));
		for (int i = 0; i < 25; i++) {
			assertTrue(inDatabase(6000 + i));
		}
		ListView list = tab(overview, 6);
		pull(overview, list);
		assertTrue(shownTexts(list).containsAll(toplists));
	}

	@Test
	public void emptyAnswersKeepTheLists() throws IOException {
		// The server now holds nothing: each loader gets an empty array
		backend.stop();
		Files.writeString(folder.getRoot().toPath().resolve("seed.json"), "{}");
		backend = Backend.start(folder.getRoot().toPath());

		for (int i = 0; i < PAGES.length; i++) {
			ListView list = tab(overview, PAGES[i]);
			pull(overview, list);
			assertTrue(shownTexts(list).contains(KEPT[i]));
		}
	}

	@Test
	public void pullWithoutWifiKeepsListsAndCatchesUpLater() {
		TestSupport.setWifi(false);
		addReview(backend, 5201, "com.example.funkloch", "Funkloch", 6, 0, TODAY);
		backend.addOffer("Funkloch", "", "com.example.funkloch", TODAY.format(DateTimeFormatter.BASIC_ISO_DATE),
				"", "", "1,00 €", "Kostenlos");
		backend.addToplist(2004, "Funkloch", List.of("com.example.funkloch"), TODAY.toString(), "",
				TODAY.toString());
		for (int i = 0; i < PAGES.length; i++) {
			ListView list = tab(overview, PAGES[i]);
			pull(overview, list);
			List<String> shown = shownTexts(list);
			assertTrue(shown.contains(KEPT[i]));
			assertFalse(shown.contains("Funkloch"));
		}

		TestSupport.setWifi(true);
		ListView latest = tab(overview, 2);
		pull(overview, latest);
		assertTrue(shownTexts(latest).contains("Funkloch"));
	}

	/**
	 * The lists load 50 items at a time and the next ones as the user scrolls to the end; a last
	 * page of a single item is shown too, on the app-of-the-day, latest, recommendations and
	 * toplists tabs and on a category's screen.
	 */
	@Test
	public void scrollingToTheEndShowsALastPageOfOne() throws JSONException {
		// Recommendations show the categories the user picked
		CategoryManager.getInstance(overview).setCategorySelected(11, true);
		List<Integer> shown = new ArrayList<>();
		shown.add(fillPastOnePage(overview, tab(overview, 2), 6, 0));
		shown.add(fillPastOnePage(overview, tab(overview, 1), 7, 1));
		tap(tab(overview, 0), item -> ((Category) item).getCategoryId() == 11);
		Intent intent = shadowOf(overview).getNextStartedActivity();
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		shown.add(fillPastOnePage(category, rowsIn(category.findViewById(android.R.id.content)), 11, 0));
		shown.add(fillPastOnePage(overview, tab(overview, 5), 11, 0));

		ListView list = tab(overview, 6);
		JSONArray toplists = new JSONArray();
		for (int i = titles(list).size(); i < 51; i++) {
			toplists.put(new JSONObject().put("ID", 3000 + i).put("title", "Liste " + i)
					.put("publisheddate", "2015-06-01").put("pnames", new JSONArray().put("com.example.radtour")));
		}
		DatabaseManager.getInstance(overview).insertToplists(toplists);
		pull(overview, list);
		shownTexts(list);
		shown.add(titles(list).size());
		assertEquals(List.of(51, 51, 51, 51, 51), shown);
	}

	/**
	 * Puts reviews of the category in the database until the list, pulled to show them, holds one
	 * more than a page; returns how many reviews it lists once every row was shown.
	 */
	private static int fillPastOnePage(Activity screen, ListView list, int category, int aod) throws JSONException {
		JSONArray reviews = new JSONArray();
		for (int i = titles(list).size(); i < 51; i++) {
			long id = 10000 * category + i;
			reviews.put(new JSONObject().put("ID", id).put("pname", "com.example.seite" + id)
					.put("publisheddate", "2015-06-01").put("price", "Kostenlos").put("title", "Seite " + id)
					.put("content", "<p>Seite " + id + "</p>").put("category", category).put("aod", aod));
		}
		DatabaseManager.getInstance(screen).insertAppReviews(reviews);
		pull(screen, list);
		shownTexts(list);
		return titles(list).size();
	}

	/**
	 * A downward drag over half the list's height, with the list at its top, as the user pulls;
	 * returns when the refresh ended. The finger starts a quarter down, on the first row's text
	 * (a sticky section header at the very top takes the touch itself).
	 */
	private static void pull(Activity activity, ListView list) {
		PullToRefreshAttacher attacher = PullToRefreshAttacher.get(activity);
		TestSupport.dragDown(list);
		assertTrue(attacher.isRefreshing());
		TestSupport.waitFor(() -> !attacher.isRefreshing());
	}
}
