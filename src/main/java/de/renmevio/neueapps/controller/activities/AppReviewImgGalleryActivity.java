/*
 * Shows the image URLs passed in the launching intent as a swipeable full-screen gallery that
 * opens at the requested index. onCreate reads the extras and hands the URL array to
 * ImagePagerAdapter. The adapter inflates one page per URL and asks the shared ImageLoader to fill
 * that page's ImageView, passing a listener built with the page's progress bar and image view. The
 * activity also creates an analytics tracker, which other code reads through the static
 * getTracker.
 */
package de.renmevio.neueapps.controller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.renmevio.neueapps.R;

/**
 * Full-screen gallery of a review's images. The extras "images" (the image URLs) and "currImg"
 * (the index of the image to start at) come from AppReviewActivity.
 */
public class AppReviewImgGalleryActivity extends Activity {

	private Tracker tracker;

	public static Tracker getTracker(AppReviewImgGalleryActivity activity) {
		return activity.tracker;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_viewpager);
		// A new tracker is built from the global_tracker configuration on every onCreate, so a
		// recreated activity gets its own instance.
		tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker(R.xml.global_tracker);

		// The launching intent must carry extras holding an "images" string array. getCount reads
		// images.length, so that array has to be present.
		Bundle extras = getIntent().getExtras();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(this, extras.getStringArray("images")));
		// This is called after setAdapter so the pager has pages to move to. A missing "currImg"
		// reads as 0, which is the first image.
		pager.setCurrentItem(extras.getInt("currImg"));
	}

	/**
	 * One page per image, each loaded with Universal Image Loader.
	 */
	public static class ImagePagerAdapter extends PagerAdapter {

		private final AppReviewImgGalleryActivity activity;
		private final String[] images;

		ImagePagerAdapter(AppReviewImgGalleryActivity activity, String[] images) {
			this.activity = activity;
			this.images = images;
		}

		public static AppReviewImgGalleryActivity getContext(ImagePagerAdapter adapter) {
			return adapter.activity;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated with attachToRoot false and added by hand below, so the page
			// view itself, not the container, is the key returned to the pager.
			View page = LayoutInflater.from(activity).inflate(R.layout.item_pager_image, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.pager_image);
			ProgressBar progressBar = (ProgressBar) page.findViewById(R.id.pager_loading);
			ImageLoader.getInstance().displayImage(images[position], imageView,
					new GalleryImageLoadingListener(this, progressBar, imageView));
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view that instantiateItem returned, which is why this cast
			// holds and why isViewFromObject can compare by identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
