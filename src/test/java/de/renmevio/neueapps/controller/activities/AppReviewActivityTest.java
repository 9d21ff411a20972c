/*
 * Drives the review screen against the seeded backend. It opens reviews from the list or by id and
 * checks how the body is split into intro, subtitles, text, attachments and videos. It also checks
 * where the install button leads and when the rate dialog appears. open keeps the controller of
 * the review it last opened in current, and openAndLeave and click then pause, stop and destroy
 * it, so the dialog helpers always act on the latest review. parts names each child of the scroll
 * view by kind, using text size to tell the three kinds of text apart.
 */
package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.model.objects.AppReview;

@RunWith(RobolectricTestRunner.class)
public class AppReviewActivityTest extends AppTestCase {
	/**
	 * Appended to each Play Store details link the install button builds when no affiliate link
	 * applies.
	 */
	private static final String REFERRER = "&referrer=utm_source%3DAppCheck%26utm_medium%3Dmobile%26utm_campaign%3DAppCheck";

	@Test
	public void reviewTappedInTheListShowsItsPartsCountsItsCategoryAndInstallsFromThePlayStore() {
		OverviewActivity overview = launch().get();
		ViewPager pager = (ViewPager) overview.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		TestSupport.waitFor(() -> true);
		AppReviewActivity review = null;
		// five opens make its category (11) a top category of the recommendations
		for (int i = 0; i < 5; i++) {
			// Each pass taps review 1006 and builds the activity the tap requested, so the review
			// is opened five times as a user would open it.
			tap(list(OverviewActivity.getFragments(overview).get(2)), item -> ((AppReview) item).getId() == 1006);
			review = Robolectric.buildActivity(AppReviewActivity.class, next(overview, AppReviewActivity.class))
					.setup().get();
		}
		ImageView thumbnail = (ImageView) review.findViewById(R.id.thumbnail);
		// Waiting for any drawable alone could catch the 480-pixel bitmap before scaling; the
		// width check waits until it has been replaced.
		TestSupport.waitFor(() -> thumbnail.getDrawable() != null
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() != 480);

		assertEquals("Laufcoach", ((TextView) review.findViewById(R.id.title)).getText().toString());
		assertEquals(R.drawable.stars_5,
				shadowOf(((ImageView) review.findViewById(R.id.rating_score)).getDrawable()).getCreatedFromResId());
		// The seeded review shows an empty price text.
		assertEquals("", priceOf(review));
		assertEquals(Arrays.asList(
				"intro Laufcoach begleitet Einsteiger mit Trainingsplänen zum ersten Fünf-Kilometer-Lauf.",
				"subtitle Trainingspläne",
				"text Eine Stimme sagt an, wann gelaufen und wann gegangen wird. Strecke und Tempo werden per GPS erfasst.",
				"attachment Die Auswertung nach dem Lauf", "video Lc9xQ2mN4pR", "subtitle Fazit",
				"text Motivierend, übersichtlich und ohne Zwang zum Abo."), parts(review));
		// the stand-in's 480 px frame is scaled to the screen's width
		assertEquals(review.getResources().getDisplayMetrics().widthPixels,
				((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		// No affiliate link applies to 1006, so install falls back to the store details link with
		// the referrer.
		assertEquals("market://details?id=com.example.laufcoach" + REFERRER, install(review));

		pager.setCurrentItem(5);
		TestSupport.waitFor(() -> true);
		// After the five opens, Laufcoach appears on this tab beside Foto Retro.
		assertEquals(Arrays.asList("Foto Retro", "Laufcoach"), titles(list(OverviewActivity.getFragments(overview).get(5))));
	}

	@Test
	public void installOpensTheAffiliateLinkOnlyWhileValidInTheUsersCountry() {
		Application app = RuntimeEnvironment.getApplication();
		// The SIM country is what the test varies to decide which affiliate links hold for the
		// user.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
		backend.addReview(4001, "com.example.partner", "2016-03-01", 100, "2016-03-03", "2,49 €", "",
				"https://partner.example/partner", true, false, false, 29991231, "Partner", "<p>Neu.</p>", 6, 3, 0);
		backend.addReview(4002, "com.example.alpen", "2016-03-01", 200, "2016-03-03", "Kostenlos", "",
				"https://partner.example/alpen", false, true, true, 29991231, "Alpen", "<p>Neu.</p>", 6, 3, 0);
		launch();

		AppReviewActivity partner = open(4001);
		// A priced review's tag is the resource label, three spaces, then the price string as the
		// backend gave it.
		assertEquals(app.getString(R.string.appreview_price_tag) + "   2,49 €", priceOf(partner));
		// With the SIM in de, 4001's own link replaces the store link.
		assertEquals("https://partner.example/partner", install(partner));
		// the link is for Austria and Switzerland only
		assertEquals("market://details?id=com.example.alpen" + REFERRER, install(open(4002)));
		// Musikmixer's link for Germany expired on 2015-04-01
		assertEquals("market://details?id=com.example.musikmixer" + REFERRER, install(open(1013)));

		Intent unknown = new Intent(app, AppReviewActivity.class).putExtra("reviewId", 999999L);
		// An id the app does not know makes the activity finish at once instead of showing an
		// empty review.
		assertTrue(Robolectric.buildActivity(AppReviewActivity.class, unknown).setup().get().isFinishing());
	}

	@Test
	public void eachVideoOfAReviewPlaysItsOwnVideo() {
		backend.addReview(4003, "com.example.clips", "2016-03-01", 100, "2016-03-03", "Kostenlos", "", "", false, false,
				false, 0, "Clips", "<p>Zwei Videos.</p><iframe src=\"https://www.youtube.com/embed/ersterClip\"></iframe>"
						+ "<iframe src=\"https://www.youtube.com/embed/zweiterClip\"></iframe>", 6, 3, 0);
		launch();
		AppReviewActivity review = open(4003);
		// the YouTube app is installed
		ResolveInfo player = new ResolveInfo();
		// Registered for the intent createVideoIntent builds, so a query for that kind of intent
		// resolves to this player.
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "com.google.android.youtube";
		player.activityInfo.name = "StandalonePlayerActivity";
		shadowOf(review.getPackageManager()).addResolveInfoForIntent(
				YouTubeStandalonePlayer.createVideoIntent(review, "", "", 0, true, false), player);

		ViewGroup layout = (ViewGroup) review.findViewById(R.id.appreview_scrollview);
		// Child 0 is the intro; children 1 and 2 are the two videos in body order, each clicked to
		// check it carries its own id.
		layout.getChildAt(1).performClick();
		assertEquals("ersterClip", next(review, null).getStringExtra("video_id"));
		layout.getChildAt(2).performClick();
		assertEquals("zweiterClip", next(review, null).getStringExtra("video_id"));
	}

	@Test
	public void introsWithBracketsShowWithoutTheirLastBracketedPart() {
		// Covers a bracket before the final period, a text that is only a bracket, a bracket at
		// the very end, and an unpaired '(' after an emoticon's ')'.
		String[] intros = { "Gut gemacht (v2).", "(Anzeige)", "A(b)", "Neu :) und (gut" };
		for (int i = 0; i < intros.length; i++) {
			backend.addReview(4010 + i, "com.example.klammer" + i, "2016-03-01", 100, "2016-03-03", "Kostenlos", "", "",
					false, false, false, 0, "Klammer " + i, "<p>" + intros[i] + "</p>", 6, 3, 0);
		}
		launch();
		// The bracketed part and the space before it go, and the period stays.
		assertEquals("intro Gut gemacht.", parts(open(4010)).get(0));
		// A text that is wholly one bracketed part shows empty.
		assertEquals("intro ", parts(open(4011)).get(0));
		assertEquals("intro A", parts(open(4012)).get(0));
		// Here the ')' comes before the only '(', so no bracketed part is found and the text stays
		// whole.
		assertEquals("intro Neu :) und (gut", parts(open(4013)).get(0));
	}

	@Test
	public void rateDialogComesAfterTheTenthStopAndItsButtonsDoWhatTheyShould() {
		launch();
		// Ten stops bring the dialog on the next open. Neutral defers it by ten stops, and closing
		// this review is the first of them, so nine more leaves bring it back.
		click(rateDialogAfter(10), AlertDialog.BUTTON_NEUTRAL); // later: ten more stops
		click(rateDialogAfter(9), AlertDialog.BUTTON_NEGATIVE); // no
		// The default true makes a missing value fail too, so "no" must actually store false.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getBoolean("rateState", true));
		// After "no", ten more stops show no dialog, which openAndLeave asserts on each open.
		openAndLeave(10);

		AppReviewActivity review = open(1006);
		// Called directly, so the dialog appears without counting more stops.
		review.showRateAppDialog();
		TestSupport.waitFor(() -> true);
		rateDialog(review).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // now
		TestSupport.waitFor(() -> true);
		// Positive starts an intent for the app's own store page, held in app_uri.
		assertEquals(review.getString(R.string.app_uri), next(review, null).getDataString());
	}

	/**
	 * Controller of the review opened last; the helpers close it through pause, stop and destroy
	 * so that each open adds one stop.
	 */
	private ActivityController<AppReviewActivity> current;

	private AppReviewActivity open(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppReviewActivity.class).putExtra("reviewId", id);
		current = Robolectric.buildActivity(AppReviewActivity.class, intent).setup();
		return current.get();
	}

	/** Opens and leaves a review the given times, each without the dialog. */
	private void openAndLeave(int times) {
		for (int i = 0; i < times; i++) {
			// Each round opens review 1006, asserts no dialog, and ends with the stop the dialog
			// counts.
			assertNull(rateDialog(open(1006)));
			current.pause().stop().destroy();
		}
	}

	private AlertDialog rateDialogAfter(int stops) {
		openAndLeave(stops);
		AlertDialog dialog = rateDialog(open(1006));
		// The open after the given stops must show the dialog, or the test fails here.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		TestSupport.waitFor(() -> true);
		// Every button must close the dialog; destroying the review afterwards adds its stop to
		// the count.
		assertFalse(dialog.isShowing());
		current.pause().stop().destroy();
	}

	private static AlertDialog rateDialog(AppReviewActivity review) {
		DialogFragment fragment = (DialogFragment) review.getSupportFragmentManager()
				.findFragmentByTag("RateAppDialogFragment");
		// Null when the fragment is absent, which openAndLeave takes as no dialog shown.
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	private static String install(AppReviewActivity review) {
		review.findViewById(R.id.install_app_button).performClick();
		Intent intent = next(review, null);
		// The button must start a VIEW intent; its data is the link under test, whether store or
		// affiliate.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static String priceOf(AppReviewActivity review) {
		// The price sits in the action bar's custom view, not in the activity's content.
		return ((TextView) review.getSupportActionBar().getCustomView().findViewById(R.id.review_price)).getText()
				.toString();
	}

	/** The review's parts in order, each named by its kind. */
	private static List<String> parts(AppReviewActivity review) {
		ViewGroup layout = (ViewGroup) review.findViewById(R.id.appreview_scrollview);
		List<String> parts = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View part = layout.getChildAt(i);
			if (part instanceof TextView) {
				// the layouts set 16sp for the intro, 18sp for subtitles and 15sp for text
				int sp = Math.round(((TextView) part).getTextSize() / review.getResources().getDisplayMetrics().scaledDensity);
				// Pixel size divided by scaledDensity gives sp; e.g. 32 px at a scaledDensity of 2
				// rounds to 16 and marks the intro. Any size other than 16 or 18 counts as text.
				parts.add((sp == 16 ? "intro " : sp == 18 ? "subtitle " : "text ") + ((TextView) part).getText());
			} else if (part.findViewById(R.id.attachmentText) != null) {
				// Non-text children are told apart by the ids they contain, with attachment
				// checked before video; any other child counts as an image, named by its tag.
				parts.add("attachment " + ((TextView) part.findViewById(R.id.attachmentText)).getText());
			} else if (part.findViewById(R.id.thumbnail) != null) {
				// The thumbnail's tag holds the video id, as in "video Lc9xQ2mN4pR" above.
				parts.add("video " + part.findViewById(R.id.thumbnail).getTag());
			} else {
				parts.add("image " + part.getTag());
			}
		}
		return parts;
	}
}
