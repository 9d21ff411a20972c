/*
 * Sends a user id to the server's clear-installed-apps endpoint in the background and yields
 * whether that worked. doInBackground checks connectivity first and returns false when offline.
 * Otherwise postClearInstalledApps posts the id as a form field and treats any non-2xx status as
 * failure. It reports protocol and I/O exceptions to Google Analytics as non-fatal hits and
 * returns false for them. No onPostExecute is overridden, so the Boolean result is computed but
 * not handed on by this class.
 */
package de.renmevio.neueapps.model.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.helper.ConnectionDetector;
import de.renmevio.neueapps.model.objects.RenmeVioURLUtils;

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

public class ClearInstalledAppsTask extends AsyncTask<String, Void, Boolean> {

	private Context context = MyApplication.getContext();

	@Override
	protected Boolean doInBackground(String... uid) {
		if (ConnectionDetector.isConnectingToInternet(context)) {
			// Only the first argument is used, so execute must be given at least one uid. A null
			// uid would fail at the length check in postClearInstalledApps.
			return postClearInstalledApps(uid[0]);
		} else {
			return false;
		}
	}

	private static boolean postClearInstalledApps(String uid) {
		boolean clearedSuccessfully = false;
		HttpClient client = new DefaultHttpClient();
		if (uid.length() > 0) {
			try {
				HttpPost request = new HttpPost(
						RenmeVioURLUtils.CLEAR_INSTALLED_APPS_URL);

				List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
				parameters.add(new BasicNameValuePair("uid", uid));
				request.setEntity(new UrlEncodedFormEntity(parameters));

				HttpResponse response = client.execute(request);
				// Integer division keeps only the status class: 200 or 204 give 2 and pass, while
				// 302 gives 3 and 500 gives 5, and both of those return false.
				if (response.getStatusLine().getStatusCode() / 100 != 2) {
					return clearedSuccessfully;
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
				.setFatal(false).build());
				return clearedSuccessfully;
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
				.setFatal(false).build());
				return clearedSuccessfully;
			} finally {
				// Runs after the successful fall-through as well as after each early return, so
				// the client's connections are released on every path that enters the try.
				client.getConnectionManager().shutdown();
			}
		}
		// An empty uid counts as success as well, there is nothing to clear
		return true;
	}
}
