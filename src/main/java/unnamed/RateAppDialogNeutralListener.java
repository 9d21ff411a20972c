package unnamed;

import android.content.DialogInterface;

import de.renmevio.neueapps.controller.fragments.dialogs.RateAppDialogFragment;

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
		fragment.listener.onDialogNeutralClick(fragment);
		
	}

}
