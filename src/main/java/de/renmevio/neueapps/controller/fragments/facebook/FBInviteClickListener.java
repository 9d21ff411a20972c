/*
 * Handles a click on the Facebook invite header. It stores false under the invite preference key,
 * removes the header from the fragment's list and opens the invite dialog through the activity.
 * The preference is committed synchronously before the header is removed and the dialog opens.
 */
package de.renmevio.neueapps.controller.fragments.facebook;

import android.content.SharedPreferences;
import android.view.View;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;

// ClickListener hiding the FB invite header and opening the FB invite dialog
public final class FBInviteClickListener implements View.OnClickListener{
	
	final FBFriendsAppsFragment fragment;
	private final SharedPreferences preferences;
	private final View headerView;
	
	public FBInviteClickListener(FBFriendsAppsFragment fragment, SharedPreferences preferences, View headerView){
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
		fragment.mActivity.publishFBInviteDialog();
		
	}

}
