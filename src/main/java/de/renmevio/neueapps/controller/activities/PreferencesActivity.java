package de.renmevio.neueapps.controller.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.google.android.gcm.GCMRegistrar;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.asynctasks.ClearInstalledAppsTask;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.GcmRegistrationManager;

/**
 * This class represents the Activity that is responsible for the handling of all the registered Preferences.
 * It is possible to turn on or off the notifications, to choose between the notification types and also to reset
 * the categories.
 * Furthermore it is possible here to log out the user or to clear all his installed apps.
 */
public class PreferencesActivity extends SherlockPreferenceActivity implements OnSharedPreferenceChangeListener
{
	/** Name of the preferences for the registration ID. */
	public static final String PREFS_NAME = "GcmRegistrationFile";
	
	private ActionBar actionBar;
	
	private CheckBoxPreference notificationsPreference;
	private CheckBoxPreference aodPreference;
	private CheckBoxPreference categoriesPreference;
	private CheckBoxPreference offersPreference;
	
	private PreferenceScreen logoutScreen;
	private PreferenceScreen clearAppsScreen;
	
	private SharedPreferences sharedPreferences;
	
	private GcmRegistrationManager gcmRegistrationManager;
	
	/**
	 * Last known state of the notifications master switch. Per-topic unsubscribe calls are sent
	 * only while this is true, so turning the master off does not also send one unsubscribe per
	 * topic.
	 */
	private boolean gcmWasEnabled;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.activity_preferences, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences );
		
		// Check whether all General Parameter are filled out
		checkNotNull("http://backend.example", "SERVER_URL");
		checkNotNull("YOUR_SENDER_ID", "SENDER_ID");
		// These throw when the device or the manifest cannot support GCM, so the screen fails here
		// rather than in a later change handler.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		// Instantiate Manager that is responsible for Registration on GCM
		gcmRegistrationManager = GcmRegistrationManager.getInstance(this);
		
		// Set ActionBar Settings
		actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.title_activity_preferences);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_HOME |
										 ActionBar.DISPLAY_HOME_AS_UP |
										 ActionBar.DISPLAY_SHOW_TITLE );
		actionBar.setDisplayUseLogoEnabled(true);
		ColorDrawable blue = new ColorDrawable(getResources().getColor(R.color.actionbar_default_color));
		actionBar.setLogo(blue);
		
		// Check user login status and show clear app screen and/or logout screen
		this.aodPreference = (CheckBoxPreference)findPreference(getString(R.string.pref_aod));
		this.categoriesPreference = ((CheckBoxPreference)findPreference(getString(R.string.pref_categories)));
		this.offersPreference = ((CheckBoxPreference)findPreference(getString(R.string.pref_offers)));
		this.notificationsPreference = ((CheckBoxPreference)findPreference(getString(R.string.pref_notifications_master)));
		this.logoutScreen = ((PreferenceScreen)findPreference(getString(R.string.pref_logout)));
		this.clearAppsScreen = ((PreferenceScreen)findPreference(getString(R.string.pref_clear_apps)));
		
		// Exactly one of the two screens stays enabled. A logged-in user can only log out, and a
		// logged-out user can only clear apps.
		if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getString(R.string.pref_is_logged_in), false))
			clearAppsScreen.setEnabled(false);
		else
			logoutScreen.setEnabled(false);
		
		// Register OnSharedPreferencesChangedListener
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// onPause removes this listener, so changes made while the activity is paused are not
		// handled here. onResume registers it again.
		this.sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		// Tell the State of the Notification mechanism
		this.gcmWasEnabled = this.sharedPreferences.getBoolean(notificationsPreference.getKey(),true);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Unregister OnSharedPreferencesChangedListener 
		this.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		
		// Tell the State of the Notification mechanism
		this.gcmWasEnabled = this.sharedPreferences.getBoolean(notificationsPreference.getKey(),true);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		AppEventsLogger.activateApp(this.getApplicationContext());
		
		// Register OnSharedPreferencesChangedListener
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		this.sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		// Tell the State of the Notification mechanism
		this.gcmWasEnabled = this.sharedPreferences.getBoolean(notificationsPreference.getKey(),true);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public boolean onPreferenceTreeClick( PreferenceScreen preferenceScreen, Preference preference ) 
	{
        String key = preference.getKey();

        // Reset is consumed here and returns true without reaching super. Every other branch falls
        // through to super.
        if ( key.equalsIgnoreCase( getResources().getString( R.string.pref_reset ) ) ) 
        {
        	CategoryManager catMan = CategoryManager.getInstance(getApplicationContext());
        	catMan.resetCategories();
        	Toast.makeText(this, getString(R.string.category_list_reset_completed), Toast.LENGTH_SHORT).show();
        	return true;
        } 
        else if(key.equalsIgnoreCase( getResources().getString( R.string.pref_benchmark) ) )
        {
        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        	SharedPreferences.Editor editor = preferences.edit();
        	// Clearing this flag marks the last benchmark save as not done. Nothing else is
        	// changed.
        	editor.putBoolean( getResources().getString( R.string.shared_preferences_key_last_benchmark_save), false);
        	editor.commit();
        }
        else if(key.equalsIgnoreCase(logoutScreen.getKey()))
        {
        	SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        	
        	// Show message that no User is logged in
        	if(!mPrefs.getBoolean(getString(R.string.pref_is_logged_in), false ))
        	{
        		Toast.makeText(getApplicationContext(), getString(R.string.no_user_currently_logged_in), Toast.LENGTH_SHORT).show();
        	}
        	else
        	{
        		// Remove login flag
        		SharedPreferences.Editor editor = mPrefs.edit();
            	// This clears the same flag that onCreate reads to decide which screen is enabled,
            	// so the screens are switched below to match.
            	editor.putBoolean(getString(R.string.pref_is_logged_in), false);
            	editor.commit();
            	
            	// Disable the logoutScreen and enable the clearAppsScreen
            	logoutScreen.setEnabled(false);
            	clearAppsScreen.setEnabled(true);
            	
            	// Set result
        		Intent result = new Intent();
        		// The "loggedOut" extra lets the calling activity react to the logout after this
        		// screen closes.
        		result.putExtra("loggedOut", true);
        		setResult(RESULT_OK, result);
            	
            	// Notify user of logout
            	Toast.makeText(getApplicationContext(), getString(R.string.logged_out_notification), Toast.LENGTH_SHORT).show();
        	}
        }
        else if(key.equalsIgnoreCase(clearAppsScreen.getKey()))
        {
        	SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        	ClearInstalledAppsTask task = new ClearInstalledAppsTask();
    		// The stored e-mail is passed to the task before the editor below blanks it. An empty
    		// string is sent when none is stored.
    		task.execute(mPrefs.getString(getString(R.string.pref_email_result), ""));
    		
    		// Remove Installed Apps User Preferences
    		SharedPreferences.Editor editor = mPrefs.edit();
        	editor.putString(getString(R.string.pref_email_result), "");
        	// 0 replaces the stored review date along with the blanked e-mail.
        	editor.putLong(getString(R.string.pref_review_date_key), 0L);
        	editor.commit();
    		
    		Toast.makeText(getApplicationContext(), getString(R.string.apps_cleared_notification), Toast.LENGTH_SHORT).show();
        }
        
        return super.onPreferenceTreeClick( preferenceScreen, preference );
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
			
			case android.R.id.home:
				// finish() closes the screen, and the item is still passed on to super.
				finish();
			    break;
	        default:
	            break;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		
		// Use if registration is stopped by the server
		boolean isRegistered;
		
		// React to a change in the notification mechanism 
		if(key.equals(notificationsPreference.getKey()))
		{
			if(sharedPreferences.getBoolean(notificationsPreference.getKey(),true)) 
			{
				// Turning the master on registers with GCM. The topic checkboxes set below
				// subscribe only if GCMRegistrar already reports a registration.
				gcmRegistrationManager.registerOnGCM();
				// Tell the new state of the notification mechanism
				gcmWasEnabled = true;
			} else {
				// gcmWasEnabled must become false before the checkboxes below are unchecked.
				// Otherwise their change callbacks would send unsubscribe calls after the device
				// has been unregistered.
				GCMRegistrar.unregister(this);
				// Tell the new state of the notification mechanism
				gcmWasEnabled = false;
			}
			
			// All three topics follow the master switch. Each setChecked can fire this listener
			// again for that topic's key.
			this.aodPreference.setChecked(sharedPreferences.getBoolean(notificationsPreference.getKey(), false));
			this.offersPreference.setChecked(sharedPreferences.getBoolean(notificationsPreference.getKey(), false));
			this.categoriesPreference.setChecked(sharedPreferences.getBoolean(notificationsPreference.getKey(), false));
			
		}
		
		// Set or delete the aod subscription of the user
		if(key.equals(aodPreference.getKey()))
		{
			isRegistered = GCMRegistrar.isRegistered(this);
			
			if(sharedPreferences.getBoolean(aodPreference.getKey(), false))
			{
				if(isRegistered)
					this.gcmRegistrationManager.subscribeAod();
			}
			else
			{
				// The subscription is removed only while registered and while the master was on.
				// Unchecking caused by the master switch therefore sends nothing.
				if(isRegistered && this.gcmWasEnabled)
					this.gcmRegistrationManager.unsubscribeAod();
				
				// Once no topic is left checked, the master is unchecked too. That change fires
				// the master branch, which unregisters from GCM.
				if(!sharedPreferences.getBoolean(categoriesPreference.getKey(), false) && !sharedPreferences.getBoolean(offersPreference.getKey(), false))
					notificationsPreference.setChecked(false);
			}
		}
		
		// Set or delete the categories subscription of the user
		if(key.equals(categoriesPreference.getKey()))
		{
			isRegistered = GCMRegistrar.isRegistered(this);
			
			if(sharedPreferences.getBoolean(categoriesPreference.getKey(), false))
			{
				if(isRegistered)
					this.gcmRegistrationManager.subscribeCategorys();
			}
			else
			{
				if(isRegistered && this.gcmWasEnabled)
					this.gcmRegistrationManager.unsubscribeCategorys();
				
				if(!sharedPreferences.getBoolean(aodPreference.getKey(), false) && !sharedPreferences.getBoolean(offersPreference.getKey(), false))
					notificationsPreference.setChecked(false);
			}
		}
		
		// Set or delete the offers subscription of the user
		if(key.equals(offersPreference.getKey()))
		{
			isRegistered = GCMRegistrar.isRegistered(this);
			
			if(sharedPreferences.getBoolean(offersPreference.getKey(), false))
			{
				if(isRegistered)
					this.gcmRegistrationManager.subscribeOffers();
			}
			else
			{
				if(isRegistered && this.gcmWasEnabled)
					this.gcmRegistrationManager.unsubscribeOffers();
				
				if(!sharedPreferences.getBoolean(aodPreference.getKey(), false) && !sharedPreferences.getBoolean(categoriesPreference.getKey(), false))
					notificationsPreference.setChecked(false);
			}
		}
	}
	
	/**
	 * Check for non NULL values.
	 * @param value
	 * @param name
	 */
	private void checkNotNull(Object value, String name) 
	{
		if(value == null) {
			// The message names the missing setting through the error_config format string.
			throw new NullPointerException(getString(R.string.error_config, name));
		}
	}
}
