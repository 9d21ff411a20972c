package de.renmevio.neueapps.model.objects;

/**
 * Addresses of the app server that are used from more than one place.
 */
public class RenmeVioURLUtils {
	public static final String CLEAR_INSTALLED_APPS_URL = "https://www.appnews.example/wp-content/neueappsapp/ac_clear_installed_apps.php";
}
