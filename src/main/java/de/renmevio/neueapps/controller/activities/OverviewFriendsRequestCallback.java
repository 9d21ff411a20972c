/*
 * Takes the response of a Facebook friends request and, if it carries no error, reads the JSON
 * array under "data" and hands it to an FBSaveFriendsTask started for taskActivity. A missing data
 * array only prints the stack trace, and an error response is ignored, so nothing is saved in
 * either case.
 */
package de.renmevio.neueapps.controller.activities;

import com.facebook.Request.Callback;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import de.renmevio.neueapps.model.asynctasks.FBSaveFriendsTask;

import org.json.JSONArray;
import org.json.JSONException;

public final class OverviewFriendsRequestCallback implements Callback {
	
	final OverviewActivity activity;
	private final OverviewActivity taskActivity;
	
	public OverviewFriendsRequestCallback(OverviewActivity activity, OverviewActivity taskActivity){
		this.activity = activity;
		this.taskActivity = taskActivity;
	}

	@Override
	public final void onCompleted(Response response) {
		if(response.getError() == null){
			GraphObject graphObject = response.getGraphObject();
			JSONArray friendsJSONArray;
			try {
				friendsJSONArray = graphObject.getInnerJSONObject().getJSONArray("data");
				FBSaveFriendsTask saveFriendsTask = new FBSaveFriendsTask(taskActivity);
				saveFriendsTask.execute(friendsJSONArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}

	}

}
