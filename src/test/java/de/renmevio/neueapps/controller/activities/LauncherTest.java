package de.renmevio.neueapps.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import backendstub.Backend;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void launcherStartReachesOverview() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, launch).setup().get();
		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(OverviewActivity.class.getName(), next.getComponent().getClassName());

		OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) overview.findViewById(R.id.pager);
		for (int i = 0; i < 7; i++) {
			pager.setCurrentItem(i);
			TestSupport.waitFor(() -> true);
			Fragment fragment = OverviewActivity.getFragments(overview).get(pager.getCurrentItem());
			ListView list = findList(fragment.getView());
			ListAdapter adapter = list == null ? null : list.getAdapter();
			System.out.println("tab " + i + " " + fragment.getClass().getSimpleName() + ": "
					+ (adapter == null ? "-" : adapter.getCount()));
		}
	}

	static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
