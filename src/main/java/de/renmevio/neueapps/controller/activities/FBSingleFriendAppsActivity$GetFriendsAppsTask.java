package de.renmevio.neueapps.controller.activities;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.model.helper.ConnectionDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class FBSingleFriendAppsActivity$GetFriendsAppsTask extends
		AsyncTask<Void, Integer, Boolean> {

	final FBSingleFriendAppsActivity activity;
	private Context context = MyApplication.getContext();

	public FBSingleFriendAppsActivity$GetFriendsAppsTask(
			FBSingleFriendAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (ConnectionDetector.isConnectingToInternet(context)) {
			// Fetch data from server
			boolean success = fetchFriendsApps(Long.toString(activity.friend
					.getId()));
			return success;
		} else {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);

		// Disable refresh indicator
		activity.pullToRefreshAttacher.setRefreshComplete();

		activity.setLoading(false);
		if (success) {
			activity.showNewOverview();
		}
	}

	private boolean fetchFriendsApps(String friendsIds) {

		// Instantiate new http client
		HttpClient callUrl = new DefaultHttpClient();

		try {
			// Setup connection
			HttpPost friendsAppsPost = new HttpPost(
					"https://www.appreviews.example/wp-content/reviewsapp/ac_get_friends_apps.php");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			// Add friends uids as String
			nameValuePairs.add(new BasicNameValuePair("friendsIds", friendsIds));

			// Specify the offset parameter
			nameValuePairs.add(new BasicNameValuePair("offset", "0"));

			friendsAppsPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Send the query
			HttpResponse callUrlResponse = callUrl.execute(friendsAppsPost);

			StringBuilder builder = new StringBuilder();
			InputStreamReader inputStreamReader = new InputStreamReader(
					callUrlResponse.getEntity().getContent(), "UTF8");
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String str = null;
			while ((str = bufferedReader.readLine()) != null) {
				builder.append(str);
			}
			inputStreamReader.close();
			bufferedReader.close();
			String result = builder.toString();

			// Check if the fetched results have entries
			if (result.length() > 0) {
				// Strip the leading character if the result does not start with the array
				if (!result.startsWith("[")) {
					result = result.substring(1);
				}
				// Convert the String to a JSONArray
				JSONArray arr = new JSONArray(result);

				// Check if the converted results have entries
				if (arr.length() > 0) {
					// Send the fetched items to SQLite
					activity.mDbManager.insertFBFriendsApps(arr);
					return true;
				}
			}
		} catch (ClientProtocolException e) {
			activity.tracker
					.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(MyApplication
											.getContext(), null)
											.getDescription(
													Thread.currentThread()
															.getName(), e))
							.setFatal(false).build());
			return false;
		} catch (IOException e) {
			activity.tracker
					.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(MyApplication
											.getContext(), null)
											.getDescription(
													Thread.currentThread()
															.getName(), e))
							.setFatal(false).build());
			return false;
		} catch (JSONException e) {
			activity.tracker
					.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(MyApplication
											.getContext(), null)
											.getDescription(
													Thread.currentThread()
															.getName(), e))
							.setFatal(false).build());
			return false;
		} finally {
			callUrl.getConnectionManager().shutdown();
		}
		return true;
	}

}
