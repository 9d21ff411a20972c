/*
 * Puts a finished image load into the home screen widget: the loaded bitmap is set on the widget's
 * app button in the held RemoteViews, and the widget manager pushes those views to every given
 * widget id. Start, failure and cancellation keep the empty base class behavior, so a failed load
 * leaves the widgets unchanged.
 */
package de.renmevio.neueapps.controller.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import de.renmevio.neueapps.R;

public final class AppWidgetImageLoadingListener extends SimpleImageLoadingListener {
	
	final AppCheckWidgetProvider provider;
	
	private final RemoteViews views;
	private final AppWidgetManager widgetManager;
	private final int[] widgetIds;
	
	public AppWidgetImageLoadingListener(AppCheckWidgetProvider provider, RemoteViews views, AppWidgetManager widgetManager, int[] widgetIds){
		super();
		this.provider = provider;
		this.views = views;
		this.widgetManager = widgetManager;
		this.widgetIds = widgetIds;
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		views.setImageViewBitmap(R.id.widget_app_button, loadedImage);
		// Instruct the widget manager to update the widget
		widgetManager.updateAppWidget(widgetIds, views);

	}

}
