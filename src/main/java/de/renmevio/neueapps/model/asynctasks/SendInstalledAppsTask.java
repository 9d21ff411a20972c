/*
 * Uploads the package names and times of newly installed apps together with the stored user id,
 * then records when this happened. doInBackground proceeds only when the user has enabled sending
 * in preferences and the device is online. sendInstalledApps joins the apps into two parallel
 * comma lists and posts them, and it treats a non-2xx status or a caught exception as failure.
 * onPostExecute stores the current time only for a true result. A true result also comes back when
 * there is nothing to send.
 */
package de.renmevio.neueapps.model.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.helper.ConnectionDetector;
import de.renmevio.neueapps.model.helper.InstalledAppsHelper;
import de.renmevio.neueapps.model.objects.FBFriendsApp;

import java.io.IOException;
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

public class SendInstalledAppsTask extends AsyncTask<Void, Void, Boolean> {

	private Context context = MyApplication.getContext();

	@Override
	protected Boolean doInBackground(Void... params) {
		// Sending requires the opt-in preference, which defaults to false when unset, and
		// connectivity. Otherwise false is returned and no timestamp is stored.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				context.getString(R.string.key_allow_send_apps),
				false)
				&& ConnectionDetector
						.isConnectingToInternet(context)) {
			return sendInstalledApps();
		} else {
			return false;
		}
	}

	private boolean sendInstalledApps() {
		boolean didSentSuccessfully = false;
		HttpClient client = new DefaultHttpClient();
		String uid = PreferenceManager
				.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_user_id), "");
		// Index 0 holds the comma-joined package names, and index 1 holds the matching times in
		// the same order.
		String[] installedAppsAndTimes = joinPackagesAndTimes(InstalledAppsHelper
						.getNewlyInstalledApps());
		// Without a user id or with nothing joined, no request is made and the method returns true
		// below.
		if (uid.length() > 0 && installedAppsAndTimes[0].length() > 0 && installedAppsAndTimes[1].length() > 0) {
			try {
				HttpPost request = new HttpPost(
						"https://www.appnews.example/wp-content/neueappsapp/ac_send_installed_apps.php");

				List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
				parameters.add(new BasicNameValuePair("uid", uid));
				parameters.add(new BasicNameValuePair("time", installedAppsAndTimes[1]));
				parameters.add(new BasicNameValuePair("installedApps",
						installedAppsAndTimes[0]));
				request.setEntity(new UrlEncodedFormEntity(parameters));

				HttpResponse response = client.execute(request);
				// As in the clear task, 201 / 100 == 2 passes while 404 / 100 == 4 returns false.
				if (response.getStatusLine().getStatusCode() / 100 != 2) {
					return didSentSuccessfully;
				}
				
			} catch (ClientProtocolException e) {
				final GoogleAnalytics ga = GoogleAnalytics
						.getInstance(MyApplication.getContext());

				final Tracker me = ga.newTracker(R.xml.tracker_config);

				me.send(new HitBuilders.ExceptionBuilder()
				.setDescription(
						new StandardExceptionParser(MyApplication
								.getContext(), null)
						.getDescription(Thread.currentThread().getName(),
								e)) // Thread and Throwable
				.setFatal(false)
				.build());
				return didSentSuccessfully;
			} catch (IOException e) {
				final GoogleAnalytics ga = GoogleAnalytics
						.getInstance(MyApplication.getContext());

				final Tracker me = ga.newTracker(R.xml.tracker_config);

				me.send(new HitBuilders.ExceptionBuilder()
				.setDescription(
						new StandardExceptionParser(MyApplication
								.getContext(), null)
						.getDescription(Thread.currentThread().getName(),
								e)) // Thread and Throwable
				.setFatal(false)
				.build());
				return didSentSuccessfully;
			} finally {
				// Releases the client's connections on every path that entered the try.
				client.getConnectionManager().shutdown();
			}
		}
		// Nothing to send also counts as success
		return true;
	}
	
	/**
	 * Builds two parallel comma lists in list order, so the i-th package belongs to the i-th time.
	 * For example, apps a at 10 and b at 20 give {"a,b", "10,20"}, and an empty list gives two
	 * empty strings.
	 */
	private static String[] joinPackagesAndTimes(List<FBFriendsApp> appList) {
		String[] joinedPackagesAndTimes = new String[2];
		StringBuffer stringPackages = new StringBuffer();
		StringBuffer stringTimes = new StringBuffer();
		if (appList.size() > 0) {
			stringPackages.append(appList.get(0).getmPname());
			stringTimes.append(appList.get(0).getmTime());
			int size = appList.size();
			for (int i = 1; i < size; i++) {
				stringPackages.append("," + appList.get(i).getmPname());
				stringTimes.append("," + appList.get(i).getmTime());
			}
		}
		joinedPackagesAndTimes[0] = stringPackages.toString();
		joinedPackagesAndTimes[1] = stringTimes.toString();
		return joinedPackagesAndTimes;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// True from either a completed upload or an empty send sets the last-sent time to the
		// current epoch milliseconds; false leaves the stored time unchanged.
		if(result){
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(context).edit();
			editor.putLong(MyApplication.getContext().getString(
					R.string.pref_last_sent_installed_apps), System.currentTimeMillis());
			editor.commit();
		}
	}
}
