package de.renmevio.neueapps.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.asynctasks.FBSaveFriendsTask;
import de.renmevio.neueapps.model.helper.TippsHelper;
import de.renmevio.neueapps.model.listener.FBFriendsSavedListener;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.manager.GcmRegistrationManager;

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
		new SplashscreenActivity$LoadData(SplashscreenActivity.this,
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
		new SplashscreenActivity$GetFriendsAppsTask(SplashscreenActivity.this,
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
}
