/*
 * Hands a click on the rate dialog's neutral button to the fragment's listener, passing only the
 * fragment, so the fragment's listener decides what the neutral choice does.
 */
package de.renmevio.neueapps.controller.fragments.dialogs;

import android.content.DialogInterface;

/**
 * ClickListener for the neutral button in the RateAppDialogFragment.
 */
public final class RateAppDialogNeutralListener implements DialogInterface.OnClickListener {
	
	final RateAppDialogFragment fragment;
	
	public RateAppDialogNeutralListener(RateAppDialogFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// fragment.listener must be non-null when the click arrives; the dialog and button index
		// are dropped.
		fragment.listener.onDialogNeutralClick(fragment);
		
	}

}
