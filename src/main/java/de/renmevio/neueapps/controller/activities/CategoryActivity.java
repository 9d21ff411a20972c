/*
 * Shows the reviews of one category inside a CategoryFragment and lets the action bar change the
 * sort order, run a search or open preferences. The category id comes from the launching intent
 * and is handed to the fragment. The current sort order is kept here and can be read back through
 * getCurrentSortOrder. A search replaces the fragment's adapter with the matching reviews from
 * DatabaseManager and sets searchActive; the next back press leaves that mode and reloads the
 * whole category instead of closing the activity. Sort changes and preference clicks are sent as
 * analytics events through the tracker created in onStart.
 */
package de.renmevio.neueapps.controller.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.adapters.ChronologicalAdapter;
import de.renmevio.neueapps.controller.fragments.CategoryFragment;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.AppReview;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

public class CategoryActivity extends SherlockFragmentActivity implements
		OnQueryTextListener {

	/**
	 * Comes from the intent extra "categoryId" and is -1 when that extra is missing; it is passed
	 * unchanged to the fragment, the title lookup and the database queries.
	 */
	private int categoryId;
	/**
	 * SQL-style ordering expression passed to the DatabaseManager queries. Each sort menu item
	 * writes its own fixed string, and both searching and leaving search reset it to newest-first.
	 */
	private String sortOrder;
	private Tracker tracker;
	/**
	 * True while search results are shown; onBackPressed checks it to decide whether to restore
	 * the category list or close the activity.
	 */
	private boolean searchActive;
	private ActionBar actionBar;
	private SearchView searchView;
	private MenuItem searchMenuItem;

	CategoryFragment categoryFragment;
	protected CategoryManager mCategoryManager;

	private PullToRefreshAttacher pullToRefreshAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		searchActive = false;
		sortOrder = "initialDatetime DESC";
		categoryId = getIntent().getIntExtra("categoryId", -1);

		// Init category manager
		mCategoryManager = CategoryManager
				.getInstance(getApplicationContext());

		// Create fragment
		categoryFragment = new CategoryFragment();
		categoryFragment.setCategory(categoryId);

		// Pull-to-Refresh
		pullToRefreshAttacher = PullToRefreshAttacher.get(this);

		// Add the fragment to the activity and commit the transaction
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Replacing the content of android.R.id.content puts the fragment into the activity's root
		// view without a layout file; the category is set on the fragment before this commit.
		fragmentTransaction.replace(android.R.id.content, categoryFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();

		/* Activate Google Analytics */
		GoogleAnalytics analytics = GoogleAnalytics
				.getInstance(getApplicationContext());
		tracker = analytics.newTracker(R.xml.default_tracker);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Activate facebook logging
		AppEventsLogger.activateApp(getApplicationContext());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.overview_menu, menu);

		// init action bar
		actionBar = getSupportActionBar();
		// The title is looked up in CategoryManager by the same categoryId, and onBackPressed
		// restores it this way after a search has changed it.
		actionBar.setTitle(mCategoryManager.getCategoryTitle(categoryId));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);

		// Replacement for application logo
		ColorDrawable drawable = new ColorDrawable(
				getResources().getColor(R.color.transparent));
		actionBar.setLogo(drawable);

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		// retrieve the SearchView
		searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();

		// The SearchView is wired only when the menu item supplies an action view; otherwise
		// searchMenuItem stays null, and onQueryTextSubmit collapses the search through it.
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setOnQueryTextListener(this);

			searchMenuItem = menu.findItem(R.id.action_search);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every handled item returns true; ids not handled here return whatever the superclass
		// returns.
		boolean keepTheMenuOpen = true;
		switch (item.getItemId()) {
		// Reply to the action bar's Up button
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			onBackPressed();
			break;
		case R.id.action_filter_newestToOlder:
			// Each sort case reloads and logs only when the order actually changes, so choosing
			// the active order again does nothing. The comparison ignores case but not spacing.
			if (!sortOrder.equalsIgnoreCase("initialDatetime DESC")) {
				sortOrder = "initialDatetime DESC";
				// sortOrder is updated before showNewOverview is called.
				categoryFragment.showNewOverview();
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("sort_action")
						.setAction("Sort filter clicked")
						.setLabel(getString(R.string.OverviewMenuFilterNewest))
						.build());
			}
			break;
		case R.id.action_filter_abToZ:
			if (!sortOrder.equalsIgnoreCase("UPPER(title) ASC")) {
				sortOrder = "UPPER(title) ASC";
				categoryFragment.showNewOverview();
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("sort_action")
						.setAction("Sort filter clicked")
						.setLabel(getString(R.string.OverviewMenuFilterAb))
						.build());
			}
			break;
		case R.id.action_filter_topTen:
			// This stored string begins with a space, and the check compares against the same
			// literal, so choosing this order a second time matches and is skipped.
			if (!sortOrder.equalsIgnoreCase(" rating DESC")) {
				sortOrder = " rating DESC";
				categoryFragment.showNewOverview();
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("sort_action")
						.setAction("Sort filter clicked")
						.setLabel(getString(R.string.OverviewMenuFilterTopTen))
						.build());
			}
			break;
		case R.id.action_preferences:
			Intent preferencesActivity = new Intent(getApplicationContext(),
					PreferencesActivity.class);
			startActivity(preferencesActivity);
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action").setAction("MenuTag clicked")
					.setLabel(getString(R.string.config_tracker_menu_settings))
					.build());
			break;
		default:
			keepTheMenuOpen = super.onOptionsItemSelected(item);
		}
		return keepTheMenuOpen;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		searchActive = true;
		// A search always lists its results newest-first, whatever order was chosen before.
		sortOrder = "initialDatetime DESC";
		actionBar.setTitle(R.string.SearchResults);

		categoryFragment.setSearchString(query);

		// Get reviews from SQLite DB
		List<AppReview> appReviews = DatabaseManager.getInstance(
				MyApplication.getContext()).getMatchingCategoryReviews(query,
				sortOrder, 0, categoryId);

		// Sort reviews chronologically
		ChronologicalAdapter adapter = new ChronologicalAdapter(
				categoryFragment, this, R.layout.app_review_item, appReviews);
		categoryFragment.setAdapter(adapter);
		// Collapsing the action view hides the query field once the query is submitted, while the
		// results stay in the fragment.
		searchMenuItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Queries of zero or one character are ignored and the current list stays as it is. For
		// example, typing "a" changes nothing, while "ab" runs a search on every further
		// keystroke.
		if (newText.length() <= 1) {
			return true;
		}
		searchActive = true;
		sortOrder = "initialDatetime DESC";
		actionBar.setTitle(R.string.SearchResults);

		categoryFragment.setSearchString(newText);

		// Get reviews from SQLite DB
		List<AppReview> appReviews = DatabaseManager.getInstance(
				MyApplication.getContext()).getMatchingCategoryReviews(newText,
				sortOrder, 0, categoryId);

		// Sort reviews chronologically
		ChronologicalAdapter adapter = new ChronologicalAdapter(
				categoryFragment, this, R.layout.app_review_item, appReviews);
		categoryFragment.setAdapter(adapter);
		return true;
	}

	public String getCurrentSortOrder() {
		return this.sortOrder;
	}

	public void setCurrentSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getCurrentCategory() {
		return this.categoryId;
	}

	public void setCurrentCategory(int categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public void onBackPressed() {
		// The first back press only leaves search mode: it resets the order to newest-first,
		// restores the category title and reloads all of the category's reviews at offset 0. Only
		// a back press outside search reaches the default behaviour.
		if (searchActive) {
			searchActive = false;
			sortOrder = "initialDatetime DESC";
			actionBar.setTitle(mCategoryManager.getCategoryTitle(categoryId));
			// Get reviews from SQLite DB
			List<AppReview> appReviews = DatabaseManager.getInstance(
					MyApplication.getContext()).getAppReviews(sortOrder, 0,
					categoryId);
			// Sort reviews chronologically
			ChronologicalAdapter adapter = new ChronologicalAdapter(
					categoryFragment, this, R.layout.app_review_item, appReviews);
			categoryFragment.setAdapter(adapter);

		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Returns the attacher created in onCreate; it is null before onCreate has run.
	 */
	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return pullToRefreshAttacher;
	}
}
