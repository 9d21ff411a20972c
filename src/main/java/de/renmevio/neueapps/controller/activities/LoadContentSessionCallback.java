/*
 * Forwards every Facebook session state change to LoadContentActivity.onSessionStateChanged for
 * the held activity, passing only the new state; the session object and any exception are not
 * used.
 */
package de.renmevio.neueapps.controller.activities;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

// Listener for a change in facebook session
public final class LoadContentSessionCallback implements StatusCallback {
	
	final LoadContentActivity activity;

	public LoadContentSessionCallback(LoadContentActivity activity){
		this.activity = activity;
	}
	@Override
	public final void call(Session session, SessionState state, Exception exception) {
		LoadContentActivity.onSessionStateChanged(activity, state);
	}

}
