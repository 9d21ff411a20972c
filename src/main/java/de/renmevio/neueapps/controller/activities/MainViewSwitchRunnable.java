/*
 * Refreshes the fragment that belongs to one main view. When run, it looks up the activity's
 * fragment list and calls the matching fragment's refresh method: showNewOverview, or
 * showNewToplist for the top lists. The view is fixed at construction, so each switch needs a new
 * instance.
 */
package de.renmevio.neueapps.controller.activities;

import de.renmevio.neueapps.controller.fragments.AodFragment;
import de.renmevio.neueapps.controller.fragments.OffersFragment;
import de.renmevio.neueapps.controller.fragments.OverviewFragment;
import de.renmevio.neueapps.controller.fragments.RecommendationsFragment;
import de.renmevio.neueapps.controller.fragments.ToplistsFragment;
import de.renmevio.neueapps.controller.fragments.facebook.FacebookFragment;
import de.renmevio.neueapps.model.objects.enums.CurrentMainView;

// Runnable showing the new content of the given MainView
public final class MainViewSwitchRunnable implements Runnable{
	
	final OverviewActivity activity;
	private final CurrentMainView mainView;
	
	public MainViewSwitchRunnable(OverviewActivity activity, CurrentMainView whichView){
		this.activity  = activity;
		mainView = whichView;
	}
	
	@Override
	public void run() {
		// Each case relies on a fixed index in the fragment list, from 1 for AOD to 6 for
		// TOPLISTS, with OFFERS at 4 and FRIENDS_APPS at 3. Index 0 is not used here. If the list
		// is reordered, the cast fails with ClassCastException.
		switch (mainView){
			case AOD:
				((AodFragment)OverviewActivity.getFragments(activity).get(1)).showNewOverview();
				break;
			case LATEST_APPS:
				((OverviewFragment)OverviewActivity.getFragments(activity).get(2)).showNewOverview();
				break;
			case OFFERS:
				((OffersFragment)OverviewActivity.getFragments(activity).get(4)).showNewOverview();
				break;
			case FRIENDS_APPS:
				((FacebookFragment)OverviewActivity.getFragments(activity).get(3)).showNewOverview();
				break;
			case RECOMMENDATIONS:
				((RecommendationsFragment)OverviewActivity.getFragments(activity).get(5)).showNewOverview();
				break;
			case TOPLISTS:
				((ToplistsFragment)OverviewActivity.getFragments(activity).get(6)).showNewToplist();
				break;
			default:
				break;
		}
		
	}
	
}
