/*
 * Hosts either a login screen or the friends-apps list as a child fragment, chosen by the
 * friends-overview preference. Creating the view builds both children and shows one of them.
 * showNewOverview forwards a reload to the list child only while the preference is on.
 */
package de.renmevio.neueapps.controller.fragments.facebook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;

public class FacebookFragment extends Fragment {

    /**
     * Indexes into fragments; FRAGMENT_COUNT sizes the array.
     */
    public static final int LOGIN = 0;
    public static final int FRIENDS_APPS = 1;

    public static final int FRAGMENT_COUNT = 2;
    private Fragment[] fragments = new Fragment[FRAGMENT_COUNT];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View facebookFragmentRootView = inflater.inflate(
                R.layout.fragment_facebook_fragment, container, false);

        fragments[LOGIN] = new FBLoginFragment();
        fragments[FRIENDS_APPS] = new FBFriendsAppsFragment();

        showFragment();

        return facebookFragmentRootView;
    }

    /**
     * Shows the login or the friends apps fragment depending on the settings
     */
    public void showFragment() {

        // Both children are recreated on every call, so fragments always holds the instances most
        // recently offered to the container.
        fragments[LOGIN] = new FBLoginFragment();
        fragments[FRIENDS_APPS] = new FBFriendsAppsFragment();

        int fragmentIndex = LOGIN;

        // here we decide which overview to use
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.getContext());
        // Defaults to false, so the login child is shown until the preference is set.
        boolean useFacebook = settings.getBoolean(MyApplication.getContext()
                .getString(R.string.prefs_key_facebook_overview), false);

        if (useFacebook) {
            // Otherwise the login fragment is shown.
            fragmentIndex = FRIENDS_APPS;
        }

        // clear the backstack
        FragmentManager fm = getChildFragmentManager();
        int backStackSize = fm.getBackStackEntryCount();

        // popBackStack only queues a pop; the queued pops and the replace below run when
        // executePendingTransactions is called.
        for (int i = 0; i < backStackSize; i++) {
            fm.popBackStack();
        }

        // Replace the fragment
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_facebook_friends_fragment_login_container,
                fragments[fragmentIndex]);
        transaction.commit();

        // Runs the queued work at once, so the new child is in place when this method returns.
        fm.executePendingTransactions();
    }

    public void showNewOverview() {

        // here we decide which overview to use
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.getContext());
        boolean useFacebook = settings.getBoolean(MyApplication.getContext()
                .getString(R.string.prefs_key_facebook_overview), false);

        if (useFacebook) {
            // The cast holds because showFragment always stores an FBFriendsAppsFragment at this
            // index; before onCreateView has run, the entry is still null.
            FBFriendsAppsFragment fragment = (FBFriendsAppsFragment) fragments[FRIENDS_APPS];
            fragment.showNewOverview();
        }
    }
}
