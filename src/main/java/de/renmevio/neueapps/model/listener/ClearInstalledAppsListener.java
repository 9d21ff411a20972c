/*
 * Callback after installed apps are cleared; it passes a forceReload flag through.
 */
package de.renmevio.neueapps.model.listener;

public interface ClearInstalledAppsListener {
    public void onInstalledAppsCleared(boolean forceReload);
}
