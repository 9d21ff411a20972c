/*
 * Checks that a push message, delivered as the GCM broadcast and run through the push service,
 * shows one notification whose text and tap target come from the message, and that a second push
 * then stands alone.
 */
package de.renmevio.neueapps;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Notification;
import android.content.Intent;

import de.renmevio.neueapps.controller.activities.LoadContentActivity;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@Before
	public void setUp() throws Exception {
		// Without this, the database and session left by an earlier test in the same sandbox would
		// carry over into this one.
		TestSupport.dropSingletons();
	}

	@Test
	public void pushShowsOneNotificationThatOpensTheReview() {
		Notification review = PushSupport.receivePush("4711", "Neu%3A+%C3%9Cberflieger+", "Super App");
		assertEquals("Neue Apps", review.extras.getString(Notification.EXTRA_TITLE));
		// The form-encoded text is decoded and the app title appended to it; its trailing '+'
		// becomes the space before "Super App".
		assertEquals("Neu: Überflieger Super App", review.extras.getString(Notification.EXTRA_TEXT));
		Intent open = PushSupport.tap(review);
		assertEquals(LoadContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(4711L, open.getLongExtra("reviewId", 0));

		// an offers push replaces it
		Notification offers = PushSupport.receivePush("93015", "egal", "");
		// receivePush insists on exactly one notification, so the first must have been replaced
		// rather than joined; this push's own text is not shown.
		assertEquals("Neue Angebote sind da!", offers.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(93015L, PushSupport.tap(offers).getLongExtra("reviewId", 0));
	}
}
