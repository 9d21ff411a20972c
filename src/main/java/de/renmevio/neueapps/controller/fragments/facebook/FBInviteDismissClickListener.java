/*
 * Dismisses the Facebook invite header without inviting: it stores false under the invite
 * preference key, committing synchronously, and removes the header from the fragment's list.
 * Unlike the invite click, no dialog is opened.
 */
package de.renmevio.neueapps.controller.fragments.facebook;

import android.content.SharedPreferences;
import android.view.View;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;

public final class FBInviteDismissClickListener implements View.OnClickListener{
	
	final FBFriendsAppsFragment fragment;
	private final SharedPreferences preferences;
	private final View headerView;
	
	public FBInviteDismissClickListener(FBFriendsAppsFragment fragment, SharedPreferences preferences, View headerView){
		this.fragment = fragment;
		this.preferences = preferences;
		this.headerView = headerView;
	}
	
	@Override
	public final void onClick(View v) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(MyApplication.getContext().getString(R.string.pref_fb_invite), false);
		editor.commit();
		FBFriendsAppsFragment.getListView(fragment).removeHeaderView(headerView);
		
	}

}
