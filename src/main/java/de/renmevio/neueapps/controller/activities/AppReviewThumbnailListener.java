/*
 * Loads a YouTube thumbnail for the review screen in two steps. When the view initializes, the
 * loader it receives is stored on the activity, this object becomes that loader's listener, and
 * the video id in the view's tag is requested. The loaded image is then rescaled to the display
 * width minus the view's horizontal margins, keeping its aspect ratio. A load error shows a red
 * icon instead.
 */
package de.renmevio.neueapps.controller.activities;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailLoader.ErrorReason;
import com.google.android.youtube.player.YouTubeThumbnailLoader.OnThumbnailLoadedListener;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.android.youtube.player.YouTubeThumbnailView.OnInitializedListener;

import de.renmevio.neueapps.R;

// implementation of ThumbnailView and ThumbnailLoader Listeners
public final class AppReviewThumbnailListener implements OnThumbnailLoadedListener, OnInitializedListener {
	
	final AppReviewActivity activity;
	
	public AppReviewThumbnailListener(AppReviewActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
		// scale thumbnail bitmap
		Drawable thumb = view.getDrawable();
		// Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
		Bitmap thumbBM = ((BitmapDrawable) thumb).getBitmap();
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width;
		// Display.getSize is available from API level 13
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)view.getLayoutParams();
		// The cast assumes the view sits in a RelativeLayout.
		width = width - (rlp.leftMargin + rlp.rightMargin);
		// Example: a 720 px display with 16 px margins on each side leaves 688, so a 480x360
		// thumbnail gets multi ≈ 1.433 and a height of 516.
		float multi = (float) width / (float) thumbBM.getWidth();
		int height = (int) (thumbBM.getHeight() * multi);
		Bitmap thumbnail = Bitmap.createScaledBitmap(thumbBM,
		    (int) (thumbBM.getWidth() * multi), height, true);
		view.setImageBitmap(thumbnail);
	}

	@Override
	public final void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason) {
		// print a warning icon if any error occurs
		view.setImageResource(R.drawable.ic_launcher_red);

	}

	@Override
	public final void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result) {
		// does nothing

	}

	@Override
	public final void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
		// sets the listener as ThumbnailLoaded Listener if init got successful
		AppReviewActivity.setThumbnailLoader(activity, loader);
		// The loader is read back from the activity, so the stored loader is the one that gets
		// this listener and the video request.
		AppReviewActivity.getThumbnailLoader(activity).setOnThumbnailLoadedListener(this);
		// each thumbnail view bears a videoIdTag
		String videoIdTag = (String) view.getTag();
		// loads the thumbnail
		AppReviewActivity.getThumbnailLoader(activity).setVideo(videoIdTag);
	}

}
