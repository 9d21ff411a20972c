/*
 * Checks the overview's start-up dialogs, of which at most one may show per start. Each launch()
 * builds a new overview, so a test walks through consecutive starts while the preferences persist
 * between them. shown looks up each known dialog tag in the fragment manager and fails if more
 * than one is present. click asserts the tag of the shown dialog and presses one of its buttons.
 */
package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class OverviewActivityDialogsTest extends AppTestCase {
	/**
	 * shown searches only these tags, so a dialog shown under another tag would go unnoticed.
	 */
	private static final String[] DIALOGS = { "SetNotificationPreferencesDialogFragment", "FriendsInfoDialogFragment",
			"AppAdviceDialogFragment" };

	@Test
	public void firstStartsAskForNotificationsThenAdviseTheStickyApp() {
		OverviewActivity overview = launch().get();
		// Accepting the notifications dialog must start PreferencesActivity.
		click(overview, "SetNotificationPreferencesDialogFragment", AlertDialog.BUTTON_POSITIVE);
		next(overview, PreferencesActivity.class);

		// one start-up dialog a start: the sticky app (fetched on the first start) is advised on the second; the friends info was settled by the first
		overview = launch().get();
		// The advice dialog on the second start names the sticky app by its title.
		assertEquals("Sudoku Zeit", ((TextView) shown(overview).getDialog().findViewById(R.id.advice_title)).getText());
		// Declining the advice means the third start shows no dialog at all.
		click(overview, "AppAdviceDialogFragment", AlertDialog.BUTTON_NEGATIVE);
		assertNull(shown(launch().get()));
	}

	@Test
	public void updateToVersion20TellsOfFriendsThenDownloadOpensTheStickyApp() {
		// an earlier version has already set up the data and asked for the notifications
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isFirstStart", false).putBoolean("isUpdateVersion11", false)
				.putBoolean("isUpdateVersion22", false)
				.putString(RuntimeEnvironment.getApplication().getString(R.string.pref_last_update_date_key), "2015-05-04")
				.commit();
		OverviewActivity overview = launch().get();
		// Accepting the friends info dialog must also switch the pager to tab 3.
		click(overview, "FriendsInfoDialogFragment", AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, ((ViewPager) overview.findViewById(R.id.pager)).getCurrentItem());

		overview = launch().get();
		click(overview, "AppAdviceDialogFragment", AlertDialog.BUTTON_POSITIVE);
		// Accepting the advice opens the sticky app's review, id 3003.
		assertEquals(3003, next(overview, AppReviewActivity.class).getLongExtra("reviewId", -1));
		assertNull(shown(launch().get()));
	}

	/** The one start-up dialog the overview shows, or null. */
	private static DialogFragment shown(OverviewActivity overview) {
		DialogFragment shown = null;
		for (String tag : DIALOGS) {
			Fragment dialog = overview.getSupportFragmentManager().findFragmentByTag(tag);
			if (dialog != null) {
				// Finding a second tag after one was already found fails with this message.
				assertNull("one dialog per start", shown);
				shown = (DialogFragment) dialog;
			}
		}
		return shown;
	}

	private static void click(OverviewActivity overview, String expected, int button) {
		DialogFragment dialog = shown(overview);
		assertEquals(expected, dialog.getTag());
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		// The condition holds at once; the call is used only for the waiting it does before the
		// caller asserts.
		TestSupport.waitFor(() -> true);
	}
}
