/*
 * Forwards a click on the dialog's positive button to the fragment's listener, together with the
 * fragment and the id of the review given at construction; the dialog and the button index are not
 * used.
 */
package de.renmevio.neueapps.controller.fragments.dialogs;

import android.content.DialogInterface;

import de.renmevio.neueapps.model.objects.AppReview;

// ClickListener for the positive button in the AppAdviceDialogFragment
public final class AppAdviceDialogPositiveListener implements DialogInterface.OnClickListener {
	
	final AppAdviceDialogFragment fragment;
	
	private final AppReview review;
	
	public AppAdviceDialogPositiveListener(AppAdviceDialogFragment fragment, AppReview review){
		this.fragment = fragment;
		this.review = review;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.listener.onAppAdviceDialogPositiveClick(fragment, review.getId());
		
	}

}
