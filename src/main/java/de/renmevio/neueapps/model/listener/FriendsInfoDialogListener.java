/*
 * Callbacks for FriendsInfoDialog's positive and negative clicks, each getting back the
 * DialogFragment that fired it.
 */
package de.renmevio.neueapps.model.listener;

import android.support.v4.app.DialogFragment;

/**
 * For FriendsInfoDialog
 */
public interface FriendsInfoDialogListener {
    public void onFriendsInfoDialogPositiveClick(DialogFragment dialog);

    public void onFriendsInfoDialogNegativeClick(DialogFragment dialog);
}
