/*
 * Handles the loaded Facebook user. If the session it was created for is still the active one and
 * a user came back, the user's id is stored in the default shared preferences and the activity
 * then fetches the friends info.
 */
package de.renmevio.neueapps.controller.activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.Request.GraphUserCallback;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;

// Listener for the event of loading the loggedIn facebook user
public final class OverviewGraphUserCallback implements GraphUserCallback {
	
	final OverviewActivity activity;
	private final Session session;
	
	public OverviewGraphUserCallback(OverviewActivity activity, Session session){
		this.activity = activity;
		this.session = session;
	}

	@Override
	public final void onCompleted(GraphUser user, Response response) {
		// Results for a session that is no longer active are ignored.
		if (session == Session.getActiveSession()) {
			if (user != null) {
				String userId = user.getId();
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(MyApplication.getContext().getString(R.string.key_own_fb_id), userId);
				editor.commit();
				// Runs after commit, which writes synchronously, so the stored id is already in
				// place.
				activity.getFBFriendsInfo();
			}
		}
		

	}

}
