/*
 * Stand-in for the GCM client library's receiver (com.google.android.gcm), which no registry
 * serves: hands each push-service intent on to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context, context.getPackageName() + ".GCMIntentService"));
        context.startService(service);
    }
}
