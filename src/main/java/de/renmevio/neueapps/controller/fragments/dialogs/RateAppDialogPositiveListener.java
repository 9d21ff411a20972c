/*
 * Hands a click on the rate dialog's positive button to the fragment's listener, passing only the
 * fragment, so the fragment's listener decides what accepting does.
 */
package de.renmevio.neueapps.controller.fragments.dialogs;

import android.content.DialogInterface;

/**
 * ClickListener for the positive button in the RateAppDialogFragment.
 */
public final class RateAppDialogPositiveListener implements DialogInterface.OnClickListener {
	
	final RateAppDialogFragment fragment;
	
	public RateAppDialogPositiveListener(RateAppDialogFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// fragment.listener must be non-null when the click arrives; the dialog and button index
		// are dropped.
		fragment.listener.onDialogPositiveClick(fragment);
		
	}

}
