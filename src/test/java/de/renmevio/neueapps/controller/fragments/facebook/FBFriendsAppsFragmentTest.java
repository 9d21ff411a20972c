/*
 * Robolectric tests of the Facebook friends' apps tab of the overview, driven through
 * FacebookTestSupport: each test starts signed in, sets up on the backend what friends reported,
 * opens the tab and then reads rows, section headers and started intents from the sticky-header
 * list. Graph requests run through FacebookTestSupport's shadow class. The helpers at the end read
 * a row's header text and a view's text, and dig the WebView out of the latest dialog to read the
 * URL it loaded.
 */
package de.renmevio.neueapps.controller.fragments.facebook;

import static de.renmevio.neueapps.FacebookTestSupport.friendsList;
import static de.renmevio.neueapps.FacebookTestSupport.row;
import static de.renmevio.neueapps.FacebookTestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.FacebookTestSupport;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.controller.activities.FBSingleFriendAppsActivity;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The h1200dp qualifier makes the test screen 1200dp high, so the list lays out more rows at once
 * than a default screen would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookTestSupport.ShadowGraphRequest.class, qualifiers = "h1200dp")
public class FBFriendsAppsFragmentTest extends AppTestCase {
	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, which moves a report from today's
	 * section into yesterday's.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private Context context;

	/**
	 * Every test starts from the same signed-in session with FacebookTestSupport.connected(false)
	 * applied.
	 */
	@Before
	public void setUp() {
		context = FacebookTestSupport.context();
		FacebookTestSupport.signIn();
		FacebookTestSupport.connected(false);
	}

