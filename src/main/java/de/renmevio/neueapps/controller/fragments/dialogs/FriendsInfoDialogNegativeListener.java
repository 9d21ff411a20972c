/*
 * Forwards a click on the friends info dialog's negative button to the fragment's listener,
 * passing the fragment itself; the dialog and the button index are ignored.
 */
package de.renmevio.neueapps.controller.fragments.dialogs;

import android.content.DialogInterface;

// ClickListener for the negative button in the FriendsInfoDialogFragment
public final class FriendsInfoDialogNegativeListener implements DialogInterface.OnClickListener {
	
	final FriendsInfoDialogFragment fragment;
	
	public FriendsInfoDialogNegativeListener(FriendsInfoDialogFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.listener.onFriendsInfoDialogNegativeClick(fragment);
		
	}

}
