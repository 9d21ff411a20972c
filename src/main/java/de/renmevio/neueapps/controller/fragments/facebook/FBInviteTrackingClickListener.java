/*
 * Opens the Facebook invite dialog through the fragment's activity, then sends an analytics event
 * with category fb_action and the same text as action and label. The invite header and the
 * preference are left unchanged.
 */
package de.renmevio.neueapps.controller.fragments.facebook;

import android.view.View;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.Tracker;

public final class FBInviteTrackingClickListener implements View.OnClickListener{
	
	final FBFriendsAppsFragment fragment;
	
	public FBInviteTrackingClickListener(FBFriendsAppsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		//Onclick starts publishFBInviteDialog()
		fragment.mActivity.publishFBInviteDialog();
		//track event
		Tracker tracker = FBFriendsAppsFragment.getTracker(fragment);
		tracker.send(new EventBuilder()
        .setCategory("fb_action")
        .setAction("FB Invite clicked")
        .setLabel("FB Invite clicked")
        .build());	
	}

}
