/*
 * Checks how LoadContentActivity routes a tapped push: it syncs, starts either the review named by
 * the push or the overview at a tab, and finishes itself. Analytics hits are read from ShadowLog
 * under the GAv4 tag, which setUp makes loggable at verbose level before each test. waitForEvent
 * polls those logs for a push_action event. open builds the loader, takes the intent it started
 * and asserts that it is finishing.
 */
package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.PushSupport;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.manager.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class LoadContentActivityTest extends AppTestCase {

	@Before
	public void setUp() throws Exception {
		// Google Analytics logs each hit it is asked to deliver under this tag
		ShadowLog.setLoggable("GAv4", Log.VERBOSE);
	}

	@Test
	public void pushForServerReviewSyncsAndOpensIt() {
		// 3001 is an app of the day that only the server has
		Intent next = open(PushSupport.tap(PushSupport.receivePush("3001", "Neu", "Regenradar")));
		// The push's id text "3001" must arrive at the review screen as the long extra 3001.
		assertEquals(AppReviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3001L, next.getLongExtra("reviewId", 0));
		// The review is in the database only after the sync, so this shows the sync ran before the
		// review screen was started.
		assertNotNull(DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getAppReview(3001));
		waitForEvent("AOD push notification clicked");

		AppReviewActivity review = Robolectric.buildActivity(AppReviewActivity.class, next).setup().get();
		assertEquals("Regenradar", ((TextView) review.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void offersPushOpensOffersTabOtherwiseOverview() {
		// Push id 93015 stands for the offers, so the overview must open on tab 4, the offers
		// page.
		Intent next = open(PushSupport.tap(PushSupport.receivePush("93015", "", "")));
		waitForEvent("Offers push notification clicked");
		assertEquals(4, currentTab(next));

		// a review that is not there, and no review at all
		assertEquals(1, currentTab(open(PushSupport.tap(PushSupport.receivePush("424242", "Neu", "")))));
		// A plain intent with no action and no extras also ends on tab 1.
		assertEquals(1, currentTab(open(new Intent(RuntimeEnvironment.getApplication(), LoadContentActivity.class))));
		// Neither of the last two starts may log a hit whose action is "Category push".
		assertFalse(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("ea=Category push")));
	}

	/**
	 * Starts LoadContentActivity from the intent and returns the one it starts once it has synced.
	 */
	private static Intent open(Intent intent) {
		LoadContentActivity activity = Robolectric.buildActivity(LoadContentActivity.class, intent).setup().get();
		Intent next = next(activity, null);
		// The loader must finish itself once it has started the next screen.
		assertTrue(activity.isFinishing());
		return next;
	}

	/**
	 * Asserts that the next screen is the overview, builds it from the intent and returns the
	 * pager tab the intent selected.
	 */
	private static int currentTab(Intent next) {
		assertEquals(OverviewActivity.class.getName(), next.getComponent().getClassName());
		OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class, next).setup().get();
		return ((ViewPager) overview.findViewById(R.id.pager)).getCurrentItem();
	}

	private static void waitForEvent(String action) {
		// Requiring the comma after the action means a longer action that starts with the same
		// words does not match. For example, "Offers push notification clicked" matches only
		// "ea=Offers push notification clicked," in the log text.
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("GAv4").stream()
				.anyMatch(l -> l.msg.contains("ec=push_action") && l.msg.contains("ea=" + action + ",")));
	}
}
