/*
 * Forwards a click on the notification preferences dialog's positive button to the fragment's
 * listener, passing the fragment itself; neither the dialog nor the button index is used.
 */
package de.renmevio.neueapps.controller.fragments.dialogs;

import android.content.DialogInterface;

// ClickListener for the positive button in the SetNotificationPreferencesDialogFragment
public final class NotificationPreferencesPositiveListener implements DialogInterface.OnClickListener {
	
	final SetNotificationPreferencesDialogFragment fragment;
	
	public NotificationPreferencesPositiveListener(SetNotificationPreferencesDialogFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.listener.onSetNotificationPreferencesDialogPositiveClick(fragment);
		
	}

}
