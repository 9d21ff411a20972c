/*
 * Mutable holder for a category row's icon and title views plus an int id; all fields start null
 * or 0 until their setters run.
 */
package de.renmevio.neueapps.model.objects.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class CategoryViewHolder {

	private ImageView iconView;
	private TextView titleView;
	private int id;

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
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
