/*
 * Callbacks for AppAdviceDialog's positive and negative clicks; only the positive one also passes
 * a review id.
 */
package de.renmevio.neueapps.model.listener;

import android.support.v4.app.DialogFragment;

/**
 * For AppAdviceDialog
 */
public interface AppAdviceDialogListener {
    public void onAppAdviceDialogPositiveClick(DialogFragment dialog, long reviewId);

    public void onAppAdviceDialogNegativeClick(DialogFragment dialog);
}
