/*
 * Drives the home-screen widget under Robolectric: a widget is created from AppCheckWidgetProvider
 * and its layout, its app button must start the splash screen, and its list is filled by hand with
 * the RemoteViews rows that AppCheckWidgetService's factory produces. The laid-out rows are then
 * checked for title, intro, category, price colour, stars and a distinct icon each. The app button
 * must take on the newest review's icon, and tapping the second row must start AppReviewActivity
 * for review 3004.
 */
package de.renmevio.neueapps.controller.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.TestSupport;
import de.renmevio.neueapps.controller.activities.AppReviewActivity;
import de.renmevio.neueapps.controller.activities.SplashscreenActivity;

@RunWith(RobolectricTestRunner.class)
public class AppCheckWidgetProviderTest extends AppTestCase {

	@Test
	public void widgetListsFourNewestReviewsAndOpensTheTappedOne() {
		launch();
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// The shadow AppWidgetManager creates a widget for the provider and layout, returns its
		// id, and getViewFor gives the inflated widget view.
		View widget = shadowOf(manager).getViewFor(
				shadowOf(manager).createWidget(AppCheckWidgetProvider.class, R.layout.widget_layout));
		widget.findViewById(R.id.widget_app_button).performClick();
		assertEquals(SplashscreenActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The host asks the widget's service for the rows on a binder thread; each row waits for its icon.
		RemoteViewsFactory factory = Robolectric.buildService(AppCheckWidgetService.class).create().get()
				.onGetViewFactory(new Intent());
		// A RemoteViewsFactory loads its data in onDataSetChanged, so onCreate and
		// onDataSetChanged must both run before getCount and getViewAt.
		factory.onCreate();
		factory.onDataSetChanged();
		assertEquals(4, factory.getCount());
		List<RemoteViews> rows = new ArrayList<>();
		new Thread(() -> {
			for (int i = 0; i < 4; i++) {
				RemoteViews row = factory.getViewAt(i);
				// Marks each row as a collection child, as a host list would, so that applying it
				// sets up the fill-in click intent the later item click relies on.
				row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
				// The list is shared by the worker thread and the test thread, so both sides lock
				// on it.
				synchronized (rows) {
					rows.add(row);
				}
			}
		}).start();
		TestSupport.waitFor(() -> {
			synchronized (rows) {
				return rows.size() == 4;
			}
		});
		ListView list = (ListView) widget.findViewById(R.id.widget_list);
		// Plays the part of the host's collection adapter: each getView applies the row's
		// RemoteViews into a new FrameLayout, and item ids come from the factory so a click
		// carries the factory's id.
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 4;
			}

			public Object getItem(int position) {
				return rows.get(position);
			}

			public long getItemId(int position) {
				return factory.getItemId(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				FrameLayout frame = new FrameLayout(app);
				frame.addView(rows.get(position).apply(app, frame));
				return frame;
			}
		});
		// Measuring and laying out at a fixed 480 × 2000 px makes the ListView create child views
		// for all four rows; before layout getChildAt returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);

		// Per row, newest first: title, start of the intro, category and price.
		String[][] expected = { { "Radtour", "Radtour plant", "Sonstige Apps", "Kostenlos" },
				{ "Foto Retro", "Foto Retro gibt", "Fotografie", "0,99 €" },
				{ "Sudoku Zeit", "Sudoku Zeit bietet", "Kommunikation", "Kostenlos" },
				{ "Notizen Pro", "Notizen Pro ordnet", "Tools", "1,99 €" } };
		// 0 means no star image is expected for that row, so its star view must be hidden.
		int[] stars = { R.drawable.stars_0, R.drawable.stars_2, 0, R.drawable.stars_5 };
		// Seeded with the default icon's sample pixel, so add returns false when a row still shows
		// the default icon or repeats an earlier row's colour.
		Set<Integer> icons = new HashSet<>(Arrays.asList(
				((BitmapDrawable) app.getResources().getDrawable(R.drawable.default_icon)).getBitmap().getPixel(10, 10)));
		for (int i = 0; i < 4; i++) {
			View row = list.getChildAt(i);
			assertEquals(expected[i][0], text(row, R.id.txtReviewTitle));
			assertTrue(text(row, R.id.txtAppReviewIntro).startsWith(expected[i][1]));
			assertEquals(expected[i][2], text(row, R.id.txtAppReviewCategory));
			assertEquals(expected[i][3], text(row, R.id.txtAppReviewPrice));
			// Free prices ("Kostenlos") are green, any other price blue.
			assertEquals(app.getResources().getColor(expected[i][3].equals("Kostenlos") ? R.color.greenText : R.color.blueText),
					((TextView) row.findViewById(R.id.txtAppReviewPrice)).getCurrentTextColor());
			ImageView star = (ImageView) row.findViewById(R.id.txtAppReviewStars);
			// the app of the day has no stars
			assertEquals(stars[i] == 0 ? View.GONE : View.VISIBLE, star.getVisibility());
			if (stars[i] != 0) {
				assertEquals(stars[i], shadowOf(star.getDrawable()).getCreatedFromResId());
			}
			// each row has its own icon from the server (the stand-in's are plain squares of differing colours)
			assertTrue(icons.add(colour(row.findViewById(R.id.imgAppReviewIcon))));
		}

		// the provider shows the newest review's icon on the widget's app button
		ImageView button = (ImageView) widget.findViewById(R.id.widget_app_button);
		// Icons load asynchronously, so the button is polled until it matches the first row's icon
		// colour.
		TestSupport.waitFor(() -> colour(button) == colour(list.getChildAt(0).findViewById(R.id.imgAppReviewIcon)));

		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// The start is polled for because the click's activity start may not happen synchronously.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent review = shadowOf(app).getNextStartedActivity();
		assertEquals(AppReviewActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(3004, review.getLongExtra("reviewId", -1));
	}

	/**
	 * Icons are compared by the one pixel at (10, 10) of their bitmap.
	 */
	private static int colour(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(10, 10);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
