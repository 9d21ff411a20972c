package de.renmevio.neueapps;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Request;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import de.renmevio.neueapps.controller.activities.OverviewActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * What the Facebook tests share: a returning user's token in the SDK's own cache, and fresh
 * singletons for each test (they outlive Robolectric's per-test application).
 */
public final class FacebookTestSupport {

	private FacebookTestSupport() {
	}

	/**
	 * Puts the seeded user's token (user 100001) into the SDK's token cache, as the device of a
	 * user who signed in earlier holds it; the SDK then opens a session without a login screen.
	 */
	public static void signIn() {
		signIn("stub-token-1");
	}

	public static void signIn(String accessToken) {
		long now = System.currentTimeMillis();
		AccessToken token = AccessToken.createFromExistingAccessToken(accessToken,
				new Date(now + 60L * 24 * 3600 * 1000), new Date(now), AccessTokenSource.WEB_VIEW,
				Arrays.asList("basic_info"));
		Bundle cache = new Bundle();
		TokenCachingStrategy.putToken(cache, token.getToken());
		TokenCachingStrategy.putExpirationDate(cache, token.getExpires());
		TokenCachingStrategy.putLastRefreshDate(cache, token.getLastRefresh());
		TokenCachingStrategy.putSource(cache, token.getSource());
		TokenCachingStrategy.putPermissions(cache, token.getPermissions());
		new SharedPreferencesTokenCachingStrategy(context()).save(cache);
	}

	/** The token the SDK's cache holds now, or null. */
	public static String cachedToken() {
		return TokenCachingStrategy.getToken(new SharedPreferencesTokenCachingStrategy(context()).load());
	}

	/** A user who connected earlier: the connected flag and the own id that connecting stored. */
	public static void connected(boolean allowSendApps) {
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean(context().getString(R.string.pref_app_connectedWithFB), true)
				.putString(context().getString(R.string.key_own_fb_id), "100001")
				.putBoolean(context().getString(R.string.key_allow_send_apps), allowSendApps)
				.commit();
	}

	/**
	 * The SDK opens every Graph connection in chunked streaming mode. Android's HttpURLConnection
	 * ignores that for a GET, but the JVM's then insists on writing a body and fails the request
	 * (ProtocolException "doOutput=false"); so the tests open the same connection without it.
	 */
	@Implements(Request.class)
	public static class ShadowGraphRequest {
		@Implementation
		protected static HttpURLConnection createConnection(URL url) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent",
					ReflectionHelpers.callStaticMethod(Request.class, "getUserAgent"));
			connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
			return connection;
		}
	}

	/** Opens the overview as the launcher path does and turns to the friends tab. */
	public static OverviewActivity openFriendsTab() {
		OverviewActivity overview = Robolectric
				.buildActivity(OverviewActivity.class, new Intent(context(), OverviewActivity.class)).setup().get();
		((ViewPager) overview.findViewById(R.id.pager)).setCurrentItem(3);
		TestSupport.waitFor(() -> OverviewActivity.getFragments(overview).get(3).getView() != null);
		return overview;
	}

	public static View friendsTab(OverviewActivity overview) {
		return OverviewActivity.getFragments(overview).get(3).getView();
	}

	/** The friends' apps list on the friends tab, or null while it shows the connect screen. */
	public static StickyListHeadersListView friendsList(OverviewActivity overview) {
		return (StickyListHeadersListView) friendsTab(overview).findViewById(R.id.list_friends);
	}

	public static StickyListHeadersListView waitForRows(OverviewActivity overview, int rows) {
		TestSupport.waitFor(() -> friendsList(overview) != null && friendsList(overview).getAdapter() != null
				&& friendsList(overview).getAdapter().getCount() == rows);
		return friendsList(overview);
	}

	/** Lets the next frames run, which lay out the views. */
	public static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The row view shown for an adapter position (the list must show it). */
	public static View row(StickyListHeadersListView list, int position) {
		layout();
		ListView inner = list.getWrappedList();
		return inner.getChildAt(position + inner.getHeaderViewsCount() - inner.getFirstVisiblePosition());
	}

	/** Scrolls through the whole list, as a user does, so that every row is shown once. */
	public static void scrollToEnd(StickyListHeadersListView list) {
		for (int position = 0; position < list.getAdapter().getCount(); position += 3) {
			list.setSelection(position);
			layout();
		}
	}

	/**
	 * A downward drag on a list scrolled to its top, as a user pulls to refresh once the running
	 * load has ended.
	 */
	public static void pull(View view, PullToRefreshAttacher attacher) {
		TestSupport.waitFor(() -> !attacher.isRefreshing());
		layout();
		TestSupport.dragDown(view);
	}

	/**
	 * Reports packages as installed by a user, as that user's own app reports them to the stand-in;
	 * the i-th package gets the time firstTime - i minutes.
	 */
	public static void report(long uid, long firstTime, String... packages) {
		StringBuilder times = new StringBuilder();
		for (int i = 0; i < packages.length; i++) {
			times.append(i == 0 ? "" : ",").append(firstTime - i * 60000L);
		}
		post("ac_send_installed_apps.php", "uid=" + uid + "&time=" + times + "&installedApps=" + String.join(",", packages));
	}

	/** Posts a form to one of the app server's scripts on the stand-in and returns the answer. */
	public static String post(String script, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					"http://www.appnews.example/wp-content/neueappsapp/" + script).openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			if (connection.getResponseCode() != 200) {
				throw new IllegalStateException(script + ": " + connection.getResponseCode());
			}
			return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Installs a package on the device, first installed at the given time. */
	public static void install(String packageName, long firstInstallTime) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.firstInstallTime = firstInstallTime;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(context().getPackageManager()).installPackage(info);
	}

	public static String[] packages(String prefix, int count) {
		String[] packages = new String[count];
		for (int i = 0; i < count; i++) {
			packages[i] = prefix + i;
		}
		return packages;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
