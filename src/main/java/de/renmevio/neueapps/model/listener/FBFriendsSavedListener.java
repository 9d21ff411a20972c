/*
 * Callback after friends are saved; the count arrives as a String.
 */
package de.renmevio.neueapps.model.listener;

public interface FBFriendsSavedListener {
    public void onFBFriendsSaved(String fbFriendsCount);
}
