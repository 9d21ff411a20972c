/*
 * Callbacks for the rate-app dialog's three outcomes (positive, negative and neutral clicks), each
 * receiving the firing DialogFragment.
 */
package de.renmevio.neueapps.model.listener;

import android.support.v4.app.DialogFragment;

/**
 * For RateAppDialog
 */
public interface RateAppDialogListener {
    public void onDialogPositiveClick(DialogFragment dialog);

    public void onDialogNegativeClick(DialogFragment dialog);

    public void onDialogNeutralClick(DialogFragment dialog);
}
