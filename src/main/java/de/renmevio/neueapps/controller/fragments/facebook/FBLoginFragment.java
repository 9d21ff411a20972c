/*
 * Shows the login layout as a child fragment and passes clicks on its login button to the activity
 * that hosts the parent fragment.
 */
package de.renmevio.neueapps.controller.fragments.facebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.renmevio.neueapps.R;

public class FBLoginFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View fbLoginFragmentRootView = inflater.inflate(
                R.layout.fragment_facebook_fragment_login, container, false);

        // The parent fragment's activity must implement View.OnClickListener, or the cast below
        // throws ClassCastException.
        final RelativeLayout loginBtn = (RelativeLayout) fbLoginFragmentRootView
                .findViewById(R.id.fb_login_button);
        // the hosting activity handles the login click
        loginBtn.setOnClickListener((View.OnClickListener) getParentFragment().getActivity());

        return fbLoginFragmentRootView;
    }
}
