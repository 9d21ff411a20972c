/*
 * Checks that tapping an image in a review opens the image gallery at that image, and that the
 * gallery's pager also reaches the other image. The test builds the review screen for review 3001
 * and clicks its child views. It takes the intent started by each click from next() and builds the
 * gallery from that intent. assertShows picks the pager page for a position, waits for its image
 * to load and compares the shown bitmap with those in the ImageLoader singleton's memory cache.
 */
package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppReviewImgGalleryActivityTest extends AppTestCase {
	/**
	 * START and MAP must stay in this order: the images extra lists START first, so currImg 0
	 * means START and 1 means MAP.
	 */
	private static final String START = "http://www.appnews.example/img/regenradar-start.png";
	private static final String MAP = "http://www.appnews.example/img/regenradar-karte.png";

	@Test
	public void tappedImageOpensTheGalleryThereAndSwipingShowsTheOthers() {
		launch();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AppReviewActivity.class).putExtra("reviewId", 3001L);
		AppReviewActivity review = Robolectric.buildActivity(AppReviewActivity.class, open).setup().get();
		ViewGroup parts = (ViewGroup) review.findViewById(R.id.appreview_scrollview);
		// Regenradar: intro, subtitle, text, an image, an attachment with its caption, a video
		parts.getChildAt(4).performClick();
		// Counting the review's parts from 0 (intro 0, subtitle 1, text 2, image 3), child 4 is
		// the attachment, which is the second image, so the gallery must open at index 1.
		Intent intent = next(review, AppReviewImgGalleryActivity.class);
		assertArrayEquals(new String[] { START, MAP }, intent.getStringArrayExtra("images"));
		// The default of -1 makes a missing extra fail instead of passing as a valid index.
		assertEquals(1, intent.getIntExtra("currImg", -1));

		AppReviewImgGalleryActivity gallery = Robolectric.buildActivity(AppReviewImgGalleryActivity.class, intent)
				.setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertShows(pager, 1, MAP);
		// Setting the current item stands in for swiping back to the first page.
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());
		assertShows(pager, 0, START);

		// Child 3 is the first image, so the intent started by this click must carry currImg 0.
		parts.getChildAt(3).performClick();
		assertEquals(0, next(review, AppReviewImgGalleryActivity.class).getIntExtra("currImg", -1));
	}

	/** The page at the position (of two) shows the image loaded from the url once it has loaded. */
	private static void assertShows(ViewPager pager, int position, String url) {
		// both pages are laid out side by side, the first one leftmost
		View page = pager.getChildAt(0);
		// For position 0 a child replaces the pick when it lies further left; for position 1 it
		// replaces the pick when it does not. With two pages at left 0 and at one page width,
		// position 1 swaps in the child at one page width, because it is not left of 0.
		for (int i = 1; i < pager.getChildCount(); i++) {
			if ((pager.getChildAt(i).getLeft() < page.getLeft()) == (position == 0)) {
				page = pager.getChildAt(i);
			}
		}
		View loading = page.findViewById(R.id.pager_loading);
		ImageView image = (ImageView) page.findViewById(R.id.pager_image);
		// The image loads asynchronously, and the drawable is only the loaded bitmap once the
		// loading view is gone.
		TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
		// The drawable must be one of the bitmaps cached for this url, so a page showing the other
		// image fails even though it has loaded.
		assertTrue(MemoryCacheUtil.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) image.getDrawable()).getBitmap()));
	}
}
