/*
 * Builds an alert dialog with a now button and a no button, creating each click handler with this
 * fragment. onAttach runs before onCreateDialog in the fragment lifecycle. It casts the host
 * activity to SetNotificationPreferencesDialogListener and stores it in the public listener field,
 * where code holding the fragment can reach it.
 */
package de.renmevio.neueapps.controller.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.listener.SetNotificationPreferencesDialogListener;

/**
 * Dialog that offers to set the push notification preferences now. The host activity must
 * implement SetNotificationPreferencesDialogListener.
 */
public class SetNotificationPreferencesDialogFragment extends DialogFragment {

	/**
	 * Null until onAttach has run, then the host activity.
	 */
	public SetNotificationPreferencesDialogListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.set_notification_dialog_title)
				.setMessage(R.string.set_notification_dialog)
				.setPositiveButton(R.string.set_notification_dialog_now, new NotificationPreferencesPositiveListener(this))
				.setNegativeButton(R.string.set_notification_dialog_no, new NotificationPreferencesNegativeListener(this));
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails at attach time with a
			// ClassCastException that names the activity, so a wrong host shows up as soon as the
			// fragment is attached.
			listener = (SetNotificationPreferencesDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SetNotificationPreferencesDialogListener");
		}
	}
}
