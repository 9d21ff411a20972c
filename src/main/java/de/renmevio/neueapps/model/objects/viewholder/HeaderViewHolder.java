/*
 * Keeps the single TextView of a header row, which stays null until setTextView is called.
 */
package de.renmevio.neueapps.model.objects.viewholder;

import android.widget.TextView;

public class HeaderViewHolder {

	private TextView textView;

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}
}
