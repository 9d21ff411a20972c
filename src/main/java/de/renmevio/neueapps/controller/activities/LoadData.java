/*
 * Runs the splash screen's start-up sync on a background thread and reports percentages to the
 * splash activity's progress bar and status text. doInBackground may first seed the database from
 * bundled raw files and reset the stored sync dates. It then pages reviews and toplists from the
 * server by modified date, followed by the sticky review id and the offers. onPostExecute
 * refreshes notification registration, then either opens a Facebook session or starts the
 * overview, showing a toast first if the sync failed. Shared state is kept in the default
 * SharedPreferences and in the activity's databaseManager, tracker, progressBar and statusText.
 */
package de.renmevio.neueapps.controller.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.helper.ConnectionDetector;
import de.renmevio.neueapps.model.helper.DateHelper;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.manager.StickyViewsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadData extends AsyncTask<Void, Integer, Boolean> {

	/**
	 * This is the application-wide context, used for strings and preferences, so those lookups
	 * don't go through the splash activity.
	 */
	private Context context = MyApplication.getContext();
	/**
	 * Written in doInBackground and read in onProgressUpdate to choose between the download label
	 * and the loading label. It is true only while bundled data is being inserted.
	 */
	private boolean isFirstLoad;
	/**
	 * Used only as the context of the failure toast in onPostExecute.
	 */
	private SplashscreenActivity toastActivity;
	final private SplashscreenActivity activity;
	/**
	 * Only the 0 shown in onPreExecute passes through this field; later percentages arrive through
	 * publishProgress.
	 */
	int progress;

	public LoadData(SplashscreenActivity activity,
			SplashscreenActivity toastActivity) {
		this.activity = activity;
		this.toastActivity = toastActivity;
	}

	@Override
	protected void onPreExecute() {

		// onPreExecute runs on the UI thread before doInBackground starts, so the bar and the "0%"
		// text are visible before any work is done.
		activity.progressBar.setVisibility(View.VISIBLE);
		progress = 0;
		activity.statusText.setVisibility(View.VISIBLE);
		activity.statusText.setText(context
				.getString(R.string.title_loading)
				+ " "
				+ progress
				+ "%");
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.getContext());

		// Uses the stored last-update date, or "2010-01-01" when none is stored. DateHelper turns
		// it into a long that the branch below compares with 20150504.
		long lastUpdateTime = DateHelper
				.getLongfromFormattedDate(sharedPrefs
						.getString(
								context.getResources().getString(
										R.string.pref_last_update_date_key),
								"2010-01-01"));
		// Only the review and toplist results are ANDed into success. Sticky post and offers are
		// called for their side effects, so a failure there still leaves the task returning true.
		boolean success = true;

		// First start, app update or outdated data
		if (sharedPrefs.getBoolean("isFirstStart", true)
				|| sharedPrefs.getBoolean("isUpdateVersion11", true)
				|| sharedPrefs.getBoolean("isUpdateVersion22", true)
				|| lastUpdateTime < 20150504) {
			// Update
			isFirstLoad = true;

			// Insert categories
			CategoryManager manager = CategoryManager
					.getInstance(MyApplication.getContext());
			// The seeding path runs when any of the three flags is still true or unset, or when
			// the stored date is below 20150504. Categories, twelve bundled review files and the
			// toplists are inserted before any network call, at fixed progress steps from 5 to 58.
			manager.insertCategories();

			publishProgress(5);
			// Insert every genre into database
			activity.databaseManager.insertAppReviewsFromTxtFile(R.raw.app_reviews_1);
			publishProgress(9);
			activity.databaseManager.insertAppReviewsFromTxtFile(R.raw.app_reviews_5);
			publishProgress(13);
			activity.databaseManager.insertAppReviewsFromTxtFile(R.raw.app_reviews_6);
			publishProgress(18);
			activity.databaseManager.insertAppReviewsFromTxtFile(R.raw.app_reviews_7);
			publishProgress(22);
			activity.databaseManager.insertAppReviewsFromTxtFile(R.raw.app_reviews_8);
			publishProgress(26);
			activity.databaseManager.insertAppReviewsFromTxtFile(R.raw.app_reviews_9);
			publishProgress(30);
			activity.databaseManager.insertAppReviewsFromTxtFile(R.raw.app_reviews_10);
			publishProgress(34);
			activity.databaseManager.insertAppReviewsFromTxtFile(R.raw.app_reviews_11);
			publishProgress(38);
			activity.databaseManager.insertAppReviewsFromTxtFile(R.raw.app_reviews_12);
			publishProgress(43);
			activity.databaseManager.insertAppReviewsFromTxtFile(R.raw.app_reviews_2);
			publishProgress(47);
			activity.databaseManager.insertAppReviewsFromTxtFile(R.raw.app_reviews_3);
			publishProgress(50);
			activity.databaseManager.insertAppReviewsFromTxtFile(R.raw.app_reviews_4);

			// Insert toplists from txt file
			publishProgress(54);
			activity.databaseManager.insertToplistsFromTxtFile();

			// Remember that we've loaded the hardcoded data
			publishProgress(58);
			// Read before the editor writes so the sticky-post step further down still knows
			// whether this was a first start or the version-11 update.
			boolean firstStartOrUpdate11 = sharedPrefs.getBoolean("isFirstStart", true)
					|| sharedPrefs.getBoolean("isUpdateVersion11", true);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putBoolean("isFirstStart", false);
			editor.putBoolean("isUpdateVersion11", false);
			editor.putBoolean("isUpdateVersion22", false);

			// Editor changes are not visible through sharedPrefs until commit, so this still tests
			// the old flags. When seeding was triggered only by the old date, all three flags are
			// false and setNotificationPrefs is left unchanged.
			if (sharedPrefs.getBoolean("isFirstStart", true)
					|| sharedPrefs.getBoolean("isUpdateVersion11", true)
					|| sharedPrefs.getBoolean("isUpdateVersion22", true)) {
				// Set setNotificationPrefs to true, because we want to
				// register to GCM on every first start or update
				editor.putBoolean("setNotificationPrefs", true);
			}

			// Both stored dates are reset to fixed starting points. loadAppReviews and
			// loadToplists read these keys and request changes from those dates onward.
			String referenceTimeApp = "2015-05-04";
			editor.putString(context.getResources().getString(
					R.string.pref_last_update_date_key), referenceTimeApp);
			String referenceTimeToplists = "2013-12-03";
			editor.putString(context.getResources().getString(
					R.string.pref_last_update_date_toplists_key),
					referenceTimeToplists);
			// commit writes synchronously, so the reset dates are in place before loadAppReviews
			// reads its own SharedPreferences.
			editor.commit();

			// Cleared before the network phase so later progress shows the loading label instead
			// of the download label.
			isFirstLoad = false;
			// Load reviews for apps
			publishProgress(61);
			if (ConnectionDetector.isConnectingToInternet(activity
					.getApplicationContext())) {
				// Reviews start at 61 and climb in steps of 4 to at most 81, which is the next
				// fixed step.
				success &= loadAppReviews(61);
			} else {
				// With no connection the task returns false right after seeding. The seeded rows
				// and committed preferences stay, and onPostExecute shows the failure toast.
				return false;
			}

			// Load toplists
			publishProgress(81);
			if (ConnectionDetector.isConnectingToInternet(activity
					.getApplicationContext())) {
				success &= loadToplists();
			} else {
				return false;
			}

			// Load sticky post
			publishProgress(85);
			// On the seeding path the sticky post is fetched only after a first start or the
			// version-11 update.
			if (firstStartOrUpdate11) {
				if (ConnectionDetector.isConnectingToInternet(activity
						.getApplicationContext())) {
					loadStickyPost();
				}
			}

			// Load offers
			publishProgress(89);
			if (ConnectionDetector.isConnectingToInternet(activity
					.getApplicationContext())) {
				loadOffers();
			}
			publishProgress(92);
		} else {

			// Load reviews for apps
			publishProgress(31);
			if (ConnectionDetector.isConnectingToInternet(activity
					.getApplicationContext())) {
				// Without seeding, the network phase covers more of the bar: reviews climb from 31
				// in steps of 4 to at most 51, and then toplists jump to 62.
				success &= loadAppReviews(31);
			} else {
				return false;
			}

			// Load toplists
			publishProgress(62);
			if (ConnectionDetector.isConnectingToInternet(activity
					.getApplicationContext())) {
				success &= loadToplists();
			} else {
				return false;
			}

			// Load sticky post
			publishProgress(84);
			// On this path the sticky post is fetched whenever a connection exists.
			if (ConnectionDetector.isConnectingToInternet(activity
					.getApplicationContext())) {
				loadStickyPost();
			}

			// Load offers
			publishProgress(89);
			if (ConnectionDetector.isConnectingToInternet(activity
					.getApplicationContext())) {
				loadOffers();
			}
			publishProgress(92);
		}

		return success;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		// values[0] is the single percentage passed to publishProgress, and the label matches the
		// phase that published it.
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

		// Runs for both results, before any navigation.
		activity.refreshNotificationRegIfNecessary();

		if (result) {
			// Everything worked out
			openSessionOrStartOverview();
		} else {
			// Something went wrong
			Toast.makeText(toastActivity,
					activity.getString(R.string.title_not_downloaded),
					Toast.LENGTH_SHORT).show();
			// The 200 ms pause runs on the UI thread after the toast has been queued. The same
			// navigation as on success follows.
			try {
				// Wait 200ms before we start overview activity
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			openSessionOrStartOverview();
		}
	}

	/**
	 * Opens a facebook session to get friends info, if the user enabled
	 * facebook. Otherwise the friends apps are cleared and the overview is
	 * started.
	 */
	private void openSessionOrStartOverview() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(activity
						.getApplicationContext());
		// The preference defaults to false, so users who never set it take the branch that clears
		// friends' apps.
		boolean fbEnablePref = sharedPrefs.getBoolean(
				activity.getString(R.string.pref_key_fb_enabled), false);

		Session session = Session.getActiveSession();
		if (fbEnablePref) {
			// We do want to connect to Facebook
			if (session != null && !session.isOpened() && !session.isClosed()) {
				// A session that exists but is neither opened nor closed is opened for read with
				// the basic_info permission. Otherwise openActiveSession is called with login UI
				// allowed. Both paths report to the activity's statusCallback, and this branch
				// does not start the overview itself.
				session.openForRead(new Session.OpenRequest(activity)
						.setPermissions(Arrays.asList("basic_info"))
						.setCallback(activity.statusCallback));
			} else {
				Session.openActiveSession(activity, true,
						activity.statusCallback);
			}
		} else {
			// User doesn't want to share facebook data
			// Clear friends apps
			activity.databaseManager.deleteFBFriendsApps();
			// If there is a session, close it and clear its token
			if (session != null) {
				session.closeAndClearTokenInformation();
			}

			// Continue with OverviewActivity
			activity.startOverviewActivity();
		}
	}

	/**
	 * Loading Apps reviews from online server
	 * 
	 * @param secLoadStartInt
	 *            Is needed to increase progress bar in accordance with the
	 *            loading progress bar
	 * @return True if everything worked out fine, false if some online
	 *         operation had a problem
	 */
	private boolean loadAppReviews(int secLoadStartInt) {
		// Pages through reviews by modified date. Each request asks for reviews changed from date,
		// inserts them and moves date to the last item's modifieddate. Paging continues until the
		// timestamp reaches today, the server returns an empty body, or an exception stops the
		// loop.
		boolean success = true;
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default "2015-05-04" is used only if the key was never written.
		String date = sharedPrefs.getString(
				context.getResources().getString(
						R.string.pref_last_update_date_key), "2015-05-04");
		long currentDate = DateHelper.getCurrentDateAsLong();
		long timeStamp = DateHelper.getLongfromFormattedDate(date);

		// Latest date that we know
		long latestTime = 0;
		// The callers' next step is at least 20 further
		int maxProgress = secLoadStartInt + 20;

		// We need this instance to create PHP GET requests
		HttpClient httpClient = new DefaultHttpClient();

		// Loop until the timestamp reaches the current date
		while (true) {
			try {
				HttpGet httpGet = new HttpGet(
						"http://www.appreviews.example/wp-content/neueappsapp/neueapps_remote_with_gp_info.php?frommodifieddate="
								+ date);
				long startTime = System.currentTimeMillis();

				// Make the actual request
				HttpResponse response = httpClient.execute(httpGet);

				// Time the request took
				long estimatedTime = System.currentTimeMillis() - startTime;

				// Get response
				StringBuilder sb = new StringBuilder();
				// Lines are appended without separators, so line breaks in the body are dropped.
				// JSON parsing does not need them.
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

				// Empty result
				if (myData.length() < 2) {
					// Check if we found higher timestamp, that we put into
					// preferences
					if (latestTime != 0) {
						timeStamp = latestTime;
					}
					// currentDate doubles as the date saved after the loop. An empty body
					// therefore stores latestTime if any page set it, and otherwise the timestamp
					// reached. For example, starting at 2015-05-04 with nothing new keeps
					// 2015-05-04 instead of moving to today.
					currentDate = timeStamp;
					break;
				}

				// A body that does not start with "[" has exactly one leading character removed.
				// Anything still malformed raises JSONException when it is parsed below.
				if (!myData.startsWith("["))
					myData = myData.substring(1);

				// Create JSON array

				JSONArray json = new JSONArray(myData);
				int size = json.length();

				// Send time that the loading took
				Tracker tracker = GoogleAnalytics.getInstance(
						activity.getApplicationContext()).newTracker(
						R.xml.app_tracker);
				// One timing hit with the request's round-trip milliseconds is sent per page,
				// through a tracker newly built from app_tracker each time.
				tracker.send(new HitBuilders.TimingBuilder()
						.setCategory("timing_action")
						.setValue(estimatedTime)
						.setVariable("AppReviews loaded")
						.setLabel("AppReviews loaded")
						.build());

				if (size > 0) {
					activity.databaseManager.insertAppReviews(json);
					// Only the last element's modifieddate moves the cursor.
					JSONObject obj = (JSONObject) json.get(size - 1);
					if (obj != null) {
						// Most recent date is our date
						date = obj.getString("modifieddate");
						timeStamp = DateHelper
								.getLongfromFormattedDate(date);

						// A page that ends on the same date as the previous page advances the
						// request by one calendar day. For example, two pages in a row ending on
						// 2015-06-01 make the next request start at 2015-06-02, and that date also
						// becomes latestTime.
						if (timeStamp == latestTime) {
							// Load next day, if we still have app reviews
							// for those days
							GregorianCalendar cal = DateHelper
									.getGregorianCalendarFromLong(timeStamp);
							cal.add(Calendar.DAY_OF_MONTH, 1);
							latestTime = DateHelper
									.getLongFromGregorianCalender(cal);
							date = DateHelper
									.getFormattedDateFromLong(latestTime);
							timeStamp = latestTime;
							// Continue looping
						} else {
							// A newer or equal date is recorded as latestTime. An older date sets
							// timeStamp to currentDate, which ends the loop at the check below.
							if (latestTime <= timeStamp) {
								// This is the highest timestamp until now,
								// so we put it into latestTime
								latestTime = timeStamp;
							} else {
								// This is a lower timestamp, so we'd better
								// stop to loop
								timeStamp = currentDate;
							}
						}
					}
				} else {
					// Everything was loaded from cloud, go to next step
					timeStamp = currentDate;
				}

				// Publish progress
				secLoadStartInt = secLoadStartInt + 4;
				// Each page adds 4, capped at the start value plus 20. Starting from 61, the bar
				// shows 65, 69, 73, 77 and 81, then stays at 81 however many pages follow.
				publishProgress(Math.min(secLoadStartInt, maxProgress));

				// End loop once timeStamp reaches the current date
				if (timeStamp >= currentDate) {
					// When the loop leaves here, currentDate is still today, so today's date is
					// the one saved.
					break;
				}

			} catch (ClientProtocolException e) {
				// Each exception sends a non-fatal exception hit through the activity's tracker,
				// marks failure and leaves the loop. Reviews already inserted stay, but the stored
				// date does not advance, so the next start requests again from the old date.
				activity.tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(context, null)
										.getDescription(
												Thread.currentThread()
														.getName(), e))
						.setFatal(false).build());
				success = false;
				break;
			} catch (IOException e) {
				activity.tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(context, null)
										.getDescription(
												Thread.currentThread()
														.getName(), e))
						.setFatal(false).build());
				success = false;
				break;
			} catch (JSONException e) {
				activity.tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(context, null)
										.getDescription(
												Thread.currentThread()
														.getName(), e))
						.setFatal(false).build());
				success = false;
				break;
			}
		}
		// Reached on every break path, so the client's connections are released whether paging
		// ended normally or by an exception.
		httpClient.getConnectionManager().shutdown();

		// Put reached date into preferences
		if (success) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(context.getString(R.string.pref_last_update_date_key),
					DateHelper.getFormattedDateFromLong(currentDate));

			editor.commit();
		}

		return success;

	}

	/**
	 * Uses the same paging scheme as loadAppReviews, but for toplists and without timing hits or
	 * progress steps. Two pages in a row that end on the same date stop the loop instead of
	 * skipping a day. The stored date key defaults to 2013-12-03.
	 */
	private boolean loadToplists() {
		boolean success = true;

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.getContext());

		String date = sharedPrefs
				.getString(
						context.getResources().getString(
								R.string.pref_last_update_date_toplists_key),
						"2013-12-03");
		// Takes its own DatabaseManager instance from the context instead of using the activity's
		// field.
		DatabaseManager databaseManager = DatabaseManager
				.getInstance(context);

		long currentDate = DateHelper.getCurrentDateAsLong();
		long timeStamp = DateHelper.getLongfromFormattedDate(date);

		long latestTime = 0;

		// We need this instance to create PHP GET requests
		HttpClient httpClient = new DefaultHttpClient();

		// Loop until the timestamp reaches the current date
		while (true) {
			try {
				HttpGet httpGet = new HttpGet(
						"http://www.appreviews.example/wp-content/neueappsapp/toplists_remote.php?frommodifieddate="
								+ date);

				// Make the actual request
				HttpResponse response = httpClient.execute(httpGet);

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

				// Empty result
				if (myData.length() < 2) {
					// Check if we found higher timestamp, that we put into
					// preferences
					if (latestTime != 0) {
						timeStamp = latestTime;
					}
					// As with reviews, an empty body saves latestTime, or the starting date if no
					// page set it, rather than today.
					currentDate = timeStamp;
					break;
				}

				if (!myData.startsWith("["))
					myData = myData.substring(1);

				JSONArray json = new JSONArray(myData);
				int size = json.length();

				if (size > 0) {
					databaseManager.insertToplists(json);
					JSONObject obj = (JSONObject) json.get(size - 1);
					if (obj != null) {
						// Most recent date is our date
						date = obj.getString("modifieddate");
						timeStamp = DateHelper
								.getLongfromFormattedDate(date);

						// For example, pages ending on 2014-01-05 and then 2014-01-05 again: the
						// first sets latestTime, and the second sets timeStamp to currentDate,
						// which ends the loop and saves today's date.
						if (timeStamp != latestTime) {
							// New timestamp, loop one more time
							latestTime = timeStamp;
						} else {
							// Stop loop
							timeStamp = currentDate;
						}
					}
				} else {
					// Stop loop
					timeStamp = currentDate;
				}

				// End loop once timeStamp reaches the current date
				if (timeStamp >= currentDate) {
					break;
				}
			} catch (ClientProtocolException e) {
				// The handling matches loadAppReviews: a non-fatal exception hit is sent, the
				// method reports failure, and the toplists date key is left unchanged.
				activity.tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(context, null)
										.getDescription(
												Thread.currentThread()
														.getName(), e))
						.setFatal(false).build());
				success = false;
				break;
			} catch (IOException e) {
				activity.tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(context, null)
										.getDescription(
												Thread.currentThread()
														.getName(), e))
						.setFatal(false).build());
				success = false;
				break;
			} catch (JSONException e) {
				activity.tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(context, null)
										.getDescription(
												Thread.currentThread()
														.getName(), e))
						.setFatal(false).build());
				success = false;
				break;
			}
		}
		httpClient.getConnectionManager().shutdown();

		// Put reached date into preferences
		if (success) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(
					context.getString(R.string.pref_last_update_date_toplists_key),
					DateHelper.getFormattedDateFromLong(currentDate));

			editor.commit();
		}
		return success;
	}

	/**
	 * Downloads the App reviews id of the sticky App review
	 * 
	 * @return
	 */
	private boolean loadStickyPost() {
		// Starts false, so an empty body returns false without any exception being reported.
		boolean success = false;

		long stickyReviewId = StickyViewsManager.getInstance(context)
				.getStickyReviewId();

		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(
					"http://www.appreviews.example/wp-content/neueappsapp/get_sticky_post_id.php");
			// Make the actual request
			HttpResponse response = httpClient.execute(httpGet);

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

			// Empty result
			if (myData.length() < 2) {
				// Returning inside the try still runs the finally block, so the connection manager
				// is shut down on this path too.
				return success;
			}

			// Unlike the paged loaders, a body starting with "{" is kept as it is, because this
			// response is parsed as a single object.
			if (!myData.startsWith("[") && !myData.startsWith("{"))
				myData = myData.substring(1);

			// Create JSON object
			JSONObject json = new JSONObject(myData);

			// optLong yields 0 when sticky_id is absent or not numeric. A value of 0, or an id
			// equal to the stored one, leaves StickyViewsManager unchanged.
			long reviewId = json.optLong("sticky_id");
			if (reviewId != 0 && reviewId != stickyReviewId) {
				StickyViewsManager.getInstance(context).setStickyReviewId(
						reviewId);
			}
			success = true;
		} catch (ClientProtocolException e) {
			activity.tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(context, null)
									.getDescription(Thread.currentThread()
											.getName(), e))
					.setFatal(false).build());
			success = false;
		} catch (IOException e) {
			activity.tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(context, null)
									.getDescription(Thread.currentThread()
											.getName(), e))
					.setFatal(false).build());
			success = false;
		} catch (JSONException e) {
			activity.tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(context, null)
									.getDescription(Thread.currentThread()
											.getName(), e))
					.setFatal(false).build());
			success = false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return success;
	}

	/**
	 * Downloads the current offers
	 * 
	 * @return
	 */
	private boolean loadOffers() {
		boolean success = false;
		HttpClient httpClient = new DefaultHttpClient();

		try {
			HttpGet httpGet = new HttpGet(
					"http://www.appreviews.example/wp-content/neueappsapp/get_offers.php");
			// Make the actual request
			HttpResponse response = httpClient.execute(httpGet);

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

			// Empty result
			if (myData.length() < 2) {
				// A body shorter than 2 characters returns false. A body of "[]" passes this
				// check, parses to an empty array and returns true without inserting anything.
				return success;
			}

			if (!myData.startsWith("[") && !myData.startsWith("{"))
				myData = myData.substring(1);

			// Create JSON array
			JSONArray json = new JSONArray(myData);

			if (json.length() > 0) {
				// Insertion is skipped for an empty array, so databaseManager is called only with
				// at least one offer.
				activity.databaseManager.insertOffers(json);
			}
			success = true;
		} catch (ClientProtocolException e) {
			activity.tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(context, null)
									.getDescription(Thread.currentThread()
											.getName(), e))
					.setFatal(false).build());
			success = false;
		} catch (IOException e) {
			activity.tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(context, null)
									.getDescription(Thread.currentThread()
											.getName(), e))
					.setFatal(false).build());
			success = false;
		} catch (JSONException e) {
			activity.tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(context, null)
									.getDescription(Thread.currentThread()
											.getName(), e))
					.setFatal(false).build());
			success = false;
		} finally {
			// This also runs on the early return for an empty body.
			httpClient.getConnectionManager().shutdown();
		}

		return success;
	}
}
