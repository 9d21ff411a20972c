package de.renmevio.neueapps.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Settings shared by the push classes, and the status messages they send out.
 */
public final class CommonGcmHelper {

	/**
	 * Base URL of the server that keeps the registrations and subscriptions.
	 */
	static final String SERVER_URL = "http://backend.example";

	/**
	 * Intent used to send a status message to whoever shows it.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "de.renmevio.neueapps.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Sends the message as a broadcast; it is called from the push service's background thread.
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
