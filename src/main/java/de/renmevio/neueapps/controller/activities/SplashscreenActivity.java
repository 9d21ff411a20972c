package de.renmevio.neueapps.controller.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.asynctasks.FBSaveFriendsTask;
import de.renmevio.neueapps.model.asynctasks.SendInstalledAppsTask;
import de.renmevio.neueapps.model.helper.ConnectionDetector;
import de.renmevio.neueapps.model.helper.TippsHelper;
import de.renmevio.neueapps.model.listener.FBFriendsSavedListener;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.manager.GcmRegistrationManager;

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

public class SplashscreenActivity extends Activity implements
		Request.Callback, FBFriendsSavedListener {

	Tracker tracker;
	ProgressBar progressBar;
	TextView statusText;
	DatabaseManager databaseManager;
	private SharedPreferences preferences;
	private boolean notificationsEnabled;
	private UiLifecycleHelper uiLifecycleHelper;
	Session.StatusCallback statusCallback = new SplashscreenSessionCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		databaseManager = DatabaseManager.getInstance(getApplicationContext());
		notificationsEnabled = preferences.getBoolean(
				getString(R.string.notifications_switch_key), false);

		// Set-up progress bar
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);
		statusText = (TextView) findViewById(R.id.textView);
		statusText.setVisibility(View.GONE);

		// Get random tipp and show it
		TextView textView = (TextView) findViewById(R.id.textTipp);

		String tipp = TippsHelper.getRandomTipp();
		textView.setText(tipp);

		uiLifecycleHelper = new UiLifecycleHelper(this, null);
		uiLifecycleHelper.onCreate(savedInstanceState);

		// Automatically start when we start the app
		new LoadData(SplashscreenActivity.this,
				SplashscreenActivity.this).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
		tracker = GoogleAnalytics.getInstance(MyApplication.getContext())
				.newTracker(R.xml.app_tracker);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(getApplicationContext());
		uiLifecycleHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiLifecycleHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiLifecycleHelper.onDestroy();
	}

	/**
	 * Handle session states
	 * 
	 * @param activity
	 * @param state
	 */
	public static void handleSessionState(SplashscreenActivity activity,
			SessionState state) {
		if (state.isOpened()) {
			activity.getFBFriendsInfo();
		} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
			activity.startOverviewActivity();
		}
	}

	/**
	 * Retrieves the FB friends of the logged in user
	 */
	public void getFBFriendsInfo() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// make FQL request for the friends
			Bundle params = new Bundle();
			String fql = "SELECT uid, name, pic_square FROM user WHERE uid IN "
					+ "(SELECT uid2 FROM friend WHERE uid1 = me())";
			params.putString("q", fql);
			Request request = new Request(session, "/fql", params,
					HttpMethod.GET, SplashscreenActivity.this);

			Request.executeBatchAsync(request);
		}
	}

	@Override
	public void onCompleted(Response response) {
		if (response.getError() == null) {
			/* handle the result */
			GraphObject result = response.getGraphObject();

			JSONArray data;
			try {
				data = result.getInnerJSONObject().getJSONArray("data");

				FBSaveFriendsTask task = new FBSaveFriendsTask(
						SplashscreenActivity.this);
				task.execute(data);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			// Couldn't retrieve FB friends, so go on with application
			startOverviewActivity();
		}
	}

	/**
	 * Called as soon as FB friends are saved to database
	 */
	@Override
	public void onFBFriendsSaved(String facebookIds) {
		// Start the task to get info about installed/uninstalled apps for the
		// facebook friends.
		// Works asynchronous, using the facebookIds as parameter
		new GetFriendsAppsTask(SplashscreenActivity.this,
				SplashscreenActivity.this).execute(facebookIds);
	}

	/**
	 * Starts the overview activity after the database has been updated
	 */
	public void startOverviewActivity() {
		// Start OverViewActivity
		Intent intent = new Intent(MyApplication.getContext(),
				OverviewActivity.class);
		startActivity(intent);

		// Finish the activity and remove it from stack
		finish();
	}

	/**
	 * Checks if the notifications switch differs from the GCM registration
	 * state. If the switch is 'on' and the app isn't registered, registration
	 * will be triggered. If the switch is 'off' and the app is registered,
	 * unregistration will be triggered
	 */
	public void refreshNotificationRegIfNecessary() {
		// Check that the device supports GCM
		GCMRegistrar.checkDevice(getApplicationContext());
		// Make sure the manifest was properly set
		GCMRegistrar.checkManifest(getApplicationContext());

		GcmRegistrationManager manager = GcmRegistrationManager
				.getInstance(getApplicationContext());

		// Check if app is registered at GCM server
		if ((notificationsEnabled && !(GCMRegistrar
				.isRegistered(getApplicationContext())))
				|| (!notificationsEnabled && (GCMRegistrar
						.isRegistered(getApplicationContext())))) {
			if (notificationsEnabled) {
				manager.registerOnGCM();
			} else {
				GCMRegistrar.unregister(getApplicationContext());
			}
		}
	}

	/**
	 * AsyncTask used for downloading all FB friendsapps
	 */
	public static class GetFriendsAppsTask extends AsyncTask<String, Integer, Boolean> {

		private Context context = MyApplication.getContext();
		private boolean isFirstLoad;
		private SplashscreenActivity toastActivity;
		final private SplashscreenActivity activity;
		int progress;

		public GetFriendsAppsTask(SplashscreenActivity activity,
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
				return fetchFriendsApps(params[0]);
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
}
