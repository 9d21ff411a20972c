/*
 * Background task that registers a GCM registration id with the app server through
 * ServerUtilities.register; when that returns false, it unregisters the device from GCM. In either
 * case it then hands the manager to GcmRegistrationManager.clearRegisterTask on the UI thread, so
 * that callback runs after both success and failure.
 */
package de.renmevio.neueapps.model.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

import de.renmevio.neueapps.gcm.ServerUtilities;

public final class GcmRegisterTask extends AsyncTask {

	private final String registrationId;
	private final Context context;
	final GcmRegistrationManager manager;

	public GcmRegisterTask(GcmRegistrationManager gcmRegistrationManager,
			Context context, String registrationId) {

		this.manager = gcmRegistrationManager;
		this.context = context;
		this.registrationId = registrationId;
	}

	@Override
	protected Object doInBackground(Object... params) {
		boolean registered = ServerUtilities.register(context, registrationId);

		if (!registered) {
			// Registration with the app server failed, so unregister
			// the device from GCM
			GCMRegistrar.unregister(context);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		GcmRegistrationManager.clearRegisterTask(manager);
	}
}
