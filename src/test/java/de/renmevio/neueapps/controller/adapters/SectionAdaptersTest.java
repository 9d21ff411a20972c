/*
 * Checks how the category screen's adapter groups reviews under sticky headers for the date, A-Z
 * and rating sorts. It also checks how three chronological adapters map section numbers to list
 * positions for fast scroll, and how the alphabetical adapter counts headers when every title
 * starts with a digit. Reviews come from DatabaseManagerTest helpers, dated a number of days back
 * from today. The headers helper turns the list into strings of header text plus row count, so
 * each expected list reads as sections with their sizes.
 */
package de.renmevio.neueapps.controller.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.controller.activities.CategoryActivity;
import de.renmevio.neueapps.controller.fragments.CategoryFragment;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.manager.DatabaseManagerTest;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.FBFriendsApp;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The sections a category's list groups its reviews by, for each of the three sort orders.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionAdaptersTest {

	@After
	public void tearDown() {
		TestSupport.dropSingletons();
	}

	/** The headers the list shows, each with the number of rows under it. */
	private static List<String> headers(CategoryActivity activity) {
		StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.listview);
		OverviewAdapter adapter = (OverviewAdapter) list.getAdapter();
		List<String> headers = new ArrayList<String>();
		int rows = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A change of header id closes the previous section: its row count is appended to its
			// text and counting restarts.
			if (i > 0 && adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
				headers.set(headers.size() - 1, headers.get(headers.size() - 1) + " " + rows);
				rows = 0;
			}
			if (rows == 0) {
				// The header view is read only at a section's first row.
				headers.add(text(adapter.getHeaderView(i, null, list)));
			}
			rows++;
		}
		// Closes the last section, which no change of id ends. The adapter must have at least one
		// row; otherwise get(-1) throws here.
		headers.set(headers.size() - 1, headers.get(headers.size() - 1) + " " + rows);
		return headers;
	}

	private static String text(View view) {
		// Depth-first search for the first TextView's text; returns null if the tree holds none.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = text(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	@Test
	public void categoryListGroupsByDayLetterAndRating() {
		DatabaseManager db = DatabaseManagerTest.seed();
		// category 7 holds "Fotorahmen Studio" from 2014-08-02 with rating 2
		db.insertAppReviews(Arrays.asList(DatabaseManagerTest.review(9001, "Bildschnitt", 7, 5, DatabaseManagerTest.daysAgo(0)),
				DatabaseManagerTest.review(9002, "3D Bilder", 7, 4, DatabaseManagerTest.daysAgo(0)),
				DatabaseManagerTest.review(9003, "Collage Pro", 7, 4, DatabaseManagerTest.daysAgo(1)),
				DatabaseManagerTest.review(9004, "album", 7, 0, DatabaseManagerTest.daysAgo(3)),
				DatabaseManagerTest.review(9005, "Farbfilter", 7, 5, DatabaseManagerTest.daysAgo(100))));

		Intent open = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("categoryId", 7);
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
		// The two reviews from today and the ones from one and three days back get their own
		// headers, the one from 100 days back falls under months, and the seeded review under
		// years.
		assertEquals(Arrays.asList("Heute 2", "Gestern 1", "Vor 3 Tagen 1", "Vor 2 Monaten 1", "Vor 6 Jahren 1"),
				headers(activity));

		shadowOf(activity).clickMenuItem(R.id.action_filter_abToZ);
		// Titles group by their first character: "3D Bilder" under 0-9, lowercase "album" under A,
		// and "Farbfilter" with "Fotorahmen Studio" under F.
		assertEquals(Arrays.asList("0-9 1", "A 1", "B 1", "C 1", "F 2"), headers(activity));

		shadowOf(activity).clickMenuItem(R.id.action_filter_topTen);
		// Both 5-star reviews share the top header with 4.5, the two 4s form the next one, the
		// seeded 2 has its own, and album's 0 falls under no rating.
		assertEquals(Arrays.asList("5 Sterne & 4,5 Sterne 2", "4 Sterne 2", "2 Sterne 1", "Ohne Bewertung 1"),
				headers(activity));
	}

	@Test
	public void fastScrollJumpsToTheFirstRowOfASection() {
		// 30 rows of today, 2 of yesterday (section 1), 1 of three days ago (section 3)
		List<AppReview> reviews = new ArrayList<AppReview>();
		List<FBFriendsApp> apps = new ArrayList<FBFriendsApp>();
		for (int i = 0; i < 33; i++) {
			// Index 0 to 29 is today, 30 and 31 are one day back, and 32 is three days back, so
			// sections 1 and 3 start at rows 30 and 32.
			int days = i < 30 ? 0 : i < 32 ? 1 : 3;
			reviews.add(DatabaseManagerTest.review(9000 + i, "App " + i, 7, 4, DatabaseManagerTest.daysAgo(days)));
			apps.add(new FBFriendsApp("com.example.f" + i, DatabaseManagerTest.daysAgo(days).getTimeInMillis()));
		}
		Context context = RuntimeEnvironment.getApplication();
		// All three adapters get the same days, as reviews or as friend apps with matching
		// timestamps, so they must agree on the positions; the class name in each message shows
		// which one failed.
		for (SectionIndexer adapter : Arrays.<SectionIndexer>asList(
				new ChronologicalAdapter((CategoryFragment) null, context, R.layout.fragment_overview_item, reviews),
				new FriendsAppsAdapter(null, context, R.layout.listitem_friendapp, apps),
				new FBSingleFriendAppsAdapter(null, context, R.layout.friends_apps_list_item, apps, null))) {
			assertEquals(adapter.getClass().getSimpleName(), 30, adapter.getPositionForSection(1));
			assertEquals(adapter.getClass().getSimpleName(), 32, adapter.getPositionForSection(3));
		}
	}

	@Test
	public void alphabeticalHeaderCountsTakeAListOfDigitTitlesOnly() {
		AlphabeticalAdapter adapter = new AlphabeticalAdapter((CategoryFragment) null, RuntimeEnvironment.getApplication(),
				R.layout.fragment_overview_item, new ArrayList<AppReview>(Arrays.asList(
						DatabaseManagerTest.review(9001, "1Up", 7, 4, DatabaseManagerTest.daysAgo(0)),
						DatabaseManagerTest.review(9002, "7Seas", 7, 4, DatabaseManagerTest.daysAgo(0)))));
		// This call computes the counts that the two queries below read; with only digit titles
		// both rows fall under one header.
		adapter.getHeaderCounts();
		assertEquals(1, adapter.getNumHeaders());
		assertEquals(2, adapter.getCountForHeader(0));
	}
}
