/*
 * Wraps Google Cloud Messaging registration and the app's subscriptions (app of the day,
 * categories, offers) in one shared instance. Each subscribe or unsubscribe call reads the current
 * registration id from GCMRegistrar and starts an AsyncTask for the request. Subscribe calls first
 * check the matching preference switch, while unsubscribe calls always start their task. One field
 * per kind of task holds the most recently started task, and the static clear and getContext
 * helpers let tasks reach that state. A registration id can also be kept in default
 * SharedPreferences under "regId".
 */
package de.renmevio.neueapps.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;

import java.util.List;

public class GcmRegistrationManager {

    private static GcmRegistrationManager instance = null;

    /**
     * Starting a new task replaces the reference in its field; an earlier task of the same kind is
     * not cancelled here.
     */
    private AsyncTask<Void, Void, Void> registerTask = null;
    private AsyncTask<Void, Void, Void> aodTask = null;
    private AsyncTask<Void, Void, Void> categoriesTask = null;
    private AsyncTask<Void, Void, Void> offersTask = null;
    /**
     * The context and preferences come from MyApplication when the instance is created, not from
     * getInstance's argument.
     */
    private Context context = MyApplication.getContext();
    private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    public static final String PREFS_NAME = "GcmRegistrationFile";

    // used by the tasks to release their reference when they are done
    public static void clearRegisterTask(GcmRegistrationManager manager) {
        manager.registerTask = null;
    }

    public static void clearAodTask(GcmRegistrationManager manager) {
        manager.aodTask = null;
    }

    public static void clearCategoriesTask(GcmRegistrationManager manager) {
        manager.categoriesTask = null;
    }

    public static void clearOffersTask(GcmRegistrationManager manager) {
        manager.offersTask = null;
    }

    public static Context getContext(GcmRegistrationManager manager) {
        return manager.context;
    }

    private GcmRegistrationManager() {
    }

    public static GcmRegistrationManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmRegistrationManager();
        }
        return instance;
    }

    /*
     * =====================================
     * GCM/SharedPreferences related methods
     * =====================================
     */

    public String getStoredRegId() {
        // Returns an empty string when no id has been stored. The subscription methods read the id
        // from GCMRegistrar, not from here.
        return preferences.getString("regId", "");
    }

    public void storeRegId(String regId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("regId", regId);
        // commit writes synchronously, so the id is stored when the method returns.
        editor.commit();
    }

    public void registerOnGCM() {
        // GCMRegistrar returns an empty string while the device is unregistered, which starts a
        // registration whose result arrives asynchronously. An existing id is sent by
        // GcmRegisterTask only when GCMRegistrar does not yet mark it as registered on the server;
        // otherwise nothing happens.
        String RegId = GCMRegistrar.getRegistrationId(context);
        if (RegId.equals("")) {
            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
        } else {
            if (!GCMRegistrar.isRegisteredOnServer(context)) {
                registerTask = new GcmRegisterTask(this, context, RegId);
                registerTask.execute(null, null, null);
            }
        }
    }

    public void unsubscribeAod() {
        String regId = GCMRegistrar.getRegistrationId(this.context);
        aodTask = new AodUnsubscribeTask(this, context, regId);
        aodTask.execute(null, null, null);
    }

    public void subscribeAod() {
        String regId = GCMRegistrar.getRegistrationId(this.context);
        // The task starts only when the app-of-the-day switch is on; the switch defaults to false.
        if (preferences.getBoolean(this.context.getString(R.string.pref_app_of_the_day_switch), false)) {
            aodTask = new AodSubscribeTask(this, context, regId);
            aodTask.execute(null, null, null);
        }
    }

    public void unsubscribeCategorys() {
        String regId = GCMRegistrar.getRegistrationId(this.context);
        // The selected category ids are read from the database at call time and handed to the
        // task.
        List<Integer> selCats = DatabaseManager.getInstance(context).getSelectedCategories();
        categoriesTask = new CategoriesUnsubscribeTask(this, selCats, context, regId);
        categoriesTask.execute(null, null, null);
    }

    public void subscribeCategorys() {
        String regId = GCMRegistrar.getRegistrationId(this.context);
        if (preferences.getBoolean(this.context.getString(R.string.pref_categories_switch), false)) {
            List<Integer> selCats = DatabaseManager.getInstance(this.context).getSelectedCategories();
            categoriesTask = new CategoriesSubscribeTask(this, selCats, context, regId);
            categoriesTask.execute(null, null, null);
        }
    }

    /**
     * There is no preference check here; CategoryManager.updateCategory checks the switch before
     * calling. Single-category tasks share the categoriesTask field with the bulk category tasks.
     */
    public void subscribeCategoryToGcm(int categoryId) {
        String regId = GCMRegistrar.getRegistrationId(context);

        categoriesTask = new CategorySubscribeTask(this, regId, categoryId);
        categoriesTask.execute(null, null, null);
    }

    public void unsubscribeCategoryToGcm(int categoryId) {
        String regId = GCMRegistrar.getRegistrationId(context);

        categoriesTask = new CategoryUnsubscribeTask(this, regId, categoryId);
        categoriesTask.execute(null, null, null);
    }

    public void unsubscribeOffers() {
        String regId = GCMRegistrar.getRegistrationId(this.context);
        offersTask = new OffersUnsubscribeTask(this, context, regId);
        offersTask.execute(null, null, null);
    }

    public void subscribeOffers() {
        String regId = GCMRegistrar.getRegistrationId(this.context);
        // As with the other subscribe methods, an off or unset offers switch means no task is
        // started.
        if (preferences.getBoolean(this.context.getString(R.string.pref_offers_switch), false)) {
            offersTask = new OffersSubscribeTask(this, context, regId);
            offersTask.execute(null, null, null);
        }
    }
}
