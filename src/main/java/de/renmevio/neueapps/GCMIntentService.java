/*
 * Receives GCM callbacks and turns them into registration bookkeeping, status messages and
 * notifications. A new registration id is stored through GcmRegistrationManager and then sent to
 * the server. Only a successful server registration leads to the category, app-of-the-day and
 * offers subscriptions; a failure marks the device as not registered on the server. Each incoming
 * message becomes one notification that opens LoadContentActivity with the message's "appId" as
 * the "reviewId" extra, and an id equal to OFFERS_ID selects a fixed offers text instead of the
 * message text. Errors are shown through CommonGcmHelper.displayMessage.
 */
package de.renmevio.neueapps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import de.renmevio.neueapps.controller.activities.LoadContentActivity;
import de.renmevio.neueapps.gcm.CommonGcmHelper;
import de.renmevio.neueapps.gcm.ServerUtilities;
import de.renmevio.neueapps.model.manager.GcmRegistrationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public static final String PREFS_NAME = "GcmRegistrationFile";
	private GcmRegistrationManager registrationManager;
	
	/**
	 * The sender id goes to the superclass, and the registration manager is fetched once per
	 * service instance with the service as context.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		registrationManager = GcmRegistrationManager.getInstance(this);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Storing the id first keeps it even when the server call below fails.
		registrationManager.storeRegId(registrationId);
		
		boolean serverRegistered = ServerUtilities.register(context, registrationId);
		if(!serverRegistered)
			GCMRegistrar.setRegisteredOnServer(context, false);
		else {
			registrationManager.subscribeCategorys();
			registrationManager.subscribeAod();
			registrationManager.subscribeOffers();
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// The server is told only while GCMRegistrar still records the device as registered there,
		// since onRegistered clears that flag after a failed server registration.
		boolean isRegisteredOnServer = GCMRegistrar.isRegisteredOnServer(context);
		if(isRegisteredOnServer) {
			//unregister device from server
			ServerUtilities.unregister(context, registrationId);
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		long reviewId = 0;
		// An appId equal to OFFERS_ID shows the fixed specials text instead of the message text.
		// A missing appId leaves 0, and a non-numeric one makes Long.valueOf throw
		// NumberFormatException.
		if(intent.getStringExtra("appId") != null)
			reviewId = Long.valueOf(intent.getStringExtra("appId"));
		if(reviewId == OFFERS_ID)
			showNotification(context, getString(R.string.gcm_intent_service_open_specials), reviewId);
		else {
			int category = 0;
			if(intent.getStringExtra("category") != null)
				category = Integer.valueOf(intent.getStringExtra("category"));
			String msg;
			try {
				// The notification text is the URL-decoded "Text" extra followed directly by the
				// "appTitle" extra, with no separator; a missing "appTitle" appends the text
				// "null".
				msg = URLDecoder.decode(intent.getStringExtra("Text"), "UTF-8") + intent.getStringExtra("appTitle");
				showNotification(context, msg, reviewId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
		CommonGcmHelper.displayMessage(context, getString(R.string.gcm_onError, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		CommonGcmHelper.displayMessage(context, getString(R.string.gcm_onRecoverableError, errorId));
		// Passes the superclass's decision back unchanged after showing the message.
		return super.onRecoverableError(context, errorId);
	}

	private static void showNotification(Context context, String message, long reviewId) {
		long when = System.currentTimeMillis(); 
		
		String title = context.getString(R.string.app_name);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(MyApplication.getContext(), LoadContentActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("reviewId", reviewId);
		notificationIntent.setAction("de.renmevio.neueapps.controller.activities.LoadContentActivity.Action");
		
		TaskStackBuilder stackBulder = TaskStackBuilder.create(MyApplication.getContext());
		// addParentStack adds the parents declared for LoadContentActivity, so Back from the
		// opened review leads through them.
		stackBulder.addParentStack(LoadContentActivity.class);
	    stackBulder.addNextIntent(notificationIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
		// extras, so the notification opens the latest reviewId.
		PendingIntent intent =  stackBulder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Notification notification = builder.setSmallIcon(R.drawable.ic_noti)
				.setTicker(message)
				.setWhen(when)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(message).build();
				
		// The fixed id 0 makes each new message replace the previous notification rather than add
		// another.
		notificationManager.notify(0, notification); 
	}
	public static final int OFFERS_ID = 93015;
}
