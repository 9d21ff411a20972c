/*
 * Mutable holder for one Offer row: icon, title, description, old-price and new-price views, the
 * row position and the Offer itself, each with a plain getter and setter. No logic runs here, and
 * every reference is null and position 0 until set.
 */
package de.renmevio.neueapps.model.objects.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import de.renmevio.neueapps.model.objects.Offer;

public class OfferViewHolder {

	private ImageView iconView;
	private TextView titleView;
	private TextView descriptionView;
	private TextView oldPriceView;
	private TextView newPriceView;
	/**
	 * Row index, kept apart from the Offer; updating one does not change the other.
	 */
	private int position;
	
	/**
	 * setOffer only stores the reference; it writes nothing into the title, description or price
	 * views.
	 */
	private Offer offer;

	public ImageView getIconView() {
		return iconView;
	}

	public void setIconView(ImageView iconView) {
		this.iconView = iconView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public TextView getDescriptionView() {
		return descriptionView;
	}

	public void setDescriptionView(TextView descriptionView) {
		this.descriptionView = descriptionView;
	}

	public TextView getOldPriceView() {
		return oldPriceView;
	}

	public void setOldPriceView(TextView oldPriceView) {
		this.oldPriceView = oldPriceView;
	}

	public TextView getNewPriceView() {
		return newPriceView;
	}

	public void setNewPriceView(TextView newPriceView) {
		this.newPriceView = newPriceView;
	}
	
	public Offer getOffer() {
		return offer;
	}

	public void setOffer(Offer offer) {
		this.offer = offer;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
