/*
 * Callbacks for SetNotificationPreferencesDialog's positive and negative clicks; each receives the
 * DialogFragment on which the click happened.
 */
package de.renmevio.neueapps.model.listener;

import android.support.v4.app.DialogFragment;

/**
 * For SetNotificationPreferencesDialog
 */
public interface SetNotificationPreferencesDialogListener {
    public void onSetNotificationPreferencesDialogPositiveClick(DialogFragment dialog);

    public void onSetNotificationPreferencesDialogNegativeClick(DialogFragment dialog);
}
