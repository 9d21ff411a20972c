/*
 * Decides when a header view and a sticky app review should be shown, keeping its state in default
 * SharedPreferences so it survives restarts. Three header views are built once, each given a
 * preference boolean that defaults to true. getCurrentHeaderView uses a persisted counter to
 * return the first active view on every fourth call. Separately, the class stores the id of a
 * sticky review and an informed flag, which together decide whether that review still counts as
 * sticky.
 */
package de.renmevio.neueapps.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.HeaderView;

public class StickyViewsManager {
    private static StickyViewsManager instance = null;

    /**
     * Order matters: getCurrentHeaderView returns the first active entry, so index 0 wins over 1
     * and 2.
     */
    private HeaderView[] headerViews = new HeaderView[3];
    // objects needed to show the sticky views
    private Context context;
    /**
     * Holds -1 when no sticky review id has been stored.
     */
    private long stickyReviewId;
    // counter to show the permanent views
    private int count;

    SharedPreferences preferences = null;

    private StickyViewsManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        headerViews[0] = new HeaderView(R.string.open_google_play,
                preferences.getBoolean(this.context.getString(R.string.open_play_store_key), true), R.layout.play_store_button,
                false, R.string.open_play_store_key);
        headerViews[1] = new HeaderView(R.string.twitter_button_text,
                preferences.getBoolean(this.context.getString(R.string.open_twitter_key), true), R.layout.social_media_button, false,
                R.string.open_twitter_key);
        headerViews[2] = new HeaderView(R.string.facebook_button_text,
                preferences.getBoolean(this.context.getString(R.string.facebook_button_text), true), R.layout.social_media_button, false,
                R.string.facebook_button_text);

        // needed to show sticky app advice
        stickyReviewId = preferences.getLong(this.context.getString(R.string.sticky_appid_pref_key), -1);
        count = preferences.getInt(MyApplication.getContext().getString(R.string.counter_key), 0);
    }

    /**
     * The context passed on the first call is kept for the life of the instance; later arguments
     * are ignored.
     */
    public static StickyViewsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StickyViewsManager(context);
        }
        return instance;
    }

    public HeaderView getCurrentHeaderView() {
        // The counter is reloaded from preferences on each call, so the stored value, not the
        // field, decides the outcome.
        count = preferences.getInt(MyApplication.getContext().getString(R.string.counter_key), 0);

        // Example starting from 0: three calls raise the counter to 1, 2 and 3 and return null;
        // the fourth returns the first active view and resets the counter to 0. With no active
        // view the counter becomes -10000, so 10003 null-returning calls pass before the next
        // check.
        if (count >= 3) {
            HeaderView current = null;
            for (int i = 0; i < headerViews.length; i++) {
                if (headerViews[i].isActive()) {
                    current = headerViews[i];
                    break;
                }
            }
            if (current == null) {
                // no active header view: move the counter far below the threshold
                setCount(-10000);
            } else {
                setCount(0);
            }
            return current;
        } else {
            setCount(++count);
            return null;
        }
    }

    public AppReview getAdviceAppReview() {
        // Uses the cached id; with no stored id, -1 is passed to the lookup.
        return DatabaseManager.getInstance(context).getAppReview(stickyReviewId);
    }

    public long getStickyReviewId() {
        return stickyReviewId;
    }

    public void setStickyReviewId(long stickyReviewId) {
        // Writing only on a change leaves the informed flag alone when the same id is set again. A
        // new id clears the flag, so that review counts as sticky.
        if (this.stickyReviewId != stickyReviewId) {
            this.stickyReviewId = stickyReviewId;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putLong(context.getString(R.string.sticky_appid_pref_key), stickyReviewId);
            editor.commit();
            setStickyInformed(false);
        }
    }

    public void setStickyInformed(boolean stickyInformed) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getString(R.string.informed_pref_key), stickyInformed);
        editor.commit();
    }

    public boolean isInformed() {
        // Defaults to false when the flag was never stored.
        boolean informed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.informed_pref_key),
                false);
        return informed;
    }

    /*
     * =====================================
     * getter/setter methods
     * =====================================
     */

    public void setCount(int count) {
        // Updates the field and persists the value synchronously with commit.
        this.count = count;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(context.getString(R.string.counter_key), this.count);
        editor.commit();
    }

    public boolean isAppReviewSticky() {
        // Reads the id from preferences rather than the field. Ids -1 (unset) and 0 both mean
        // there is no sticky review, and once informed is true the review is no longer sticky.
        long stickyReviewId = preferences.getLong(context.getString(R.string.sticky_appid_pref_key), -1);
        return !isInformed() && stickyReviewId != -1 && stickyReviewId != 0;
    }

}
