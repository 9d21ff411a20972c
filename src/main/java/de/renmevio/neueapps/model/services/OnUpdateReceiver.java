package de.renmevio.neueapps.model.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.renmevio.neueapps.model.asynctasks.FBGetFriendsAppsTask;
import de.renmevio.neueapps.model.asynctasks.SendInstalledAppsTask;

/**
 * Started by the repeating alarm set when the user connects with Facebook: refreshes the first
 * page of the friends' apps and sends the apps installed since the last report.
 */
public class OnUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new FBGetFriendsAppsTask(null, 0).execute(0);
		new SendInstalledAppsTask().execute();
	}
}
