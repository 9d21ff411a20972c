package de.renmevio.neueapps.controller.fragments;

import android.view.View;

// ClickListener switching to the categories from the RecommendationsFragment
public final class RecommendationsCategoriesClickListener implements View.OnClickListener {
	
	final RecommendationsFragment fragment;
	
	public RecommendationsCategoriesClickListener(RecommendationsFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		// The switch is done by the fragment's activity; the clicked view is not used.
		fragment.mActivity.switchToCategories();
		
	}

}
