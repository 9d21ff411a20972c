/*
 * Background task that calls ServerUtilities.subscribeCategory once per id in the given list, in
 * list order, for one registration id. Afterwards it hands the manager to
 * GcmRegistrationManager.clearCategoriesTask on the UI thread.
 */
package de.renmevio.neueapps.model.manager;

import android.content.Context;
import android.os.AsyncTask;

import de.renmevio.neueapps.gcm.ServerUtilities;

import java.util.List;

public final class CategoriesSubscribeTask extends AsyncTask {

	private final String registrationId;
	private final Context context;
	private final List<Integer> categoryIds;
	final GcmRegistrationManager manager;

	public CategoriesSubscribeTask(GcmRegistrationManager gcmRegistrationManager,
			List<Integer> categoryIds, Context context, String registrationId) {

		this.manager = gcmRegistrationManager;
		this.categoryIds = categoryIds;
		this.context = context;
		this.registrationId = registrationId;
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		// Each Integer is unboxed here, so a null entry throws NullPointerException; an empty list
		// sends nothing but still reaches onPostExecute.
		for(final int cid : categoryIds) {
			ServerUtilities.subscribeCategory(context, registrationId,
					cid);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		GcmRegistrationManager.clearCategoriesTask(manager);
	}
}
