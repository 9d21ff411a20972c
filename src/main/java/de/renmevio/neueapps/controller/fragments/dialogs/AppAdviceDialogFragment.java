package de.renmevio.neueapps.controller.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.helper.BitmapLoader;
import de.renmevio.neueapps.model.listener.AppAdviceDialogListener;
import de.renmevio.neueapps.model.manager.StickyViewsManager;
import de.renmevio.neueapps.model.objects.AppReview;

/**
 * Dialog that suggests the single app returned by StickyViewsManager, with a download button and a
 * "not now" button. The host activity must implement AppAdviceDialogListener.
 */
public class AppAdviceDialogFragment extends DialogFragment {

    public AppAdviceDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		StickyViewsManager mStickyViewsManager = StickyViewsManager.getInstance(MyApplication.getContext());

		final AppReview advice = mStickyViewsManager.getAdviceAppReview();

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.app_advice_dialog, null);

		builder.setView(view);

		// Without advice the fragment dismisses itself, but a dialog is still built and returned
		// with only the inflated layout, and no title or buttons.
		if (advice == null) {
			dismiss();
		} else {
			ImageView icon = (ImageView) view.findViewById(R.id.advice_icon);

			TextView intro = (TextView) view.findViewById(R.id.advice_intro);
			// Text is set only when both the view and the value exist, so a missing value leaves
			// the layout's own text in place.
			if (intro != null && advice.getIntro() != null) {
				intro.setText(advice.getIntro());
			}

			TextView title = (TextView) view.findViewById(R.id.advice_title);
			if (title != null && advice.getTitle() != null) {
				title.setText(advice.getTitle());
			}

			BitmapLoader.getInstance(MyApplication.getContext()).loadAppAdviceBitmap(icon,
					advice);

			builder.setTitle(getResources().getString(R.string.advice_dialog_title)).setPositiveButton(
					R.string.advice_dialog_download_btn, new AppAdviceDialogPositiveListener(this, advice))
					.setNegativeButton(R.string.advice_dialog_not_now_btn,
							new AppAdviceDialogNegativeListener(this));
		}

		// Create the AlertDialog object and return it
		return builder.create();
	}

	// Override the Fragment.onAttach() method to instantiate the
	// AppAdviceDialogListener
	@Override
	public void onAttach(Activity activity) {
		// A host that lacks the interface fails here with a ClassCastException naming the
		// activity, not later on a button click.
		super.onAttach(activity);
		// Verify that the host activity implements the callback
		// interface
		try {
			// Instantiate the AppAdviceDialogListener so we can send
			// events to the host
			listener = (AppAdviceDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement AppAdviceDialogListener");
		}
	}
}
