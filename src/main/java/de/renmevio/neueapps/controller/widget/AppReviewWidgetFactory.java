/*
 * Supplies the rows of a collection widget from the reviews that DatabaseManager returns for the
 * widget, reloading that list in onCreate and onDataSetChanged and emptying it in onDestroy.
 * getViewAt fills one row layout with the title, intro, category title, rating image, coloured
 * price and a click fill-in intent holding the review id. Icons come through WidgetIconLoader,
 * which is posted to the main looper, and WidgetIconLoadListener, which writes back into
 * iconBitmap and loadingFlags. getViewAt waits on those two fields, so the three classes share
 * that state. loadWidgetBitmap asks AppCheckWidgetProvider to update every one of its widget ids.
 */
package de.renmevio.neueapps.controller.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.listener.WidgetBitmapInfoLoadedListener;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.AppReview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A factory class for creating RemoteViews for the widget.
 */
public final class AppReviewWidgetFactory implements RemoteViewsFactory,
		WidgetBitmapInfoLoadedListener {

	/**
	 * Kept from the constructor and used for database and category lookups and for the package
	 * name of each row.
	 */
	private Context context;
	/**
	 * Starts empty, so getCount gives 0 before onCreate runs; each reload replaces the list rather
	 * than changing it.
	 */
	private List<AppReview> reviews = new ArrayList<AppReview>();
	/**
	 * Package-visible because WidgetIconLoader reads it when it starts a load.
	 */
	DisplayImageOptions imageOptions;

	/**
	 * Written by WidgetIconLoadListener on success, then read and reset to null by getViewAt; one
	 * field serves all positions.
	 */
	Bitmap iconBitmap;

	/**
	 * Maps a row position to whether its icon load has ended (true) or is still running (false);
	 * it is synchronized because the listener and getViewAt touch it from different threads.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Integer, Boolean> loadingFlags = Collections
			.synchronizedMap(new HashMap<Integer, Boolean>());

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public AppReviewWidgetFactory(Context applicationContext) {
		this.context = applicationContext;

		// Empty or failing icon URIs show the grey colour resource. Loaded icons are cached in
		// memory and on disc, decoded as ARGB_8888 and scaled down by an integer sample factor.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.color.app_icon_grey)
				.showImageOnFail(R.color.app_icon_grey)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public void onCreate() {
		reviews = DatabaseManager.getInstance(context).getWidgetReviews();
	}

	@Override
	public void onDataSetChanged() {
		// Same query as onCreate, so a data-change notification picks up added or removed widget
		// reviews.
		reviews = DatabaseManager.getInstance(context).getWidgetReviews();

		List<AppReview> reviewsToLoad = new ArrayList<AppReview>();

		for (AppReview review : reviews) {
			if (TextUtils.isEmpty(review.getIconSrc())) {
				reviewsToLoad.add(review);
			}
		}
	}

	@Override
	public void onDestroy() {
		reviews.clear();
	}

	@Override
	public int getCount() {
		return reviews.size();
	}

	@Override
	public RemoteViews getViewAt(final int position) {
		// position must lie in 0..getCount()-1, or reviews.get throws.
		final AppReview currentReview = reviews.get(position);

		RemoteViews view = new RemoteViews(context.getPackageName(),
				R.layout.fragment_appreview_widget_row);

		if (currentReview != null) {
			view.setTextViewText(R.id.txtReviewTitle,
					currentReview.getTitle());
			view.setTextViewText(R.id.txtAppReviewIntro,
					currentReview.getIntro());

			view.setTextViewText(R.id.txtAppReviewCategory, CategoryManager
					.getInstance(context)
					.getCategoryTitle(currentReview.getCategory()));

			// App-of-the-day entries hide the rating image with GONE, which frees its space; other
			// entries show the image resource the review picks for its rating.
			if (!currentReview.isAppOfDay()) {
				view.setViewVisibility(R.id.txtAppReviewStars, View.VISIBLE);
				view.setImageViewResource(R.id.txtAppReviewStars,
						currentReview.getRatingResource(context));
			} else {
				view.setViewVisibility(R.id.txtAppReviewStars, View.GONE);
			}

			view.setTextViewText(R.id.txtAppReviewPrice,
					currentReview.getPrice());
			// The price is compared, ignoring case, with the localized free string, so "free" and
			// "FREE" both turn green when they match it; any other price text turns blue.
			if (currentReview.getPrice().equalsIgnoreCase(
					MyApplication.getContext().getString(R.string.free))) {
				view.setTextColor(
						R.id.txtAppReviewPrice,
						MyApplication.getContext().getResources()
								.getColor(R.color.greenText));
			} else {
				view.setTextColor(
						R.id.txtAppReviewPrice,
						MyApplication.getContext().getResources()
								.getColor(R.color.blueText));
			}

			if (!TextUtils.isEmpty(currentReview.getIconSrc())) {
				// The flag is reset to false before posting, so the wait below cannot see a true
				// left over from an earlier row at the same position.
				loadingFlags.put(position, false);
				// The loader runs on the main looper while this method holds its own thread, so
				// the wait can only end if getViewAt is not itself running on the main thread.
				mainHandler.post(new WidgetIconLoader(this, currentReview,
						position));

				// do not return until loading is done!
				while (!loadingFlags.get(position)) {
					// Polls every 200 ms; an interrupt is printed and polling goes on, so the loop
					// exits only once a listener callback sets the flag to true.
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Leaves the entry false again after the wait.
				loadingFlags.put(position, false);

				// iconBitmap is null after a failed or cancelled load, and then the icon view
				// keeps what the layout gives it.
				if (iconBitmap != null)
					view.setImageViewBitmap(R.id.imgAppReviewIcon, iconBitmap);

				// Cleared so the next row with an icon never reuses this bitmap.
				iconBitmap = null;
			}

			// Fill-in intent carrying the review id for the click handler
			final Bundle extras = new Bundle();
			// Stored as a long, the same value getItemId returns for this position.
			extras.putLong(AppCheckWidgetProvider.EXTRA_ID,
					currentReview.getId());
			final Intent clickIntent = new Intent();

			clickIntent.putExtras(extras);
			// The platform merges this fill-in intent into the pending-intent template set on the
			// collection, so each row's click carries its own id.
			view.setOnClickFillInIntent(R.id.widget_entry_layout, clickIntent);
		}
		return view;
	}

	@Override
	public RemoteViews getLoadingView() {
		// No custom loading view
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// There is a single row layout, so every row shares one view type.
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Review ids double as item ids, which hasStableIds declares stable.
		return reviews.get(position).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void loadWidgetBitmap() {
		// The intent names AppCheckWidgetProvider explicitly and carries all its current widget
		// ids, so the standard update handling covers every instance.
		Intent intent = new Intent(MyApplication.getContext(),
				AppCheckWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Ask the provider to update all of its widgets
		int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, AppCheckWidgetProvider.class));

		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		MyApplication.getContext().sendBroadcast(intent);
	}
}
