/*
 * Hands a click on the rate dialog's negative button to the fragment's listener, passing only the
 * fragment, so the fragment's listener decides what declining does.
 */
package de.renmevio.neueapps.controller.fragments.dialogs;

import android.content.DialogInterface;

/**
 * ClickListener for the negative button in the RateAppDialogFragment.
 */
public final class RateAppDialogNegativeListener implements DialogInterface.OnClickListener {
	
	final RateAppDialogFragment fragment;
	
	public RateAppDialogNegativeListener(RateAppDialogFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// fragment.listener must be non-null when the click arrives; the dialog and button index
		// are dropped.
		fragment.listener.onDialogNegativeClick(fragment);
		
	}

}
