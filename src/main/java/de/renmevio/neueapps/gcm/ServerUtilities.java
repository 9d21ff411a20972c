package de.renmevio.neueapps.gcm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Tells the app server about the device's push registration and the topics it subscribes to
 * (app of the day, offers and single categories).
 */
public final class ServerUtilities {

	private static final String TOPIC_AOD = "aod";
	private static final String TOPIC_OFFERS = "offers";
	private static final String TOPIC_CATEGORY = "category";

	/**
	 * Registers the id on the server and records the outcome with GCMRegistrar.
	 *
	 * @return whether the server accepted the registration
	 */
	public static boolean register(Context context, String regId) {
		boolean registered = post("/register", regId, null, -1);
		GCMRegistrar.setRegisteredOnServer(context, registered);
		return registered;
	}

	public static void unregister(Context context, String regId) {
		if (post("/unregister", regId, null, -1)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	public static boolean subscribeAod(Context context, String regId) {
		return post("/subscribe", regId, TOPIC_AOD, -1);
	}

	public static boolean unsubscribeAod(Context context, String regId) {
		return post("/unsubscribe", regId, TOPIC_AOD, -1);
	}

	public static boolean subscribeOffers(Context context, String regId) {
		return post("/subscribe", regId, TOPIC_OFFERS, -1);
	}

	public static boolean unsubscribeOffers(Context context, String regId) {
		return post("/unsubscribe", regId, TOPIC_OFFERS, -1);
	}

	public static boolean subscribeCategory(Context context, String regId, int categoryId) {
		return post("/subscribe", regId, TOPIC_CATEGORY, categoryId);
	}

	public static boolean unsubscribeCategory(Context context, String regId, int categoryId) {
		return post("/unsubscribe", regId, TOPIC_CATEGORY, categoryId);
	}

	/**
	 * Posts the registration id, and the topic and category where given, to the server path.
	 *
	 * @return true if the server answered 200
	 */
	private static boolean post(String path, String regId, String topic, int categoryId) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(3);
		parameters.add(new BasicNameValuePair("regId", regId));
		if (topic != null) {
			parameters.add(new BasicNameValuePair("topic", topic));
		}
		if (categoryId != -1) {
			parameters.add(new BasicNameValuePair("categoryId", Integer.toString(categoryId)));
		}
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(CommonGcmHelper.SERVER_URL + path);
			request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			HttpResponse response = client.execute(request);
			return response.getStatusLine().getStatusCode() == 200;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
