/*
 * Downloads app reviews modified since a date kept in shared preferences, inserts each page into
 * the local database and tells the listener whether the run succeeded. fetchAppReviews loops over
 * GET requests, each starting from the modification date of the last review of the previous page.
 * The loop ends when the server sends a body shorter than two characters or when the next start
 * date reaches today. Only after the loop exits normally is the reached date written back to
 * preferences as the next starting point. Connectivity loss and caught exceptions both yield
 * false.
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
import de.renmevio.neueapps.model.helper.DateHelper;
import de.renmevio.neueapps.model.listener.AppReviewsLoadedListener;
import de.renmevio.neueapps.model.manager.DatabaseManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

public class LoadAppReviewsTask extends AsyncTask<Void, Void, Boolean> {

	private Context context = MyApplication.getContext();
	DatabaseManager databaseManager = DatabaseManager.getInstance(context);
	private AppReviewsLoadedListener listener;

	public LoadAppReviewsTask(AppReviewsLoadedListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// An offline device and a failed fetch both give false, so the listener cannot tell them
		// apart.
		if (ConnectionDetector.isConnectingToInternet(context)) {
			if (fetchAppReviews()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Runs on the UI thread; a null listener simply receives nothing.
		if (listener != null) {
			listener.onAppReviewsLoaded(result);
		}
	}

	private boolean fetchAppReviews() {
		boolean insertedAppReviewsSuccessfully = false;

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Falls back to a fixed start date when no run has stored one yet. This string is both
		// sent to the server and parsed into dateToStartLoadFrom.
		String lastModifiedDate = sharedPreferences.getString(context
				.getResources().getString(R.string.pref_last_modified),
				"2015-05-04");
		// Starts as today and serves as the loop's upper bound. It is overwritten when the server
		// runs out of data, and its final value is what gets stored.
		long currentDate = DateHelper.getCurrentDateAsLong();
		long dateToStartLoadFrom = DateHelper
				.getLongfromFormattedDate(lastModifiedDate);
		// Zero means no page has been processed yet; after that it holds the modification date of
		// the last review on the previous page.
		long lastReviewsModifiedDate = 0;

		HttpClient client = new DefaultHttpClient();
		try {
			// Load the reviews page by page, each request starting at the
			// modification date of the last review received before
			while (true) {
				HttpGet request = new HttpGet(
						"http://www.appnews.example/wp-content/neueappsapp/neueapps_remote_with_gp_info.php?frommodifieddate="
								+ lastModifiedDate);

				HttpResponse httpResponse = client.execute(request);

				StringBuilder builder = new StringBuilder();

				InputStreamReader reader = new InputStreamReader(httpResponse
						.getEntity().getContent(), "UTF8");

				BufferedReader bufReader = new BufferedReader(reader);

				for (String line = null; (line = bufReader.readLine()) != null;) {
					builder.append(line);
				}
				reader.close();
				bufReader.close();
				String content = builder.toString();

				// A body shorter than two characters, such as an empty one, means there is no more
				// data. The date reached so far, or the start date if no page arrived, becomes the
				// value saved to preferences.
				if (content.length() < 2) {
					if (lastReviewsModifiedDate != 0) {
						currentDate = lastReviewsModifiedDate;
					} else {
						currentDate = dateToStartLoadFrom;
					}
					break;
				} else {
					if (!content.startsWith("[")) {
						content = content.substring(1);
					}
					JSONArray appReviews = new JSONArray(content);

					int length = appReviews.length();

					if (length > 0) {
						databaseManager.insertAppReviews(appReviews);
						// Turns the count into the last index, so a page of 50 reviews reads
						// element 49.
						length--;
						JSONObject lastApp = (JSONObject) appReviews
								.get(length);
						if (lastApp != null) {
							lastModifiedDate = lastApp
									.getString("modifieddate");
							dateToStartLoadFrom = DateHelper
									.getLongfromFormattedDate(lastModifiedDate);
							// If two pages both end on day D, the next request would ask for D
							// again indefinitely. The next request therefore starts at D plus one
							// day, which also becomes the recorded last date.
							if (dateToStartLoadFrom == lastReviewsModifiedDate) {
								// Same date as the page before: go on with the next day
								GregorianCalendar gregorianCalendar = DateHelper
										.getGregorianCalendarFromLong(dateToStartLoadFrom);
								gregorianCalendar.add(Calendar.DAY_OF_MONTH, 1);
								lastReviewsModifiedDate = DateHelper
										.getLongFromGregorianCalender(gregorianCalendar);
								lastModifiedDate = DateHelper
										.getFormattedDateFromLong(lastReviewsModifiedDate);
								dateToStartLoadFrom = lastReviewsModifiedDate;
							} else if (lastReviewsModifiedDate <= dateToStartLoadFrom) {
								lastReviewsModifiedDate = dateToStartLoadFrom;
							} else {
								// A page ending earlier than the previous one ends the loop by
								// pushing the start date to today.
								dateToStartLoadFrom = currentDate;
							}
						}
					} else {
						// An empty array such as "[]", which is two characters long, ends the loop
						// the same way, and today's date is saved.
						dateToStartLoadFrom = currentDate;
					}
					// Stops once the next start date has reached today. In that case currentDate
					// still holds today, and that is the value saved.
					if (dateToStartLoadFrom >= currentDate) {
						break;
					}
				}
			}
			
			// Reached only when the loop exits without an exception, so any failure leaves the
			// stored start date unchanged and the next run repeats from it.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(
					context.getString(R.string.pref_last_modified),
					DateHelper.getFormattedDateFromLong(currentDate));
			// Commit the changes.
			editor.commit();
			
			insertedAppReviewsSuccessfully = true;
		} catch (ClientProtocolException e) {
			// Protocol, I/O and JSON failures are each reported as non-fatal Analytics hits, and
			// the method then returns false.
			final GoogleAnalytics ga = GoogleAnalytics.getInstance(context);

			final Tracker me = ga.newTracker(R.xml.tracker_config);

			me.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(context, null) // Context
																		// and
																		// optional
																		// collection
																		// of
																		// package
																		// names
																		// to
																		// be
																		// used
																		// to
																		// find
																		// real
																		// classes.
									.getDescription(Thread.currentThread()
											.getName(), e)) // The name of the
															// thread on
															// which the
															// exception
					// occurred.
					.setFatal(false) // Indicates whether the exception was
										// fatal or not.
					.build());
		} catch (IOException e) {
			final GoogleAnalytics ga = GoogleAnalytics.getInstance(context);

			final Tracker me = ga.newTracker(R.xml.tracker_config);

			me.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(context, null) // Context
																		// and
																		// optional
																		// collection
																		// of
																		// package
																		// names
																		// to
																		// be
																		// used
																		// to
																		// find
																		// real
																		// classes.
									.getDescription(Thread.currentThread()
											.getName(), e)) // The name of the
															// thread on
															// which the
															// exception
					// occurred.
					.setFatal(false) // Indicates whether the exception was
										// fatal or not.
					.build());
		} catch (JSONException e) {
			final GoogleAnalytics ga = GoogleAnalytics.getInstance(context);

			final Tracker me = ga.newTracker(R.xml.tracker_config);

			me.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(context, null) // Context
																		// and
																		// optional
																		// collection
																		// of
																		// package
																		// names
																		// to
																		// be
																		// used
																		// to
																		// find
																		// real
																		// classes.
									.getDescription(Thread.currentThread()
											.getName(), e)) // The name of the
															// thread on
															// which the
															// exception
					// occurred.
					.setFatal(false) // Indicates whether the exception was
										// fatal or not.
					.build());
		} finally {
			// Shuts the connections down whether the loop finished or was cut off by an exception.
			client.getConnectionManager().shutdown();
		}
		return insertedAppReviewsSuccessfully;
	}
}
