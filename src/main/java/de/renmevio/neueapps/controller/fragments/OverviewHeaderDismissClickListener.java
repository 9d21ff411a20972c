/*
 * Dismisses the overview list header: it marks the header inactive, removes the fragment's header
 * view from its list and resets the sticky views counter to zero. These are the same steps as the
 * close listener, with no further action.
 */
package de.renmevio.neueapps.controller.fragments;

import android.view.View;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.model.manager.StickyViewsManager;
import de.renmevio.neueapps.model.objects.HeaderView;

// ClickListener hiding the overview list header view
public final class OverviewHeaderDismissClickListener implements View.OnClickListener {
	
	final OverviewFragment fragment;

	private final HeaderView headerView;
	
	public OverviewHeaderDismissClickListener(OverviewFragment fragment, HeaderView headerView){
		this.fragment = fragment;
		this.headerView = headerView;
	}

	@Override
	public final void onClick(View view) {
		headerView.setActive(false);
		OverviewFragment.getListView(fragment).removeHeaderView(OverviewFragment.getHeaderView(fragment));
		StickyViewsManager.getInstance(MyApplication.getContext()).setCount(0);
	}

}
