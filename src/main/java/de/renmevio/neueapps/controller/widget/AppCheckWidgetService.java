/*
 * Supplies the widget list's rows by giving each request a new factory on the application context,
 * whatever the intent holds.
 */
package de.renmevio.neueapps.controller.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget's list its rows.
 */
public class AppCheckWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new AppReviewWidgetFactory(getApplicationContext());
	}
}
