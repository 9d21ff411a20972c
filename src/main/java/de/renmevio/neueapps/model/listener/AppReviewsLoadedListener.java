/*
 * Callback once app reviews load, with a flag saying whether all reviews are loaded.
 */
package de.renmevio.neueapps.model.listener;

public interface AppReviewsLoadedListener {
    public void onAppReviewsLoaded(Boolean allReviewsLoaded);
}
