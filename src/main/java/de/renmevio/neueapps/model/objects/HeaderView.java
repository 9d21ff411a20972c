package de.renmevio.neueapps.model.objects;

import android.preference.PreferenceManager;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.model.manager.StickyViewsManager;

/**
 * Describes one header shown above the overview list: its text, its layout and whether it is
 * still active. A header that the user dismissed stays inactive, as stored under its key.
 */
public class HeaderView {
	private int textId;
	private boolean active;
	private int layoutId;
	private int prefKeyId;

	public HeaderView(int textId, boolean active, int layoutId, boolean sticky, int prefKeyId) {
		this.textId = textId;
		this.active = active;
		this.layoutId = layoutId;
		this.prefKeyId = prefKeyId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
		PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit()
				.putBoolean(MyApplication.getContext().getString(prefKeyId), active).commit();
	}

	public int getTextId() {
		return textId;
	}

	public int getLayoutId() {
		return layoutId;
	}

	/**
	 * The review that the app advises (the sticky review), or null if it is not stored.
	 */
	public AppReview getAppReview() {
		return StickyViewsManager.getInstance(MyApplication.getContext()).getAdviceAppReview();
	}
}
