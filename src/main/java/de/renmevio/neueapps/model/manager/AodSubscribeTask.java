/*
 * Background task that passes the context and registration id to ServerUtilities.subscribeAod and
 * ignores its parameters and result. Once the call returns, it hands the manager to
 * GcmRegistrationManager.clearAodTask on the UI thread.
 */
package de.renmevio.neueapps.model.manager;

import android.content.Context;
import android.os.AsyncTask;

import de.renmevio.neueapps.gcm.ServerUtilities;

public final class AodSubscribeTask extends AsyncTask {

	private final String registrationId;
	private final Context context;
	final GcmRegistrationManager manager;

	public AodSubscribeTask(GcmRegistrationManager gcmRegistrationManager,
			Context context, String registrationId) {

		this.manager = gcmRegistrationManager;
		this.context = context;
		this.registrationId = registrationId;
	}

	@Override
	protected Object doInBackground(Object... params) {
		ServerUtilities.subscribeAod(context, registrationId);

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		GcmRegistrationManager.clearAodTask(manager);
	}
}
