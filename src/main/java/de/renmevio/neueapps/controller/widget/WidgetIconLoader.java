/*
 * A Runnable that AppReviewWidgetFactory posts to the main looper; it starts an asynchronous icon
 * load for one review with the factory's image options and reports to a WidgetIconLoadListener
 * tied to the same row position.
 */
package de.renmevio.neueapps.controller.widget;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.renmevio.neueapps.model.objects.AppReview;

final class WidgetIconLoader implements Runnable {

	private final int position;
	private final AppReview review;
	final AppReviewWidgetFactory owner;

	WidgetIconLoader(AppReviewWidgetFactory owner, AppReview currentReview,
			int position) {
		this.owner = owner;
		this.review = currentReview;
		this.position = position;
	}

	@Override
	public void run() {
		ImageLoader.getInstance().loadImage(review.getIconSrc(),
				owner.imageOptions, new WidgetIconLoadListener(this, position));
	}
}
