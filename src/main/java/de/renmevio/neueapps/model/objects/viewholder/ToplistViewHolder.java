/*
 * Extends the review row holder with an image view and a Toplist. It redeclares position and
 * overrides getPosition and setPosition to use the new field, so the inherited position in
 * AppReviewViewHolder is not touched through these accessors.
 */
package de.renmevio.neueapps.model.objects.viewholder;

import android.widget.ImageView;

import de.renmevio.neueapps.model.objects.Toplist;

public class ToplistViewHolder extends AppReviewViewHolder {

	private ImageView imageView;
	private int position;
	
	private Toplist toplist;

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}
	
	public Toplist getToplist() {
		return toplist;
	}

	public void setToplist(Toplist toplist) {
		this.toplist = toplist;
	}
}
