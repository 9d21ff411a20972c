/*
 * Builds an alert dialog with positive, neutral and negative buttons (now, later and never),
 * creating each click handler with this fragment. onAttach runs before onCreateDialog in the
 * fragment lifecycle. It casts the host activity to RateAppDialogListener and stores it in the
 * public listener field that the handlers can reach through the fragment.
 */
package de.renmevio.neueapps.controller.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.listener.RateAppDialogListener;

/**
 * Dialog that asks the user to rate the app now, later or never. The host activity must
 * implement RateAppDialogListener.
 */
public class RateAppDialogFragment extends DialogFragment {

	/**
	 * Null until onAttach has run, then the host activity.
	 */
	public RateAppDialogListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.rate_app_dialog_title)
				.setMessage(R.string.rate_app_dialog)
				.setPositiveButton(R.string.rate_app_dialog_now, new RateAppDialogPositiveListener(this))
				.setNeutralButton(R.string.rate_app_dialog_later, new RateAppDialogNeutralListener(this))
				.setNegativeButton(R.string.rate_app_dialog_no, new RateAppDialogNegativeListener(this));
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that lacks the interface fails at attach time with a ClassCastException
			// naming the activity, before any button can be pressed.
			listener = (RateAppDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement RateAppDialogListener");
		}
	}
}
