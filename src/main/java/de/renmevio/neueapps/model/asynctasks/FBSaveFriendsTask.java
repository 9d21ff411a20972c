/*
 * Stores a JSON array of Facebook friends through DatabaseManager on a background thread. On the
 * UI thread it passes the string returned by insertFBFriends to the listener, but only when both
 * the listener and that string are non-null.
 */
package de.renmevio.neueapps.model.asynctasks;

import android.os.AsyncTask;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.model.listener.FBFriendsSavedListener;
import de.renmevio.neueapps.model.manager.DatabaseManager;

import org.json.JSONArray;

public class FBSaveFriendsTask extends AsyncTask<JSONArray, Void, String> {

	private FBFriendsSavedListener listener;

	public FBSaveFriendsTask(FBFriendsSavedListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(JSONArray... friends) {
		// Only the first array passed to execute is used.
		return DatabaseManager.getInstance(MyApplication.getContext())
				.insertFBFriends(friends[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (listener != null && result != null) {
			listener.onFBFriendsSaved(result);
		}
	}
}
