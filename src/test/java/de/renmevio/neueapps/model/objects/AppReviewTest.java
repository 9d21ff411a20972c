/*
 * Checks how a review's HTML content is split into typed parts and shown on the review screen.
 * Before each test, setUp gives a freshly seeded DatabaseManager, and tearDown clears the
 * singletons afterwards. The first two tests turn parts into short strings with the parts helper
 * and compare whole lists. The seeded reviews 1001 and 1006 and a review inserted under id 7001
 * are used this way. The last test opens AppReviewActivity on review 1006 and reads the views it
 * adds for each part.
 */
package de.renmevio.neueapps.model.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.controller.activities.AppReviewActivity;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.manager.DatabaseManagerTest;

/**
 * The parts a review's HTML content is split into, and how the review screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppReviewTest {
	private DatabaseManager db;

	@Before
	public void setUp() {
		// Every test starts from the seeded data, and the tests depend on reviews 1001 and 1006
		// being in it.
		db = DatabaseManagerTest.seed();
	}

	@After
	public void tearDown() {
		TestSupport.dropSingletons();
	}

	/**
	 * Each part becomes its type name. For any type other than TEXT, SUBTITLE and INTRO, a space
	 * and the content follow, then " | " and the sub-content when that is not null. An attachment
	 * with a caption therefore reads "ATTACHMENT <url> | <caption>", and an image without one
	 * reads "IMAGE <url>".
	 */
	private static List<String> parts(AppReview review) {
		List<String> parts = new ArrayList<String>();
		for (ReviewPart part : review.getReviewParts()) {
			parts.add(part.getType() + (part.getType().name().matches("TEXT|SUBTITLE|INTRO") ? ""
					: " " + part.getContent() + (part.getSubContent() == null ? "" : " | " + part.getSubContent())));
		}
		return parts;
	}

	@Test
	public void seededContentSplitsIntoEveryPartType() {
		AppReview laufcoach = db.getAppReview(1006);
		assertEquals(Arrays.asList("INTRO", "SUBTITLE", "TEXT",
				"ATTACHMENT http://www.appnews.example/img/shot2.png | Die Auswertung nach dem Lauf",
				"YOUTUBE Lc9xQ2mN4pR", "SUBTITLE", "TEXT"), parts(laufcoach));
		// In the model, the intro keeps its trailing version note. The screen test below expects
		// the same sentence without it.
		assertEquals("Laufcoach begleitet Einsteiger mit Trainingsplänen zum ersten Fünf-Kilometer-Lauf (Version 3.0).",
				laufcoach.getIntro());
		// Index 5 is the second SUBTITLE in the list above, so its content is that heading's text.
		assertEquals("Fazit", laufcoach.getReviewParts().get(5).getContent());

		assertEquals(Arrays.asList("INTRO", "SUBTITLE", "TEXT", "IMAGE http://www.appnews.example/img/shot1.png",
				"SUBTITLE", "TEXT"), parts(db.getAppReview(1001)));
	}

	@Test
	public void wrappedLinkedAndEmbeddedContentIsFound() {
		// The div wraps the paragraphs, the img sits inside a link, and the video is an iframe
		// embed with a query string. The expected parts show that the img src is used, not the
		// link href. They also show that the video id is cut from the embed path, without
		// "?rel=0".
		db.insertAppReview(new AppReview("com.example.rahmen", "Rahmen", 7001, 7, 4, "Kostenlos", false,
				"<div class=\"entry\"><p>Kurz vorgestellt.</p>"
						+ "<p><a href=\"http://www.appnews.example/img/gross.png\"><img src=\"http://www.appnews.example/img/klein.png\"></a></p>"
						+ "<p><iframe src=\"https://www.youtube.com/embed/xY12?rel=0\"></iframe></p></div>",
				new GregorianCalendar(2015, 4, 3), 0, "", 0, "", 0));
		AppReview rahmen = db.getAppReview(7001);
		assertEquals(Arrays.asList("INTRO", "IMAGE http://www.appnews.example/img/klein.png", "YOUTUBE xY12"),
				parts(rahmen));
		assertEquals("Kurz vorgestellt.", rahmen.getIntro());

		// This review is built directly and never stored. Empty content gives no parts and a null
		// intro.
		AppReview empty = new AppReview("com.example.leer", "Leer", 7002, 7, 0, "Kostenlos", false, "",
				new GregorianCalendar(2015, 4, 3), 0, "", 0, "", 0);
		assertEquals(0, empty.getReviewParts().size());
		assertNull(empty.getIntro());
	}

	@Test
	public void reviewScreenShowsTheIntroWithoutItsVersionNote() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AppReviewActivity.class).putExtra("reviewId", 1006L);
		AppReviewActivity activity = Robolectric.buildActivity(AppReviewActivity.class, open).setup().get();
		LinearLayout parts = (LinearLayout) activity.findViewById(R.id.appreview_scrollview);

		// The seven children follow the seven parts of review 1006 from the first test, in the
		// same order. So child 3 is the attachment with its caption, and child 4 is the YouTube
		// part, whose thumbnail carries the video id as its tag.
		assertEquals(7, parts.getChildCount());
		assertEquals("Laufcoach begleitet Einsteiger mit Trainingsplänen zum ersten Fünf-Kilometer-Lauf.",
				((TextView) parts.getChildAt(0)).getText().toString());
		assertEquals("Trainingspläne", ((TextView) parts.getChildAt(1)).getText().toString());
		assertEquals("Die Auswertung nach dem Lauf",
				((TextView) parts.getChildAt(3).findViewById(R.id.attachmentText)).getText().toString());
		assertEquals("Lc9xQ2mN4pR", parts.getChildAt(4).findViewById(R.id.thumbnail).getTag());
	}
}
