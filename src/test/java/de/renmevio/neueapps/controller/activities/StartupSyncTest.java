package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import backendstub.Backend;
import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.manager.StickyViewsManager;

/**
 * The start-up sync (the splash screen's LoadData) from the launcher to the overview. The static
 * helpers are shared with the pull-to-refresh and export tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest extends AppTestCase {

	@Test
	public void launcherStartBringsServerContentToOverview() {
		OverviewActivity overview = launch().get();
		assertTrue(shownTexts(tab(overview, 2)).containsAll(List.of("Regenradar", "Notizen Pro", "Sudoku Zeit",
				"Foto Retro", "Radtour")));
		assertTrue(shownTexts(tab(overview, 4)).containsAll(List.of("Notizen Pro", "Kartenmeister")));
		assertTrue(shownTexts(tab(overview, 6)).containsAll(List.of("Apps für draußen", "Für zwischendurch")));

		// The first start asks for the notification preferences; the next start shows the sticky advice
		overview = launch().get();
		assertEquals(3003, StickyViewsManager.getInstance(overview).getStickyReviewId());
		Dialog advice = ((DialogFragment) overview.getSupportFragmentManager()
				.findFragmentByTag("AppAdviceDialogFragment")).getDialog();
		assertEquals("Sudoku Zeit", ((TextView) advice.findViewById(R.id.advice_title)).getText().toString());
	}

	@Test
	public void startWithoutWifiKeepsSeedDataAndNextStartCatchesUp() {
		TestSupport.setWifi(false);
		OverviewActivity overview = launch().get();
		assertEquals(overview.getString(R.string.title_not_downloaded), ShadowToast.getTextOfLatestToast());
		List<String> latest = shownTexts(tab(overview, 2));
		assertTrue(latest.contains("Gartenplaner"));
		assertFalse(latest.contains("Regenradar"));

		TestSupport.setWifi(true);
		overview = launch().get();
		assertTrue(shownTexts(tab(overview, 2)).contains("Regenradar"));
	}

	@Test
	public void startupSyncBringsEveryPageByModificationDate() {
		List<String> toplists = addPages(backend, 6000, 2100);
		OverviewActivity overview = launch().get();
		for (int i = 0; i < 25; i++) {
			assertTrue(inDatabase(6000 + i));
		}
		assertTrue(shownTexts(tab(overview, 6)).containsAll(toplists));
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
