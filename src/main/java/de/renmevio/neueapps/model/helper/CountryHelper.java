/*
 * Maps the device's two-letter country code to a Country: GERMANY, AUSTRIA or SWITZERLAND, with
 * OTHER for every other code. getCountryIso prefers the SIM country and falls back to the network
 * country only on non-CDMA phones. If neither gives a two-letter code, or any exception occurs, it
 * returns an empty string, which matches none of the three codes.
 */
package de.renmevio.neueapps.model.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

import de.renmevio.neueapps.model.objects.enums.Country;

import java.util.Locale;

public class CountryHelper {

	public static Country getUserCountry(Context context) {
		final String simCountry = getCountryIso(context);
		Country country = Country.OTHER;
		if (simCountry.equalsIgnoreCase("de")) {
			country = Country.GERMANY;
		} else if (simCountry.equalsIgnoreCase("at")) {
			country = Country.AUSTRIA;
		} else if (simCountry.equalsIgnoreCase("ch")) {
			country = Country.SWITZERLAND;
		}
		return country;
	}

	private static String getCountryIso(Context context) {
		String countryIso = "";
		// Any exception, for example a missing telephony service, is swallowed and leaves
		// countryIso empty.
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) {
				// SIM country code is available
				countryIso = simCountry.toLowerCase(Locale.GERMAN);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				// device is not a CDMA phone
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) {
					// network country code is available
					countryIso = networkCountry.toLowerCase(Locale.GERMAN);
				}
			}
		} catch (Exception e) {
		}
		return countryIso;
	}
}
