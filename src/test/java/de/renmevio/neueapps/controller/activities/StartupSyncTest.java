package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.Backend;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.manager.StickyViewsManager;

/**
 * The start-up sync (SplashscreenActivity$LoadData) from the launcher to the overview. The static
 * helpers are shared with the pull-to-refresh and export tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void launcherStartBringsServerContentToOverview() {
		OverviewActivity overview = launch();
		assertTrue(shownTexts(tab(overview, 2)).containsAll(List.of("Regenradar", "Notizen Pro", "Sudoku Zeit",
				"Foto Retro", "Radtour")));
		assertTrue(shownTexts(tab(overview, 4)).containsAll(List.of("Notizen Pro", "Kartenmeister")));
		assertTrue(shownTexts(tab(overview, 6)).containsAll(List.of("Apps für draußen", "Für zwischendurch")));

		// The first start's seeding branch skips the sticky advice; the next start brings it
		overview = launch();
		assertEquals(3003, StickyViewsManager.getInstance(overview).getStickyReviewId());
		Dialog advice = ((DialogFragment) overview.getSupportFragmentManager()
				.findFragmentByTag("AppAdviceDialogFragment")).getDialog();
		assertEquals("Sudoku Zeit", ((TextView) advice.findViewById(R.id.advice_title)).getText().toString());
	}

	@Test
	public void startWithoutWifiKeepsSeedDataAndNextStartCatchesUp() {
		setWifi(false);
		OverviewActivity overview = launch();
		assertEquals(overview.getString(R.string.title_not_downloaded), ShadowToast.getTextOfLatestToast());
		List<String> latest = shownTexts(tab(overview, 2));
		assertTrue(latest.contains("Gartenplaner"));
		assertFalse(latest.contains("Regenradar"));

		setWifi(true);
		overview = launch();
		assertTrue(shownTexts(tab(overview, 2)).contains("Regenradar"));
	}

	@Test
	public void startupSyncBringsEveryPageByModificationDate() {
		List<String> toplists = addPages(backend, 6000, 2100);
		OverviewActivity overview = launch();
		for (int i = 0; i < 25; i++) {
			assertTrue(inDatabase(6000 + i));
		}
		assertTrue(shownTexts(tab(overview, 6)).containsAll(toplists));
	}

	/**
	 * Starts the app as the launcher does and returns the overview the splash screen opens.
	 */
	public static OverviewActivity launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, launch).setup().get();
		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(OverviewActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(OverviewActivity.class, next).setup().get();
	}

	/**
	 * Turns to the given overview page and returns its list view (the one pull to refresh watches).
	 */
	public static ListView tab(OverviewActivity overview, int page) {
		((ViewPager) overview.findViewById(R.id.pager)).setCurrentItem(page);
		TestSupport.waitFor(() -> true);
		Fragment fragment = OverviewActivity.getFragments(overview).get(page);
		return findList(fragment.getView());
	}

	public static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The texts of every row the list's adapter shows.
	 */
	public static List<String> shownTexts(ListView list) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			addTexts(adapter.getView(i, null, list), texts);
		}
		return texts;
	}

	private static void addTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				addTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Connects or disconnects the Wi-Fi that TestSupport.startBackend sets up.
	 */
	public static void setWifi(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Puts a review on the server, published and modified on the given day.
	 */
	public static void addReview(Backend backend, long id, String pname, String title, int category, int aod,
			LocalDate day) {
		backend.addReview(id, pname, day.toString(), 1200, day.toString(), "Kostenlos", "", "", false, false,
				false, 0, title, "<p>" + title + " im Test.</p>", category, 0, aod);
	}

	/**
	 * Puts 25 reviews and 25 toplists on the server, modified one day after another: more than
	 * one of its pages of 20. Returns the toplists' titles.
	 */
	public static List<String> addPages(Backend backend, long firstReviewId, long firstToplistId) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < 25; i++) {
			LocalDate day = LocalDate.of(2016, 3, 1).plusDays(i);
			addReview(backend, firstReviewId + i, "com.example.seite" + i, "Seite " + i, 6, 0, day);
			backend.addToplist(firstToplistId + i, "Liste " + i, List.of("com.example.seite" + i), day.toString(),
					"", day.toString());
			titles.add("Liste " + i);
		}
		return titles;
	}

	public static boolean inDatabase(long reviewId) {
		return DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).isAppReviewInDatabase(reviewId);
	}
}
