/*
 * Shows the state of one gallery image load in its page's views: the progress bar appears when
 * loading starts and is hidden when the load fails or completes. A failure turns the library's
 * fail reason into a short message, shows it as a toast, puts a red icon in the image view and
 * reports it to the analytics tracker as a non-fatal exception. A completed load fades the image
 * in. The adapter only supplies the context for the toast, the animation and the tracker.
 */
package de.renmevio.neueapps.controller.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders.ExceptionBuilder;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.AppReviewImgGalleryActivity.ImagePagerAdapter;

// ImageLoadingListener displaying a ProgressBar, showing errors or animating the result
public final class GalleryImageLoadingListener extends SimpleImageLoadingListener {
	
	final ImagePagerAdapter adapter;
	
	private final ImageView imageView;
	private final ProgressBar progressBar;

	public GalleryImageLoadingListener(ImagePagerAdapter adapter, ProgressBar progressBar, ImageView imageView) {
		super();
		this.adapter = adapter;
		this.progressBar = progressBar;
		this.imageView = imageView;

	}

	@Override
	public final void onLoadingStarted(String imageUri, View view) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		String message = null;
		// Any other reason type falls to the default and is reported as an unknown error.
		switch (failReason.getType()) {
			case IO_ERROR:
				message = "Input/Output error";
				break;
			case OUT_OF_MEMORY:
				message = "Out Of Memory error";
				break;
			case UNKNOWN:
				message = "Unknown error";
				break;
			default:
				message = "Unknown error";
				break;
		}
		Toast.makeText(ImagePagerAdapter.getContext(adapter), message, Toast.LENGTH_SHORT).show();
		progressBar.setVisibility(View.GONE);
		imageView.setImageResource(R.drawable.ic_launcher_red);
		Tracker tracker = AppReviewImgGalleryActivity.getTracker(ImagePagerAdapter.getContext(adapter));
		tracker.send(new ExceptionBuilder()
			.setDescription(message)
			.setFatal(false)
			.build());
		
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(ImagePagerAdapter.getContext(adapter), R.anim.fade_in_image);
		imageView.setAnimation(anim);
		anim.start();
		
	}

	/**
	 * Cancellation leaves the progress bar as it is.
	 */
	@Override
	public final void onLoadingCancelled(String imageUri, View view) {
	// does nothing

	}

}
