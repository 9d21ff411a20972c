/*
 * Callback that hands over a received list of FBFriendsApp objects.
 */
package de.renmevio.neueapps.model.listener;

import de.renmevio.neueapps.model.objects.FBFriendsApp;

import java.util.List;

public interface FBFriendsAppsReceivedListener {
    public void onFBFriendsAppsReceived(List<FBFriendsApp> apps);
}
