/*
 * Drives one whole start-up: it resolves the launcher activity from the manifest and lets the
 * splash screen hand over. It then turns the overview to each of its seven tabs and collects the
 * first text of every list row. Last, it draws the window into a bitmap. findView walks the view
 * tree depth first and serves both the tab scan and the pager lookup. start builds whatever
 * activity an explicit intent names, so the flow follows the class the splash chooses.
 */
package de.renmevio.neueapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Starts the app the way the launcher does, with Robolectric as its host: the MAIN/LAUNCHER
 * activity of the manifest, then whatever activity it hands over to. Prints what each tab of the
 * overview lists and saves a picture of the screen to target/start.png.
 * Run: mvn -B -q clean test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		// setPackage limits the query to this app, so get(0) picks its own launcher entry; an
		// empty result would throw IndexOutOfBoundsException.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Activity splash = start(launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
		// The handover is not immediate, so the looper runs until a start is queued; peek leaves
		// it queued for getNextStartedActivity to take.
		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity overview = start(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());

		ViewPager pager = (ViewPager) findView(overview.getWindow().getDecorView(), ViewPager.class);
		PagerAdapter tabs = pager.getAdapter();
		assertEquals(7, tabs.getCount());
		List<String> latest = null;
		for (int i = 0; i < tabs.getCount(); i++) {
			// With smoothScroll false the page is set at once; the one idle round that follows
			// lets the tab's fragment build its view.
			pager.setCurrentItem(i, false);
			TestSupport.waitFor(() -> true);
			// A tab with no ListView, or one whose adapter is not yet set, yields an empty list.
			List<String> rows = firstTexts(((Fragment) tabs.instantiateItem(pager, i)).getView());
			System.out.println(tabs.getPageTitle(i) + ": " + rows);
			if (i == 2) {
				latest = rows;
			}
		}
		// The latest apps list the seeded reviews and those the start-up brought from the server.
		assertTrue(latest.contains("Gartenplaner") && latest.contains("Radtour"));

		pager.setCurrentItem(2, false);
		TestSupport.waitFor(() -> true);
		View screen = overview.getWindow().getDecorView();
		// The decor view fills the configured 360x640 dp screen, so at xhdpi's factor of two the
		// bitmap is 720 by 1280 pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The relative path resolves against the working directory. Quality 100 is ignored for
		// PNG, which is lossless.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		// Class.forName needs the intent's explicit component. asSubclass throws
		// ClassCastException if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// showing.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The first text of each row of the first list in the view.
	 */
	private static List<String> firstTexts(View root) {
		List<String> rows = new ArrayList<String>();
		// Only the first ListView found depth first is read; a tab holding several lists reports
		// just that one.
		ListView list = (ListView) findView(root, ListView.class);
		if (list != null && list.getAdapter() != null) {
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Rows are built straight from the adapter with no view to reuse, so rows off
				// screen are included, not only those laid out.
				View row = adapter.getView(i, null, list);
				TextView text = (TextView) findView(row, TextView.class);
				// A row without any TextView adds an empty string, which keeps list indices
				// aligned with adapter positions.
				rows.add(text == null ? "" : text.getText().toString());
			}
		}
		return rows;
	}

	private static View findView(View view, Class<?> type) {
		// The root itself counts, so a ViewGroup type matches the root at once.
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			// Children are searched in index order, each subtree fully before the next, and the
			// first match wins; null means nothing below matched.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findView(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
