/*
 * Opens the Facebook post dialog through the fragment's activity, then sends an analytics event
 * with category fb_action and the same text as action and label. No header or preference is
 * changed here.
 */
package de.renmevio.neueapps.controller.fragments.facebook;

import android.view.View;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.Tracker;

public final class FBShareTrackingClickListener implements View.OnClickListener{
	
	final FBFriendsAppsFragment fragment;
	
	public FBShareTrackingClickListener(FBFriendsAppsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		//Onclick starts publishFBPostDialog()
		fragment.mActivity.publishFBPostDialog();
		//track event
    	Tracker tracker = FBFriendsAppsFragment.getTracker(fragment);
    	tracker.send(new EventBuilder()
        .setCategory("fb_action")
        .setAction("FB Share clicked")
        .setLabel("FB Share clicked")
        .build());
	
	}

}
