package de.renmevio.neueapps.controller.activities;

import android.os.Bundle;

import com.facebook.widget.FacebookDialog.Callback;
import com.facebook.widget.FacebookDialog.PendingCall;

//facebook dialog callback: does nothing on completion or error
public final class OverviewDialogCallback implements Callback {
	
	final OverviewActivity activity;

	public OverviewDialogCallback(OverviewActivity activity) {
		this.activity = activity;
	}
	/**
	 * Errors from the facebook dialog are neither shown nor logged.
	 */
	@Override
	public final void onError(PendingCall pendingCall, Exception error, Bundle data) {
		//does nothing
	}

	/**
	 * Completion data returned by the dialog is ignored.
	 */
	@Override
	public final void onComplete(PendingCall pendingCall, Bundle data) {
		//does nothing
	}

}
