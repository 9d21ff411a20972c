/*
 * Builds an alert dialog with a title, a message and two buttons, and creates each button's click
 * handler with this fragment. onAttach runs before onCreateDialog in the fragment lifecycle. It
 * casts the host activity to FriendsInfoDialogListener and stores it in the public listener field,
 * where code holding the fragment can reach it.
 */
package de.renmevio.neueapps.controller.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.listener.FriendsInfoDialogListener;

/**
 * Dialog that tells about the friends' apps, with a button that opens them and one that closes
 * the dialog. The host activity must implement FriendsInfoDialogListener.
 */
public class FriendsInfoDialogFragment extends DialogFragment {

	/**
	 * Null until onAttach has run, then the host activity.
	 */
	public FriendsInfoDialogListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.friends_info_dialog_title)
				.setMessage(R.string.friends_info_dialog_message)
				.setPositiveButton(R.string.friends_info_dialog_yes, new FriendsInfoDialogPositiveListener(this))
				.setNegativeButton(R.string.friends_info_dialog_no, new FriendsInfoDialogNegativeListener(this));
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails at attach time with a
			// ClassCastException naming the activity, so the dialog is never shown with a null
			// listener.
			listener = (FriendsInfoDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FriendsInfoDialogListener");
		}
	}
}
