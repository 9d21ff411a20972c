/*
 * Builds the home-screen widget and routes taps on its list rows to the review screen. onUpdate
 * fills one RemoteViews with a launcher button, a list served by AppCheckWidgetService and a
 * broadcast template. Each row's fill-in intent merges into that template, so a row tap returns to
 * onReceive as ACTION_OPEN_REVIEW with EXTRA_ID and starts AppReviewActivity. The newest review's
 * icon is loaded last, with the same views, manager and ids.
 */
package de.renmevio.neueapps.controller.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.AppReviewActivity;
import de.renmevio.neueapps.controller.activities.SplashscreenActivity;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.AppReview;

/**
 * Home-screen widget: the icon of the newest review opens the app, and the list below it shows
 * the newest reviews, each opening its review when tapped.
 */
public class AppCheckWidgetProvider extends AppWidgetProvider {

	/**
	 * Extra of a row's fill-in intent that names the review to open.
	 */
	public static final String EXTRA_ID = "de.renmevio.neueapps.controller.widget.EXTRA_ID";

	/**
	 * Action of the template broadcast; onReceive uses it to tell row taps from the framework's
	 * widget broadcasts.
	 */
	public static final String ACTION_OPEN_REVIEW = "de.renmevio.neueapps.controller.widget.ACTION_OPEN_REVIEW";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

		views.setOnClickPendingIntent(R.id.widget_app_button,
				PendingIntent.getActivity(context, 0, new Intent(context, SplashscreenActivity.class), 0));
		views.setRemoteAdapter(R.id.widget_list, new Intent(context, AppCheckWidgetService.class));
		// The explicit component makes the broadcast reach only this provider.
		Intent openReview = new Intent(context, AppCheckWidgetProvider.class).setAction(ACTION_OPEN_REVIEW);
		// FLAG_UPDATE_CURRENT keeps the single request-code-0 template and replaces its extras on
		// each update.
		views.setPendingIntentTemplate(R.id.widget_list,
				PendingIntent.getBroadcast(context, 0, openReview, PendingIntent.FLAG_UPDATE_CURRENT));
		appWidgetManager.updateAppWidget(appWidgetIds, views);
		// Makes the list reload its rows after every update.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);

		AppReview newest = DatabaseManager.getInstance(context).getWidgetReview();
		// With no stored review, no icon is loaded.
		if (newest != null) {
			ImageLoader.getInstance().loadImage(newest.getIconSrc(),
					new AppWidgetImageLoadingListener(this, views, appWidgetManager, appWidgetIds));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_OPEN_REVIEW.equals(intent.getAction())) {
			Intent review = new Intent(context, AppReviewActivity.class);
			// The id is -1 when the row's intent carries no id.
			review.putExtra("reviewId", intent.getLongExtra(EXTRA_ID, -1));
			// NEW_TASK is needed because a receiver's context is not an activity.
			review.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(review);
		} else {
			// The superclass dispatches the framework's broadcasts to onUpdate and the other
			// callbacks.
			super.onReceive(context, intent);
		}
	}
}