	/**
	 * Friend 100002 reports an app now and friend 100003 one a day earlier; the first row heads
	 * today's section, the second yesterday's, the third starts a further section and the fourth
	 * continues it without a header.
	 */
	@Test
	public void listGroupsAppsByDayWithNamesAndOpensStoreAndFriend() {
		long now = System.currentTimeMillis();
		FacebookTestSupport.report(100002, now, "com.example.heute");
		FacebookTestSupport.report(100003, now - DAY, "org.example.gestern");
		OverviewActivity overview = FacebookTestSupport.openFriendsTab();
		StickyListHeadersListView list = waitForRows(overview, 7);

		assertEquals(context.getString(R.string.section_heute), header(row(list, 0)));
		assertEquals(context.getString(R.string.section_gestern), header(row(list, 1)));
		assertNotNull(header(row(list, 2)));
		assertNull(header(row(list, 3)));
		// Friends' names appear in upper case in the rows.
		assertEquals("BEN STUB", text(row(list, 0), R.id.friendapp_name));
		assertEquals("CLARA STUB", text(row(list, 1), R.id.friendapp_name));

		ListView inner = list.getWrappedList();
		// The wrapped ListView counts its header views before the adapter rows, so adapter row 1
		// sits at position getHeaderViewsCount() + 1.
		inner.performItemClick(row(list, 1), inner.getHeaderViewsCount() + 1, 1);
		Intent store = shadowOf(overview.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// %3D and %26 are the URL-encoded = and &, so the whole utm query travels as the single
		// value of the referrer parameter.
		assertEquals("market://details?id=org.example.gestern"
				+ "&referrer=utm_source%3DAppCheck%26utm_medium%3Dmobile%26utm_campaign%3DAppCheck", store.getDataString());

		// Tapping a row's image, not the row, opens that friend's own apps screen with the
		// friend's uid and a lastTimeFromUid extra.
		row(list, 0).findViewById(R.id.friendapp_image).performClick();
		Intent friend = shadowOf(overview.getApplication()).getNextStartedActivity();
		assertEquals(FBSingleFriendAppsActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals(100002L, friend.getLongExtra("uid", -1));
		assertEquals(1440000000000L, friend.getLongExtra("lastTimeFromUid", -1));
	}

	/**
	 * The invite header is the list's only header view; after its dismiss button is tapped, a
	 * freshly opened tab still shows none, so the choice outlives the activity.
	 */
	@Test
	public void closedInviteHeaderStaysClosed() {
		OverviewActivity overview = FacebookTestSupport.openFriendsTab();
		StickyListHeadersListView list = waitForRows(overview, 5);
		assertEquals(1, list.getHeaderViewsCount());
		list.findViewById(R.id.ivTitleDismiss).performClick();
		assertEquals(0, list.getHeaderViewsCount());

		OverviewActivity reopened = FacebookTestSupport.openFriendsTab();
		assertEquals(0, waitForRows(reopened, 5).getHeaderViewsCount());
	}

	/**
	 * With both friends' installed apps cleared the tab has no rows, so the test waits for an open
	 * session and a list instead of a row count; the share and invite buttons are told apart by
	 * the feed and apprequests dialog paths in the loaded URL.
	 */
	@Test
	public void withoutAppsShareAndInviteOpenFacebookDialogs() {
		FacebookTestSupport.post("ac_clear_installed_apps.php", "uid=100002");
		FacebookTestSupport.post("ac_clear_installed_apps.php", "uid=100003");
		OverviewActivity overview = FacebookTestSupport.openFriendsTab();
		TestSupport.waitFor(() -> Session.getActiveSession().isOpened() && friendsList(overview) != null);

		friendsList(overview).findViewById(R.id.share).performClick();
		// The URL doubles as the failure message, so a failing run shows what was loaded.
		assertTrue(dialogUrl(), dialogUrl().contains("/dialog/feed?"));
		friendsList(overview).findViewById(R.id.btn_invite_friends_hacked).performClick();
		assertTrue(dialogUrl(), dialogUrl().contains("/dialog/apprequests?"));
	}

	/**
	 * After the first five rows, friend 100002 reports 55 new packages named com.example.neu0
	 * onward; a pull reloads the list to 50 rows with com.example.neu0 on top, and scrolling to
	 * the end loads more until 60 show.
	 */
	@Test
	public void pullRefreshesAndScrollingLoadsTheNextPage() {
		OverviewActivity overview = FacebookTestSupport.openFriendsTab();
		StickyListHeadersListView list = waitForRows(overview, 5);
		FacebookTestSupport.report(100002, System.currentTimeMillis(), FacebookTestSupport.packages("com.example.neu", 55));

		FacebookTestSupport.pull(list.getWrappedList(), overview.getPullToRefreshAttacher());
		list = waitForRows(overview, 50);
		assertEquals("com.example.neu0", text(row(list, 0), R.id.friendapp_title));
		FacebookTestSupport.scrollToEnd(list);
		waitForRows(overview, 60);
	}

	/**
	 * With the backend stopped, the pull still starts a refresh at once; the refresh ends after
	 * the request fails, and the five rows already shown stay.
	 */
	@Test
	public void pullWithTheServerDownKeepsTheListAndEndsTheRefresh() {
		OverviewActivity overview = FacebookTestSupport.openFriendsTab();
		StickyListHeadersListView list = waitForRows(overview, 5);
		backend.stop();
		FacebookTestSupport.pull(list.getWrappedList(), overview.getPullToRefreshAttacher());
		assertTrue(overview.getPullToRefreshAttacher().isRefreshing());
		TestSupport.waitFor(() -> !overview.getPullToRefreshAttacher().isRefreshing());
		assertEquals(5, friendsList(overview).getAdapter().getCount());
	}

	/**
	 * Each sticky-list row is a WrapperView whose header is null when the row continues the
	 * section above, so null means no new section starts there.
	 */
	private static String header(View row) {
		View header = ((WrapperView) row).getHeader();
		return header == null ? null : text(header, R.id.header);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the URL last loaded by the WebView inside the most recently shown dialog, found by
	 * walking the dialog's decor view.
	 */
	private static String dialogUrl() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = find(dialog.getWindow().getDecorView());
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * Depth-first search in child order that returns the first WebView found, or null; the loop
	 * condition ends at once for a view that is not a ViewGroup.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
