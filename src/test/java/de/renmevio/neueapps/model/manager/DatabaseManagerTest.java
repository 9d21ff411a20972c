/*
 * Exercises DatabaseManager's queries on a database rebuilt before each test by seed(), with
 * tearDown dropping the singletons so no state passes between tests. The third argument of
 * getAppReviews picks the list: the tests expect 100 to give every review, 101 the apps of the
 * day, 102 the reviews of the selected categories, and smaller numbers a single category, while
 * the second argument is the offset of a 50-row page. Search, toplist, offer and friends' app
 * queries are checked against the same seed.
 */
package de.renmevio.neueapps.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.Category;
import de.renmevio.neueapps.model.objects.FBFriendsApp;
import de.renmevio.neueapps.model.objects.Offer;
import de.renmevio.neueapps.model.objects.Toplist;

/**
 * The local lists as the fragments ask DatabaseManager for them, after the seeding of the first
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
	/**
	 * Order clause passed as the sort argument: newest publishing time first.
	 */
	static final String NEWEST = "initialDatetime DESC";
	private DatabaseManager db;

	/**
	 * A fresh database seeded as the splash screen's LoadData does on the first start.
	 */
	public static DatabaseManager seed() {
		// Dropping the singletons first makes the following getInstance calls build fresh managers
		// on a fresh database.
		TestSupport.dropSingletons();
		CategoryManager.getInstance(RuntimeEnvironment.getApplication()).insertCategories();
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		for (int raw : new int[] { R.raw.app_reviews_1, R.raw.app_reviews_5, R.raw.app_reviews_6, R.raw.app_reviews_7,
				R.raw.app_reviews_8, R.raw.app_reviews_9, R.raw.app_reviews_10, R.raw.app_reviews_11,
				R.raw.app_reviews_12, R.raw.app_reviews_2, R.raw.app_reviews_3, R.raw.app_reviews_4 }) {
			db.insertAppReviewsFromTxtFile(raw);
		}
		db.insertToplistsFromTxtFile();
		return db;
	}

	/** A free review of the given day, as the app's own insert takes it. */
	public static AppReview review(long id, String title, int category, int rating, GregorianCalendar day) {
		return new AppReview("com.example.t" + id, title, id, category, rating, "Kostenlos", false,
				"<p>" + title + "</p>", day, 0, "", 0, "", 0);
	}

	/**
	 * Subtracts the days through the calendar, so month and year boundaries roll over.
	 */
	public static GregorianCalendar daysAgo(int days) {
		GregorianCalendar day = new GregorianCalendar();
		day.add(Calendar.DAY_OF_MONTH, -days);
		return day;
	}

	static List<Long> ids(List<AppReview> reviews) {
		List<Long> ids = new ArrayList<Long>();
		for (AppReview review : reviews) {
			ids.add(review.getId());
		}
		return ids;
	}

	@Before
	public void setUp() {
		db = seed();
	}

	@After
	public void tearDown() {
		TestSupport.dropSingletons();
	}

	@Test
	public void seededReviewsComeInTheOrderEachListAsksFor() {
		// the seed's ids grow with the publishing day
		List<Long> newest = ids(db.getAppReviews(NEWEST, 0, 100));
		assertEquals(20, newest.size());
		assertEquals(Long.valueOf(1020), newest.get(0));
		assertEquals(Long.valueOf(1001), newest.get(19));
		for (int i = 1; i < 20; i++) {
			assertTrue(newest.get(i - 1) > newest.get(i));
		}

		List<String> titles = new ArrayList<String>();
		// The title order must equal Java's case-insensitive sort of the same titles.
		for (AppReview review : db.getAppReviews("UPPER(title) ASC", 0, 100)) {
			titles.add(review.getTitle());
		}
		List<String> sorted = new ArrayList<String>(titles);
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, titles);
		assertEquals("Busfahrplan Lokal", titles.get(0));

		List<AppReview> byRating = db.getAppReviews(" rating DESC", 0, 100);
		for (int i = 1; i < byRating.size(); i++) {
			assertTrue(byRating.get(i - 1).getRating() >= byRating.get(i).getRating());
		}
		// equal ratings newest first
		assertEquals(Arrays.asList(1018L, 1009L, 1006L, 1002L), ids(byRating).subList(0, 4));

		// The four apps of the day, and the list with third argument 101 must be exactly these.
		List<AppReview> aod = db.getAppsOfTheDay(NEWEST, 0);
		assertEquals(Arrays.asList(1016L, 1009L, 1006L, 1002L), ids(aod));
		assertEquals(ids(aod), ids(db.getAppReviews(NEWEST, 0, 101)));
		// Third argument 6 keeps only category 6, here two reviews.
		assertEquals(Arrays.asList(1019L, 1001L), ids(db.getAppReviews(NEWEST, 0, 6)));

		AppReview opened = db.getAppReview(1006);
		assertEquals("Laufcoach", opened.getTitle());
		// getDatetime is a yyyyMMdd number, 20140825 for 25 Aug 2014; an unknown id gives null.
		assertEquals(20140825L, opened.getDatetime());
		assertTrue(opened.isAppOfDay());
		assertNull(db.getAppReview(4711));
	}

	@Test
	public void searchesMatchTitlePartsWithinTheirList() {
		// The three searches are scoped to the whole list, category 6 and the apps of the day.
		assertEquals(Arrays.asList(1014L, 1003L), ids(db.getMatchingReviews("BUCH", NEWEST, 0)));
		assertEquals(Arrays.asList(1019L, 1001L), ids(db.getMatchingCategoryReviews("o", NEWEST, 0, 6)));
		assertEquals(Arrays.asList(1016L, 1009L, 1002L), ids(db.getMatchingAodReviews("er", NEWEST, 0)));
		// The apostrophe in the term must not break the query; it simply matches nothing.
		assertTrue(db.getMatchingReviews("it's", NEWEST, 0).isEmpty());
	}

	@Test
	public void toplistsNewestFirstShowTheReviewsOfTheirApps() throws Exception {
		db.insertToplists(new JSONArray("[{\"ID\":601,\"title\":\"Neu\",\"publisheddate\":\"2015-05-01\","
				+ "\"pnames\":[\"com.example.laufcoach\",\"com.example.fehlt\"]},"
				+ "{\"ID\":602,\"title\":\"Leer\",\"publisheddate\":\"2015-05-03\",\"pnames\":[]}]"));
		// The new toplist "Neu" comes first, while "Leer", without packages, is missing from the
		// result although it is newer.
		List<Toplist> toplists = db.getToplists(NEWEST, 0);
		List<String> titles = new ArrayList<String>();
		for (Toplist toplist : toplists) {
			titles.add(toplist.getTitle());
		}
		assertEquals(Arrays.asList("Neu", "Kreativ mit Foto und Musik", "Spiele für lange Winterabende",
				"Die besten Fitness- und Alltagshelfer"), titles);

		// ToplistReviewsFragment gets the package names through the intent
		assertEquals(Arrays.asList(1006L), ids(db.getToplistReviews(toplists.get(0).getPnamesList(), NEWEST, 0)));
		ArrayList<String> games = toplists.get(2).getPnamesList();
		assertEquals("com.example.sternenjaeger", games.get(0));
		assertEquals(Arrays.asList(1018L, 1016L, 1009L, 1004L), ids(db.getToplistReviews(games, NEWEST, 0)));
	}

	@Test
	public void listsPageByFifty() {
		List<AppReview> extra = new ArrayList<AppReview>();
		for (int i = 0; i < 60; i++) {
			GregorianCalendar day = new GregorianCalendar(2015, Calendar.JUNE, 1);
			day.add(Calendar.DAY_OF_MONTH, -i);
			extra.add(review(5000 + i, "Extra " + i, 10, 3, day));
		}
		db.insertAppReviews(extra);

		List<AppReview> first = db.getAppReviews(NEWEST, 0, 10);
		List<AppReview> second = db.getAppReviews(NEWEST, 50, 10);
		// A page holds 50 rows whatever the category: offset 0 gives 50 and offset 50 the
		// remaining 11, with the older seeded 1010 last.
		assertEquals(50, first.size());
		assertEquals(11, second.size());
		assertEquals(20150601L, first.get(0).getDatetime());
		assertTrue(first.get(49).getDatetime() > second.get(0).getDatetime());
		assertEquals(Long.valueOf(1010), ids(second).get(10));
		HashSet<Long> all = new HashSet<Long>(ids(first));
		all.addAll(ids(second));
		assertEquals(61, all.size());
		// All reviews now number 20 + 60 = 80, so offset 50 leaves 30 and offset 100 none.
		assertEquals(30, db.getAppReviews(NEWEST, 50, 100).size());
		assertTrue(db.getAppReviews(NEWEST, 100, 100).isEmpty());
	}

	@Test
	public void categoriesAndTheTopCategoriesOfRecommendations() {
		List<Category> categories = db.getCategories();
		assertEquals(18, categories.size());
		for (Category category : categories) {
			assertFalse(category.isSelected());
		}

		CategoryManager manager = CategoryManager.getInstance(RuntimeEnvironment.getApplication());
		// 20 menu entries: entry 0 has id -1, entry 13 id 0, and only entries after 13 are games.
		List<Category> menu = manager.getCategoriesMenuEntries();
		assertEquals(20, menu.size());
		assertEquals(-1, menu.get(0).getCategoryId());
		assertEquals(0, menu.get(13).getCategoryId());
		for (int i = 1; i < menu.size(); i++) {
			assertEquals(i > 13, menu.get(i).isGame());
		}

		// nothing opened yet: no recommendations
		assertTrue(manager.getTopCategories().isEmpty());
		assertTrue(db.getMatchingRecommendationsReviews("", NEWEST, 0).isEmpty());

		// AppReviewActivity counts every opened review for its category
		int[][] opened = { { 19, 10 }, { 11, 6 }, { 7, 3 }, { 6, 1 } };
		for (int[] times : opened) {
			for (int i = 0; i < times[1]; i++) {
				manager.incrementCategoryCount(times[0]);
			}
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(19, 11)), new HashSet<Integer>(manager.getTopCategories()));
		List<Long> recommended = Arrays.asList(1020L, 1006L, 1003L);
		assertEquals(recommended, ids(db.getMatchingRecommendationsReviews("", NEWEST, 0)));

		// RecommendationsFragment selects the top categories and lists the selected ones
		for (int id : manager.getTopCategories()) {
			manager.setCategorySelected(id, true);
		}
		assertEquals(recommended, ids(db.getAppReviewsForRecommendation(NEWEST, 0, db.getSelectedCategories())));
		assertEquals(recommended, ids(db.getAppReviews(NEWEST, 0, 102)));
	}

	@Test
	public void offersShowOnlyTodaysOffers() throws Exception {
		DateTimeFormatter day = DateTimeFormatter.BASIC_ISO_DATE;
		String today = LocalDate.now().format(day);
		db.insertOffers(new JSONArray("[{\"pname\":\"com.example.gestern\",\"title\":\"Gestern\",\"date\":\""
				+ LocalDate.now().minusDays(1).format(day) + "\"},"
				+ "{\"pname\":\"com.example.heute\",\"title\":\"Heute\",\"date\":\"" + today
				+ "\",\"iconSrc\":\"http://www.appnews.example/img/heute.png=w300\",\"oldPrice\":\"1,99 €\",\"newPrice\":\"Kostenlos\"},"
				+ "{\"pname\":\"\",\"title\":\"Ohne App\",\"date\":\"" + today + "\"},"
				+ "{\"pname\":\"com.example.morgen\",\"title\":\"Morgen\",\"date\":\""
				+ LocalDate.now().plusDays(1).format(day) + "\"}]"));
		List<Offer> offers = db.getOffers();
		assertEquals(1, offers.size());
		assertEquals("Heute", offers.get(0).getTitle());
		assertEquals("http://www.appnews.example/img/heute.png=w90", offers.get(0).getIconSrc());
		assertEquals("1,99 €", offers.get(0).getOldPrice());

		// a new load replaces the day's offers
		db.insertOffers(new JSONArray("[{\"pname\":\"com.example.neu\",\"title\":\"Neu\",\"date\":\"" + today + "\"}]"));
		assertEquals("Neu", db.getOffers().get(0).getTitle());
		assertEquals(1, db.getOffers().size());
	}

	@Test
	public void friendsAppsNewestFirstWithTheirFriend() throws Exception {
		// Returns the inserted friends' uids joined by commas in the given order.
		assertEquals("100002,100003", db.insertFBFriends(new JSONArray(
				"[{\"uid\":100002,\"name\":\"Ben Stub\",\"pic_square\":\"http://www.appnews.example/img/fb-100002.png\"},"
						+ "{\"uid\":100003,\"name\":\"Clara Stub\",\"pic_square\":\"http://www.appnews.example/img/fb-100003.png\"}]")));
		db.insertFBFriendsApps(new JSONArray("["
				+ "{\"uid\":100002,\"pname\":\"com.example.regenradar\",\"title\":\"Regenradar\",\"time\":1450000000000,\"reviewId\":3001,\"price\":\"Kostenlos\"},"
				+ "{\"uid\":100003,\"pname\":\"com.example.radtour\",\"title\":\"Radtour\",\"time\":1457000000000},"
				+ "{\"uid\":100002,\"pname\":\"com.example.notizenpro\",\"title\":\"Notizen Pro\",\"time\":1455000000000},"
				+ "{\"uid\":100009,\"pname\":\"com.example.fremd\",\"title\":\"Fremd\",\"time\":1440000000000}]"));

		// Friends' apps come newest first by time, 1457… before 1455… before 1450… before 1440…;
		// the app of uid 100009, not among the friends, still appears with a null name.
		List<FBFriendsApp> apps = db.getFBFriendsApps(0);
		List<String> rows = new ArrayList<String>();
		for (FBFriendsApp app : apps) {
			rows.add(app.getmPname() + " " + app.getmFBFriend().getId() + " " + app.getmFBFriend().getName());
		}
		assertEquals(Arrays.asList("com.example.radtour 100003 Clara Stub", "com.example.notizenpro 100002 Ben Stub",
				"com.example.regenradar 100002 Ben Stub", "com.example.fremd 100009 null"), rows);
		FBFriendsApp regenradar = apps.get(2);
		assertEquals(1450000000000L, regenradar.getmTime());
		assertEquals(3001L, regenradar.getReviewId());
		// The friend's pic_square URL is what getPicSmall returns.
		assertEquals("http://www.appnews.example/img/fb-100002.png", regenradar.getmFBFriend().getPicSmall());

		// Only friend 100002's two apps, newest first.
		List<FBFriendsApp> ben = db.getFBSingleFriendApps(100002, 0);
		assertEquals(2, ben.size());
		assertEquals("com.example.notizenpro", ben.get(0).getmPname());
		assertEquals("com.example.regenradar", ben.get(1).getmPname());
	}
}
