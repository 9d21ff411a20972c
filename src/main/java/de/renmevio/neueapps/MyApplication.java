/*
 * Keeps a static reference to the application context, set in onCreate, and configures the global
 * ImageLoader once at startup. Activities report their visibility through activityResumed and
 * activityPaused, which set a static flag that isActivityVisible reads.
 */
package de.renmevio.neueapps;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Application instance that keeps track of activity's availability.
 */
public class MyApplication extends Application {

	//Facebook: App ID
	public static final String  FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	private static Context appContext;
	private static boolean activityVisible;

	@Override
	public void onCreate() {
		super.onCreate();
		MyApplication.appContext = this;
		
		// Empty URIs and failed loads show the no-icon placeholder; RGB_565 uses two bytes per
		// pixel instead of four, and each view is cleared before its load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.placeholder_ic_app_no_icon)
				.showImageOnFail(R.drawable.placeholder_ic_app_no_icon)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.build();
		
		// Images written to the disc cache are limited to 480 by 800 and stored as PNG at quality
		// 100.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
				.defaultDisplayImageOptions(options)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 100, null)
				.build();

        ImageLoader.getInstance().init(config);
    }
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext(){
		return appContext;
	}

	public static boolean isActivityVisible() {
		return MyApplication.activityVisible;
	}

	public static void activityResumed() {
		MyApplication.activityVisible = true;
	}

	public static void activityPaused() {
		MyApplication.activityVisible = false;
	}
}
