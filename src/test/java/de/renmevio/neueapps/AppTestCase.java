package de.renmevio.neueapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import backendstub.Backend;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import de.renmevio.neueapps.controller.activities.SplashscreenActivity;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.Offer;
import de.renmevio.neueapps.model.objects.Toplist;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * What the tests of the app's jobs share: the backend stand-in and a fresh database and managers
 * per test (the app keeps them in singletons that would otherwise outlive a test's application),
 * the start from the launcher and taps on list rows.
 */
public abstract class AppTestCase {
	protected Backend backend;

	@Before
	public void startBackend() {
		backend = TestSupport.startBackend();
	}

	@After
	public void stopBackend() {
		backend.stop();
		TestSupport.dropSingletons();
		// the image loader keeps its first application's caches; the next application sets it up anew
		ImageLoader.getInstance().destroy();
	}

	/** Starts the splash screen as the launcher does. */
	protected static SplashscreenActivity splash() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashscreenActivity.class, launch).setup().get();
	}

	/** Starts the app from the launcher and returns the overview the splash screen opens. */
	protected static ActivityController<OverviewActivity> launch() {
		return Robolectric.buildActivity(OverviewActivity.class, next(splash(), OverviewActivity.class)).setup();
	}

	/** The next activity the given one starts, which must be of the given class unless that is null. */
	protected static Intent next(Activity from, Class<? extends Activity> expected) {
		TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (expected != null) {
			assertEquals(expected.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	/** The list of the given page or screen. */
	protected static View list(Fragment fragment) {
		return find(fragment.getView());
	}

	private static View find(View view) {
		if (view instanceof StickyListHeadersListView || view instanceof ListView) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Turns to the given overview page and returns its list view (the one pull to refresh watches).
	 */
	protected static ListView tab(OverviewActivity overview, int page) {
		((ViewPager) overview.findViewById(R.id.pager)).setCurrentItem(page);
		TestSupport.waitFor(() -> true);
		return rowsIn(OverviewActivity.getFragments(overview).get(page).getView());
	}

	/** The rows of the first list in the view. */
	protected static ListView rowsIn(View view) {
		return rows(find(view));
	}

	/**
	 * The texts of every row the list's adapter shows.
	 */
	protected static List<String> shownTexts(ListView list) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			addTexts(adapter.getView(i, null, list), texts);
		}
		return texts;
	}

	private static void addTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				addTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The rows of the list, a review list or the toplists. */
	protected static ListView rows(View list) {
		return list instanceof StickyListHeadersListView ? ((StickyListHeadersListView) list).getWrappedList()
				: (ListView) list;
	}

	/** The titles of the list's reviews, toplists or offers in their order. */
	protected static List<String> titles(View list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows(list).getAdapter().getCount(); i++) {
			Object item = rows(list).getAdapter().getItem(i);
			if (item instanceof AppReview) {
				titles.add(((AppReview) item).getTitle());
			} else if (item instanceof Toplist) {
				titles.add(((Toplist) item).getTitle());
			} else if (item instanceof Offer) {
				titles.add(((Offer) item).getTitle());
			}
		}
		return titles;
	}

	/** Taps the preference with the given key on a settings screen. */
	protected static void tapPreference(PreferenceActivity settings, int key) {
		tap(settings.getListView(), item -> item instanceof Preference
				&& settings.getString(key).equals(((Preference) item).getKey()));
	}

	/** Taps the first row of the list whose item passes the test, as the user would. */
	protected static void tap(View list, Predicate<Object> item) {
		ListView rows = rows(list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// header rows have no item
			if (rows.getAdapter().getItem(i) != null && item.test(rows.getAdapter().getItem(i))) {
				View row = rows.getAdapter().getView(i, null, rows);
				rows.performItemClick(row, i, rows.getAdapter().getItemId(i));
				return;
			}
		}
		fail("no such row");
	}
}
