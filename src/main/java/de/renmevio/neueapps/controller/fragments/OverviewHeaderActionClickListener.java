/*
 * Acts on the action button of the overview list header. It marks the header inactive, resets the
 * sticky views counter to zero, opens the preferences screen or the Play Store depending on which
 * text the header shows, and finally removes the header from the list.
 */
package de.renmevio.neueapps.controller.fragments;

import android.content.Intent;
import android.view.View;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.PreferencesActivity;
import de.renmevio.neueapps.model.manager.StickyViewsManager;
import de.renmevio.neueapps.model.objects.HeaderView;

// ClickListener for the "Rate us" or "check settings" button in the overview list header view
public final class OverviewHeaderActionClickListener implements View.OnClickListener {

	final OverviewFragment fragment;
	
	private final HeaderView headerView;

	public OverviewHeaderActionClickListener(OverviewFragment fragment, HeaderView headerView){
		this.fragment = fragment;
		this.headerView = headerView;
	}
	
	@Override
	public final void onClick(View view) {
		headerView.setActive(false);
		StickyViewsManager.getInstance(MyApplication.getContext()).setCount(0);
		// The header's text resource id picks the target; any other text id opens nothing but
		// still removes the header.
		switch (headerView.getTextId()) {
			case R.string.overview_header_setup_warning: {
		// leads to PreferencesActivity
				Intent intent = new Intent(fragment.mActivity, PreferencesActivity.class);
				fragment.mActivity.startActivity(intent);
				break;
		    }
			case R.string.overview_header_rate_hint: 
		// leads to Play Store
				fragment.mActivity.showInPlayStore();
				break;
		}
		OverviewFragment.getListView(fragment).removeHeaderView(OverviewFragment.getHeaderView(fragment));
	}

}
