/*
 * Fetches, one offset page at a time, the apps of every Facebook friend stored in the local
 * database and hands the result to the listener on the UI thread. doInBackground reads the stored
 * friends and joins their ids into one comma list. fetchFriendsApps posts that list with the
 * offset, reads the whole body as UTF-8 and parses it as a JSON array. It then inserts the array
 * through DatabaseManager and returns the filtered list read back from the database. The result is
 * null when offline, when the body or array is empty, and on any caught exception, and listeners
 * receive that null too.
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
import de.renmevio.neueapps.model.listener.FBFriendsAppsReceivedListener;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.FBFriend;
import de.renmevio.neueapps.model.objects.FBFriendsApp;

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

public class FBGetFriendsAppsTask extends
		AsyncTask<Integer, Void, List<FBFriendsApp>> {

	/**
	 * Passed to getFBFriendsApps when the result is read back from the database after an insert.
	 */
	private int filterValue;
	/**
	 * Holds only the listener given to the constructor; each non-null entry is notified in
	 * onPostExecute.
	 */
	private ArrayList<FBFriendsAppsReceivedListener> listeners = new ArrayList<FBFriendsAppsReceivedListener>();
	/**
	 * Application context taken at construction time; it is used for the connectivity check and to
	 * obtain the DatabaseManager instance.
	 */
	private Context context = MyApplication.getContext();
	private DatabaseManager databaseManager = DatabaseManager
			.getInstance(context);

	public FBGetFriendsAppsTask(FBFriendsAppsReceivedListener listener,
			int filterValue) {
		this.listeners.add(listener);
		this.filterValue = filterValue;
	}

	@Override
	protected List<FBFriendsApp> doInBackground(Integer... offset) {
		if (ConnectionDetector.isConnectingToInternet(context)) {

			List<FBFriend> friends = databaseManager.getFBFriends();

			StringBuffer friendsIdsBuffer = new StringBuffer();

			// Joins the stored ids with commas and no trailing separator, so ids 11, 22 and 33
			// give "11,22,33". With no stored friends the string stays empty and is still posted.
			if (friends.size() > 0) {
				friendsIdsBuffer.append(friends.get(0).getId());

				for (int i = 1; i < friends.size(); i++) {
					friendsIdsBuffer.append("," + friends.get(i).getId());
				}
			}

			String friendsIds = friendsIdsBuffer.toString();

			// Only the first argument is used, so execute needs at least one offset; a null
			// Integer would fail when it is unboxed to int.
			return fetchFriendsApps(friendsIds, offset[0]);
		}
		// When offline the task returns null, and listeners are still called with null.
		return null;
	}

	@Override
	protected void onPostExecute(List<FBFriendsApp> result) {
		super.onPostExecute(result);

		// Runs on the UI thread. Null entries are skipped, and every other listener receives the
		// same list, which may be null.
		for (FBFriendsAppsReceivedListener listener : listeners) {
			if (listener != null) {
				listener.onFBFriendsAppsReceived(result);
			}
		}
	}

	private List<FBFriendsApp> fetchFriendsApps(String friendsIds, int offset) {

		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(
					"https://www.appnews.example/wp-content/neueappsapp/ac_get_friends_apps.php");

			List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
			parameters.add(new BasicNameValuePair("friendsIds", friendsIds));
			parameters.add(new BasicNameValuePair("offset", offset + ""));
			request.setEntity(new UrlEncodedFormEntity(parameters));

			HttpResponse httpResponse = client.execute(request);

			StringBuilder builder = new StringBuilder();

			InputStreamReader reader = new InputStreamReader(httpResponse
					.getEntity().getContent(), "UTF8");

			BufferedReader bufReader = new BufferedReader(reader);

			// readLine strips line terminators, so a multi-line body is joined into one string
			// without newlines before it is parsed.
			for (String line = null; (line = bufReader.readLine()) != null;) {
				builder.append(line);
			}
			reader.close();
			bufReader.close();
			String content = builder.toString();
			if (content.length() > 0) {
				// Drops exactly one leading character when the body does not begin with an array,
				// so "x[1]" parses as "[1]". A body with two or more characters before the bracket
				// still reaches the parser and throws JSONException.
				if (!content.startsWith("[")) {
					content = content.substring(1);
				}
				JSONArray fbFriendsApps = new JSONArray(content);

				// An empty array skips the database and falls through to return null rather than
				// an empty list.
				if (fbFriendsApps.length() > 0) {
					databaseManager.insertFBFriendsApps(fbFriendsApps);
					// The returned list is read back from the database with filterValue; it is not
					// built from the received JSON.
					return databaseManager.getFBFriendsApps(filterValue);
				}
			}
		} catch (ClientProtocolException e) {
			// Each of the three catch blocks sends the exception as a non-fatal Analytics hit and
			// then falls through to return null.
			final GoogleAnalytics ga = GoogleAnalytics
					.getInstance(MyApplication.getContext());

			final Tracker me = ga.newTracker(R.xml.tracker_config);

			me.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(MyApplication
									.getContext(), null) // Context and
									// optional
									// collection of
									// package
									// names
									// to be used
									// to find
									// real
									// classes.
									.getDescription(
											Thread.currentThread().getName(),
											e)) // The name of the
									// thread on
									// which the
									// exception
									// occurred.
					.setFatal(false) // Indicates whether
					// the exception
					// was fatal or
					// not.
					.build());
		} catch (IOException e) {
			final GoogleAnalytics ga = GoogleAnalytics
					.getInstance(MyApplication.getContext());

			final Tracker me = ga.newTracker(R.xml.tracker_config);

			me.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(MyApplication
									.getContext(), null) // Context and
							// optional
							// collection of
							// package
							// names
							// to be used
							// to find
							// real
							// classes.
									.getDescription(
											Thread.currentThread().getName(),
											e)) // The name of the
									// thread on
									// which the
									// exception
									// occurred.
					.setFatal(false) // Indicates whether
							// the exception
							// was fatal or
							// not.
					.build());
		} catch (JSONException e) {
			final GoogleAnalytics ga = GoogleAnalytics
					.getInstance(MyApplication.getContext());

			final Tracker me = ga.newTracker(R.xml.tracker_config);

			me.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(MyApplication
									.getContext(), null) // Context and
							// optional
							// collection of
							// package
							// names
							// to be used
							// to find
							// real
							// classes.
									.getDescription(
											Thread.currentThread().getName(),
											e)) // The name of the
									// thread on
									// which the
									// exception
									// occurred.
					.setFatal(false) // Indicates whether
							// the exception
							// was fatal or
							// not.
					.build());
		} finally {
			// Shuts the connections down in every case, including after the early return from
			// inside the try.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
