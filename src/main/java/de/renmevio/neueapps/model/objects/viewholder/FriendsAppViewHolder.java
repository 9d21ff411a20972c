/*
 * Mutable holder for the widgets of one row showing an FBFriendsApp: two image views, four text
 * views, the row position and the bound item, each with a plain getter and setter. It does no work
 * itself, and every reference is null and position 0 until set.
 */
package de.renmevio.neueapps.model.objects.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import de.renmevio.neueapps.model.objects.FBFriendsApp;

public class FriendsAppViewHolder {

	private ImageView iconView;
	private ImageView imageView;
	private TextView nameView;
	private TextView titleView;
	private TextView categoryView;
	private TextView priceView;
	/**
	 * Position and friendsApp are separate fields, so setting one leaves the other unchanged; both
	 * need updating when the holder's row changes.
	 */
	private int position;
	
	/**
	 * setFriendsApp only stores the reference; nothing is written into nameView, titleView or the
	 * other views here.
	 */
	private FBFriendsApp friendsApp;

	public ImageView getIconView() {
		return iconView;
	}

	public void setIconView(ImageView iconView) {
		this.iconView = iconView;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public TextView getNameView() {
		return nameView;
	}

	public void setNameView(TextView nameView) {
		this.nameView = nameView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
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

	public FBFriendsApp getFriendsApp() {
		return friendsApp;
	}

	public void setFriendsApp(FBFriendsApp friendsApp) {
		this.friendsApp = friendsApp;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
