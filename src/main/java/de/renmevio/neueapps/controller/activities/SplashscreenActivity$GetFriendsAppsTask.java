package de.renmevio.neueapps.controller.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.asynctasks.SendInstalledAppsTask;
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

/**
 * AsyncTask used for downloading all FB friendsapps
 */
public class SplashscreenActivity$GetFriendsAppsTask extends AsyncTask<String, Integer, Boolean> {

	private Context context = MyApplication.getContext();
	private boolean isFirstLoad;
	private SplashscreenActivity toastActivity;
	final private SplashscreenActivity activity;
	int progress;

	public SplashscreenActivity$GetFriendsAppsTask(SplashscreenActivity activity,
			SplashscreenActivity toastActivity) {
		this.activity = activity;
		this.toastActivity = toastActivity;
	}

	@Override
	protected void onPreExecute() {

		activity.progressBar.setVisibility(View.VISIBLE);
		progress = 97;
		activity.statusText.setVisibility(View.VISIBLE);
		activity.statusText.setText(context
				.getString(R.string.title_loading)
				+ " "
				+ progress
				+ "%");
	}

	@Override
	protected Boolean doInBackground(String... params) {

		publishProgress(97);
		if (ConnectionDetector.isConnectingToInternet(activity
				.getApplicationContext())) {
			boolean success = fetchFriendsApps(params[0]);

			return success;
		} else {
			publishProgress(100);

			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		activity.progressBar.setProgress(values[0]);
		if (isFirstLoad) {
			activity.statusText.setText(context
					.getString(R.string.title_download) + " " + values[0]
					+ "%");
		} else {
			activity.statusText.setText(context
					.getString(R.string.title_loading) + " " + values[0]
					+ "%");
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		activity.refreshNotificationRegIfNecessary();

		if (result) {
			// Everything worked out

			// Send installed apps
			new SendInstalledAppsTask().execute();

			activity.startOverviewActivity();
		} else {
			// Something went wrong
			Toast.makeText(toastActivity,
					activity.getString(R.string.title_not_downloaded),
					Toast.LENGTH_SHORT).show();
			try {
				// Wait 200ms before we start overview activity
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			activity.startOverviewActivity();
		}
	}

	/**
	 * Retrieves the friendsapps for the friends, that are facebook friends
	 * of the logged in user.
	 * 
	 * @param facebookIds
	 * @return
	 */
	private boolean fetchFriendsApps(String facebookIds) {
		boolean success = true;
		// We need this instance to create PHP post request
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(
					"https://www.appreviews.example/wp-content/neueappsapp/ac_get_friends_apps.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			// We want to find the FB friends apps that belong to the
			// FB friends
			nameValuePairs.add(new BasicNameValuePair("friendsIds",
					facebookIds));
			// Set the offset to 0, because we want every friendapp.
			nameValuePairs.add(new BasicNameValuePair("offset", "0"));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Make the actual request
			HttpResponse response = httpClient.execute(httpPost);

			// Get response
			StringBuilder sb = new StringBuilder();
			InputStreamReader isr = new InputStreamReader(response
					.getEntity().getContent(), "UTF8");
			BufferedReader reader = new BufferedReader(isr);
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			isr.close();
			reader.close();
			String myData = sb.toString();

			// Create JSON array
			if (myData.length() > 0) {
				if (!myData.startsWith("["))
					myData = myData.substring(1);

				JSONArray json = new JSONArray(myData);
				if (json.length() > 0) {
					// Delete old FBFriendsApps entries
					activity.databaseManager.deleteFBFriendsApps();
					// Insert JSON array into database
					activity.databaseManager.insertFBFriendsApps(json);
				}
			}

		} catch (ClientProtocolException e) {
			activity.tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(context, null)
									.getDescription(
											Thread.currentThread().getName(),
											e)).setFatal(false).build());
			success = false;
		} catch (IOException e) {
			activity.tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(context, null)
									.getDescription(
											Thread.currentThread().getName(),
											e)).setFatal(false).build());
			success = false;
		} catch (JSONException e) {
			activity.tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(context, null)
									.getDescription(
											Thread.currentThread().getName(),
											e)).setFatal(false).build());
			success = false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return success;
	}
}
