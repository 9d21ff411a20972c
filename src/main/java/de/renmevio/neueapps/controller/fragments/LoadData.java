package de.renmevio.neueapps.controller.fragments;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.helper.ConnectionDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This is an AsyncTask which loads the app offers from the server and stores
 * them in the database.
 * 
 */
public class LoadData extends AsyncTask<Void, Void, Boolean> {
	
	/** The application context. */
	private Context context;
	/** A callback to inform the fragment that loading data is finished. */
	final OffersFragment fragment;
	
	/**
	 * Public constructor.
	 * 
	 * @param caller the fragment which is informed when loading is finished
	 */
	public LoadData(OffersFragment caller) {
		// Store reference to the calling fragment
		this.fragment = caller;
		
		// Initialize application context
		context = MyApplication.getContext();
	}
	
	/**
	 * Runs on a background thread. Returns false when offline or when fetchOffers failed; the
	 * fragment then keeps its current list.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		if (ConnectionDetector.isConnectingToInternet(context)) {
			// Load offers from Internet
			if (fetchOffers()) {
				// Loading offers finished
				return true;
			}
			else {
				// Loading offers interrupted
				return false;
			}
		}
		else {
			// No Internet connection
			return false;
		}
	}

	/**
	 * Returns false only if a protocol, I/O or JSON exception was caught. An empty array still
	 * counts as success.
	 */
	private boolean fetchOffers() {
		boolean success = true;
		
		HttpClient client = new DefaultHttpClient();
		String getURL = "https://api.example/offers/get_offers.php";
		HttpGet get = new HttpGet(getURL);
		HttpResponse responseGet;
		try {
			responseGet = client.execute(get);
			
			// Read data from server
			StringBuilder builder = new StringBuilder();
			InputStreamReader isr;
			isr = new InputStreamReader(responseGet.getEntity().getContent(), "UTF8");
			BufferedReader reader = new BufferedReader(isr);
			String line = null;
			// readLine drops line breaks, so the body is joined into a single line before parsing.
			while ((line = reader.readLine()) != null){
				builder.append(line);
			}
			isr.close();
			reader.close();
			
			// Save data as String
			String result = builder.toString();
			
			// If the result is not a JSONArray, drop its first character
			if (!result.isEmpty() && result.startsWith("[") == false && result.startsWith("{") == false)
				result = result.substring(1);
			
			// Create a JSONArray
			JSONArray jAppOffers = new JSONArray(result);
			
			// Insert app offers into database
			if (jAppOffers.length() > 0) {
				// Reached only if the body parsed as a JSON array after at most one leading
				// character was dropped, e.g. "x[{...}]" becomes "[{...}]". An empty body, or one
				// starting with "{", throws JSONException instead. An empty array leaves the
				// database unchanged.
				fragment.mDbManager.insertOffers(jAppOffers);
			}
		} catch (ClientProtocolException e) {
			// Send error to Analytics
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
	    	// ClientProtocolException extends IOException, so it must be caught first or this will
	    	// not compile. Each failure is sent as a non-fatal exception and makes the method
	    	// return false.
	    	Tracker tracker = analytics.newTracker(R.xml.global_tracker);
	    	tracker.send(new HitBuilders.ExceptionBuilder()
	        .setDescription(
	                new StandardExceptionParser(context, null)
	                .getDescription(Thread.currentThread().getName(), e))
	        .setFatal(false)
	        .build());
			success = false;
		} catch (IOException e) {
			// Send error to Analytics
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
	    	Tracker tracker = analytics.newTracker(R.xml.global_tracker);
	    	tracker.send(new HitBuilders.ExceptionBuilder()
	        .setDescription(
	                new StandardExceptionParser(context, null)
	                .getDescription(Thread.currentThread().getName(), e))
	        .setFatal(false)
	        .build());
			success = false;
		} catch (JSONException e) {
			// Send error to Analytics
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
	    	Tracker tracker = analytics.newTracker(R.xml.global_tracker);
	    	tracker.send(new HitBuilders.ExceptionBuilder()
	        .setDescription(
	                new StandardExceptionParser(context, null)
	                .getDescription(Thread.currentThread().getName(), e))
	        .setFatal(false)
	        .build());
			success = false;
		} finally {
			// Also closes the response stream if reading it failed
			client.getConnectionManager().shutdown();
		}
		
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		
		// Runs on the main thread. The refresh indicator is stopped whether or not loading
		// succeeded.
		fragment.pullToRefreshAttacher.setRefreshComplete();
		
		// doInBackground never returns null, so unboxing here cannot throw.
		if (success == true) {
			// Show new offers
			fragment.showNewOverview();
		}
	}
}
