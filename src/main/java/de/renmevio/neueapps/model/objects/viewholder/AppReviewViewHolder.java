/*
 * Holds the widgets of one app-review row together with the row's position and the AppReview bound
 * to it. It is a plain mutable holder with one getter and setter per field and no logic of its
 * own. Every reference starts null and position starts at 0 until set.
 */
package de.renmevio.neueapps.model.objects.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import de.renmevio.neueapps.model.objects.AppReview;

public class AppReviewViewHolder {

	private ImageView iconView;
	private ImageView ratingView;
	private TextView titleView;
	private TextView introView;
	private TextView categoryView;
	private TextView priceView;
	/**
	 * Row index; ToplistViewHolder overrides both accessors with its own field, so for that
	 * subclass this field is not reached through them.
	 */
	private int position;
	
	/**
	 * The bound data item is stored apart from the views, so it stays null until setReview is
	 * called; setting it does not update any view.
	 */
	private AppReview review;

	public ImageView getIconView() {
		return iconView;
	}

	public void setIconView(ImageView iconView) {
		this.iconView = iconView;
	}

	public ImageView getRatingView() {
		return ratingView;
	}

	public void setRatingView(ImageView ratingView) {
		this.ratingView = ratingView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public TextView getIntroView() {
		return introView;
	}

	public void setIntroView(TextView introView) {
		this.introView = introView;
	}

	public TextView getCategoryView() {
		return categoryView;
	}

	public void setCategoryView(TextView categoryView) {
		this.categoryView = categoryView;
	}

	public TextView getPriceView() {
		return priceView;
	}

	public void setPriceView(TextView priceView) {
		this.priceView = priceView;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public AppReview getReview() {
		return review;
	}

	public void setReview(AppReview review) {
		this.review = review;
	}
}
