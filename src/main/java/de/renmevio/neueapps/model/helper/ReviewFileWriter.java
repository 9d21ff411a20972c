/*
 * Downloads review data as JSON in pages and writes each page to a numbered text file in the
 * public Downloads directory. printReviewFiles starts LoadData on a background thread, and
 * LoadData calls fetchReviews only when ConnectionDetector reports a fast connection. fetchReviews
 * requests the entries modified from requestDate onward, then uses the "publisheddate" of the last
 * entry as the next requestDate. It repeats until that date reaches today, stops moving forward,
 * or a response is empty. Protocol, I/O and JSON errors are sent to Google Analytics as non-fatal
 * exceptions.
 */
package de.renmevio.neueapps.model.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewFileWriter {

	private static ReviewFileWriter instance;
	/**
	 * Static, and set by the constructor, so it is filled before any instance method such as
	 * printReviewFiles can run.
	 */
	static Context context;

	private ReviewFileWriter() {
		context = MyApplication.getContext();
	}

	public static ReviewFileWriter getInstance() {
		if (instance == null) {
			instance = new ReviewFileWriter();
		}
		return instance;
	}

	public void printReviewFiles() {
		LoadData mLoadData = new LoadData();
		mLoadData.execute();
	}

	public class LoadData extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// True means only that fetchReviews was called; its own return value is not checked.
			Boolean result = false;
			if (ConnectionDetector.isConnectingToInternet(context)) {
				fetchReviews();
				result = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean succesful) {
			super.onPostExecute(succesful);
		}
	}

	private static boolean fetchReviews() {
		String requestDate = "2010-01-01";
		final long currentDate = DateHelper.getCurrentDateAsLong();
		// Paging starts at the same fixed date as requestDate. previousLastEntry starts at 0, so
		// the date from the first page always counts as progress.
		long lastRequest = DateHelper.getLongfromFormattedDate("2010-01-01");
		long previousLastEntry = 0;


		HttpClient client = new DefaultHttpClient();
		try {
			int index = 1;
			// request further parts until the last published date reaches today
			do {
				String urlString = "http://www.reviews.example/wp-content/neueappsapp/neueapps_remote_with_gp_info_test.php?frommodifieddate="
						+ requestDate;
				HttpResponse response = client.execute(new HttpGet(urlString));
				StringBuilder builder = new StringBuilder();
				InputStreamReader inputStream = new InputStreamReader(response
						.getEntity().getContent(), "UTF8");
				BufferedReader buffReader = new BufferedReader(inputStream);
				String line = "";
				while ((line = buffReader.readLine()) != null) {
					builder.append(line);
				}
				inputStream.close();
				buffReader.close();
				final String mJson = builder.toString();

				// A response shorter than two characters ends the download with true.
				if (mJson.length() >= 2) {
					String json;
					// If the body does not start with "[", its first character is dropped before
					// the rest is written and parsed.
					if (mJson.startsWith("[")) {
						json = mJson;
					} else {
						json = mJson.substring(1);
					}
					
					try {
							File path = Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
						    // Pages go to appreviews1.txt, appreviews2.txt and so on; an existing
						    // file of the same name is deleted first, so each run replaces the
						    // files of the last one.
						    File file = new File(path, "appreviews"+index+".txt");

						    if (file.exists()) file.delete();
						    file.createNewFile();
						    
						    //Write the string to the file
						    BufferedWriter buf = new BufferedWriter(new FileWriter(file, true)); 
						    try {
						    	buf.append(json); 
						    } finally {
						    	buf.close();
						    }
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					index++;
					
					// Parsing happens after the write, so a malformed page is still saved to disk
					// before the JSONException ends the download.
					final JSONArray array = new JSONArray(json);
					final int arrayLength = array.length();
					if (arrayLength > 0) {
						JSONObject jsonObject = (JSONObject) array
								.get(arrayLength - 1);
						if (jsonObject != null) {
							requestDate = jsonObject.getString("publisheddate");
							lastRequest = DateHelper.getLongfromFormattedDate(requestDate);
							// If the last date equals or falls before that of the previous page, a
							// new request from that date would return the same data. lastRequest
							// is then set to today, which ends the loop.
							if (lastRequest != previousLastEntry && previousLastEntry <= lastRequest)
							{
								previousLastEntry = lastRequest;
							}
							else
							{
								lastRequest = currentDate;
							}
						}
					} else {
						// An empty array also ends the loop by setting lastRequest to today.
						lastRequest = currentDate;
					}					
				} else {
					return true;
				}

			} while (lastRequest < currentDate);
			return true;
		} catch (ClientProtocolException e) {
			GoogleAnalytics
					.getInstance(MyApplication.getContext())
					.newTracker(R.xml.analytics_config)
					.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											MyApplication.getContext(), null) // Context
											.getDescription(Thread
													.currentThread().getName(),
													e)).setFatal(false).build());
			return false;
		} catch (IOException e) {
			GoogleAnalytics
					.getInstance(MyApplication.getContext())
					.newTracker(R.xml.analytics_config)
					.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											MyApplication.getContext(), null) // Context
											.getDescription(Thread
													.currentThread().getName(),
													e)).setFatal(false).build());
			return false;
		} catch (JSONException e) {
			GoogleAnalytics
					.getInstance(MyApplication.getContext())
					.newTracker(R.xml.analytics_config)
					.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											MyApplication.getContext(), null) // Context
											.getDescription(Thread
													.currentThread().getName(),
													e)).setFatal(false).build());
			return false;
		} finally {
			// Runs on every outcome, including the early return for a short response.
			client.getConnectionManager().shutdown();
		}
	}
}
