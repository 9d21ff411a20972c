/*
 * Supplies the seven pages of the overview pager and their titles. Titles are read from string
 * resources once in the constructor, and the page count is the number of titles. getItem creates a
 * new fragment for the requested position, stores it in the activity's fragments list at the same
 * index so the activity's casts reach the live instance, and returns that entry. Because
 * FragmentStatePagerAdapter may destroy and re-request pages, list entries are replaced whenever a
 * page is rebuilt.
 */
package de.renmevio.neueapps.controller.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.fragments.AodFragment;
import de.renmevio.neueapps.controller.fragments.CategoriesFragment;
import de.renmevio.neueapps.controller.fragments.OffersFragment;
import de.renmevio.neueapps.controller.fragments.OverviewFragment;
import de.renmevio.neueapps.controller.fragments.RecommendationsFragment;
import de.renmevio.neueapps.controller.fragments.ToplistsFragment;
import de.renmevio.neueapps.controller.fragments.facebook.FacebookFragment;

/**
 * Class for the ViewPager adapter
 *
 */
public class MyPagerAdapter extends FragmentStatePagerAdapter {
	final OverviewActivity activity;
	/**
	 * Order must match the fragments list and the positions in onPageSelected.
	 */
	private final String[] titles;
	
	public MyPagerAdapter(OverviewActivity activity, FragmentManager fm) {
		super(fm);
		this. activity = activity;
		titles = new String[] {
				activity.getString(R.string.page_title_categories),
				activity.getString(R.string.page_title_aod),
				activity.getString(R.string.page_title_latest_apps),
				activity.getString(R.string.page_title_friends_apps),
				activity.getString(R.string.page_title_offers),
				activity.getString(R.string.page_title_recommendations),
				activity.getString(R.string.page_title_toplists)
				};
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			CategoriesFragment cf = new CategoriesFragment();
			// Every case writes the new instance into the activity's list before it is returned,
			// keeping list and pager in sync.
			OverviewActivity.getFragments(activity).set(position, cf);
			break;
		case 1:
			AodFragment af = new AodFragment();
			OverviewActivity.getFragments(activity).set(position, af);
			break;
		case 2:
			OverviewFragment of = new OverviewFragment();
			OverviewActivity.getFragments(activity).set(position, of);
			break;
		case 3:
			FacebookFragment ff = new FacebookFragment();
			OverviewActivity.getFragments(activity).set(position, ff);
			break;
		case 4:
			OffersFragment offrf = new OffersFragment();
			OverviewActivity.getFragments(activity).set(position, offrf);
			break;
		case 5:
			RecommendationsFragment re = new RecommendationsFragment();
			OverviewActivity.getFragments(activity).set(position, re);
			break;
		case 6:
			ToplistsFragment tf = new ToplistsFragment();
			OverviewActivity.getFragments(activity).set(position, tf);
			break;
		default:
			OverviewFragment dtOf = new OverviewFragment();
			OverviewActivity.getFragments(activity).set(position, dtOf);
			break;
		}
		
		// Reads back the entry just stored, so the returned fragment is always the one the
		// activity holds.
		return OverviewActivity.getFragments(activity).get(position);
	}
	
}
