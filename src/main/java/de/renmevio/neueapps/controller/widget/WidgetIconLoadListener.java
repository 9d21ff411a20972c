/*
 * Ends the wait in AppReviewWidgetFactory.getViewAt for one row. Every outcome of the icon load,
 * whether failure, cancellation or success, sets that position's entry in the owner's loadingFlags
 * to true, reaching the owner through the loader.
 */
package de.renmevio.neueapps.controller.widget;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

final class WidgetIconLoadListener extends SimpleImageLoadingListener {

	private final int position;
	final WidgetIconLoader loader;

	WidgetIconLoadListener(WidgetIconLoader loader, int position) {
		this.loader = loader;
		this.position = position;
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		loader.owner.loadingFlags.put(position, true);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		loader.owner.loadingFlags.put(position, true);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The bitmap is stored before the flag flips, so the waiting thread finds it as soon as it
		// sees true.
		loader.owner.iconBitmap = loadedImage;
		loader.owner.loadingFlags.put(position, true);
	}
}
