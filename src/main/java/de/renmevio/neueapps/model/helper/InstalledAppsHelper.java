/*
 * Lists installed packages whose first install time is later than the stored notification time, as
 * FBFriendsApp objects holding the package name and that time. getNewlyInstalledApps reads the
 * time from the default SharedPreferences and calls getFirstInstallTime for each package. When the
 * preference is unset it defaults to 0, so every package with a known install time is included.
 * Above API level Froyo the time comes from PackageInfo.firstInstallTime; on older levels it is
 * the last-modified time of the package's APK file.
 */
package de.renmevio.neueapps.model.helper;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.preference.PreferenceManager;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.objects.FBFriendsApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstalledAppsHelper {

	public static ArrayList<FBFriendsApp> getNewlyInstalledApps() {

		final PackageManager pm = MyApplication.getContext().getPackageManager();
		final List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.getContext());
		final long notificationTime = prefs.getLong(MyApplication.getContext().getString(R.string.pref_notification_time), 0);
		final ArrayList<FBFriendsApp> unsentApps = new ArrayList<FBFriendsApp>();
		for (ApplicationInfo packageInfo : packages) {
			final long installTime = getFirstInstallTime(pm, packageInfo);
			// The comparison is strict, so a package whose time lookup failed and returned 0 is
			// never included.
			if ( installTime > notificationTime) {
				unsentApps.add(new FBFriendsApp(packageInfo.packageName, installTime));
			}
		}
		return unsentApps;
	}

	@SuppressLint("NewApi")
	private static long getFirstInstallTime(PackageManager mPackageManager,
			ApplicationInfo packageInfo) {
		long result = 0;
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				result = mPackageManager.getPackageInfo(packageInfo.packageName, 0).firstInstallTime;
			} else {
				String sourceDir = mPackageManager.getApplicationInfo(
						packageInfo.packageName, 0).sourceDir;
				result = new File(sourceDir).lastModified();
			}
		} catch (NameNotFoundException e) {
		}
		return result;
	}
}
