/*
 * Background task that unsubscribes one registration id from one category through
 * ServerUtilities.unsubscribeCategory. It takes its context from GcmRegistrationManager.getContext
 * rather than from a field, then reports to clearCategoriesTask, the same callback the list-based
 * tasks use.
 */
package de.renmevio.neueapps.model.manager;

import android.os.AsyncTask;

import de.renmevio.neueapps.gcm.ServerUtilities;

public final class CategoryUnsubscribeTask extends AsyncTask {

	private final String registrationId;
	private final int categoryId;
	final GcmRegistrationManager manager;

	public CategoryUnsubscribeTask(GcmRegistrationManager gcmRegistrationManager,
			String registrationId, int categoryId) {

		this.manager = gcmRegistrationManager;
		this.registrationId = registrationId;
		this.categoryId = categoryId;
	}

	@Override
	protected Object doInBackground(Object... params) {
		ServerUtilities.unsubscribeCategory(GcmRegistrationManager.getContext(manager), registrationId,
				categoryId);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		GcmRegistrationManager.clearCategoriesTask(manager);
	}
}
