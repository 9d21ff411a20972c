package de.renmevio.neueapps;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import de.renmevio.neueapps.model.manager.DatabaseManager;
import unnamed.AppDatabaseHelper;

/**
 * What the Facebook tests share: a returning user's token in the SDK's own cache, and fresh
 * singletons for each test (they outlive Robolectric's per-test application).
 */
public final class FacebookTestSupport {

	private FacebookTestSupport() {
	}

	/** Forgets the app's and the SDK's singletons of an earlier test. */
	public static void reset() {
		Session.setActiveSession(null);
		clear(Session.class, "staticContext");
		clear(DatabaseManager.class, "instance");
		clear(AppDatabaseHelper.class, "instance");
	}

	private static void clear(Class<?> type, String staticField) {
		try {
			Field field = type.getDeclaredField(staticField);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Puts the seeded user's token (user 100001) into the SDK's token cache, as the device of a
	 * user who signed in earlier holds it; the SDK then opens a session without a login screen.
	 */
	public static void signIn() {
		long now = System.currentTimeMillis();
		AccessToken token = AccessToken.createFromExistingAccessToken("stub-token-1",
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

	/** Marks the user as connected with Facebook, as the connect button does. */
	public static void connected(boolean allowSendApps) {
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean(context().getString(R.string.pref_app_connectedWithFB), true)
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

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
