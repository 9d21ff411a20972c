/*
 * Checks the single-friend apps screen. It is opened from the friends tab, is titled with the
 * friend's name and lists that friend's apps. It refreshes on a pull, pages in older apps when
 * scrolled to the end, and on back trims only that friend's stored rows. report() puts apps on the
 * backend per friend id and time. The rows then reach the overview's friends tab and, through the
 * tapped row's intent, the single screen.
 */
package de.renmevio.neueapps.controller.activities;

import static de.renmevio.neueapps.FacebookTestSupport.packages;
import static de.renmevio.neueapps.FacebookTestSupport.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.widget.TextView;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.FacebookTestSupport;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.FBFriendsApp;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookTestSupport.ShadowGraphRequest.class)
public class FBSingleFriendAppsActivityTest extends AppTestCase {

	@Before
	public void setUp() {
		FacebookTestSupport.signIn();
		FacebookTestSupport.connected(false);
	}

	@Test
	public void showsRefreshesAndPagesFriendsAppsAndLeavingDeletesOnlyItsOwnRows() {
		// Ben's newest app and Clara's 49 fill the friends tab's first page; Ben's older 59 are
		// fetched only by his own screen.
		long now = System.currentTimeMillis();
		// The report times decide the order: now, a minute earlier, then a fixed older timestamp.
		// Sorted newest first, Ben's com.example.neu is row 0.
		report(100002, now, "com.example.neu");
		report(100003, now - 60000, packages("org.example.c", 49));
		report(100002, 1300000000000L, packages("com.example.alt", 56));
		OverviewActivity overview = FacebookTestSupport.openFriendsTab();
		StickyListHeadersListView friends = FacebookTestSupport.waitForRows(overview, 50);
		// Row 0 is Ben's newest app, so tapping its image starts Ben's screen; the started intent
		// is captured to build that screen.
		FacebookTestSupport.row(friends, 0).findViewById(R.id.friendapp_image).performClick();
		Intent intent = shadowOf(overview.getApplication()).getNextStartedActivity();

		FBSingleFriendAppsActivity single = Robolectric.buildActivity(FBSingleFriendAppsActivity.class, intent)
				.setup().get();
		assertEquals("BEN STUB", single.getSupportActionBar().getTitle());
		StickyListHeadersListView list = (StickyListHeadersListView) single.findViewById(R.id.listView);
		// The list fills asynchronously; its first page, like the friends tab's, holds 50 rows.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 50);

		// Reported one minute after now, so after the refresh this app sorts above com.example.neu
		// at position 0.
		report(100002, now + 60000, "com.example.neuer");
		FacebookTestSupport.pull(list.getWrappedList(), single.pullToRefreshAttacher);
		TestSupport.waitFor(() -> "com.example.neuer".equals(((FBFriendsApp) list.getAdapter().getItem(0)).getmPname()));
		// the friend's id goes out over https only
		assertFalse(backend.plainPaths().contains("/wp-content/reviewsapp/ac_get_friends_apps.php"));
		// Checks the row view's title as well as the adapter item, so the list must have redrawn
		// after the refresh.
		assertEquals("com.example.neuer",
				((TextView) FacebookTestSupport.row(list, 0).findViewById(R.id.friends_app_title)).getText().toString());

		FacebookTestSupport.scrollToEnd(list);
		// Reaching the end of the list loads the next page, which takes the count to 61.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 61);

		single.onBackPressed();
		DatabaseManager db = DatabaseManager.getInstance(single);
		// After back, Ben keeps only his two newest apps, newest first, and Clara's 49 rows stay
		// as they were.
		assertEquals(List.of("com.example.neuer", "com.example.neu"), names(db.getFBSingleFriendApps(100002, 0)));
		assertEquals(49, db.getFBSingleFriendApps(100003, 0).size());
	}

	/**
	 * Keeps the list's order, so comparing the names also checks the newest-first order.
	 */
	private static List<String> names(List<FBFriendsApp> apps) {
		List<String> names = new ArrayList<>();
		apps.forEach(app -> names.add(app.getmPname()));
		return names;
	}
}
