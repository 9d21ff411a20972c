/*
 * Hands each Facebook session state change to SplashscreenActivity.handleSessionState for the held
 * activity; the session object and any exception passed with it are not forwarded.
 */
package de.renmevio.neueapps.controller.activities;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

// Listener for a change in facebook session in the Splashscreen activity
public final class SplashscreenSessionCallback implements StatusCallback {
	
	final SplashscreenActivity activity;
	
	public SplashscreenSessionCallback(SplashscreenActivity activity){
		this.activity = activity;
	}

	@Override
	public final void call(Session session, SessionState state, Exception exception) {
		SplashscreenActivity.handleSessionState(activity, state);
	}

}
