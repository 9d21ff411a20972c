/*
 * Passes each Facebook session state change to OverviewActivity.onSessionStateChange for the held
 * activity; only the state is forwarded, not the session or the exception.
 */
package de.renmevio.neueapps.controller.activities;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

public final class OverviewSessionCallback implements StatusCallback {
	
	final OverviewActivity activity;

	public OverviewSessionCallback(OverviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void call(Session session, SessionState state, Exception exception) {
		OverviewActivity.onSessionStateChange(activity, state);
	}

}
