package de.renmevio.neueapps.controller.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.fragments.ToplistReviewsFragment;
import de.renmevio.neueapps.model.manager.CategoryManager;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

/**
 * Activity that shows the reviews of a toplist
 *
 */
public class ToplistReviewsActivity extends SherlockFragmentActivity {

	ToplistReviewsFragment reviewsFragment;

	private ActionBar actionBar;

	private MenuItem menuItem;
	
	/** The current title of the activity */
	private String title;
	
	/** Attacher for the pull to refresh */
	private PullToRefreshAttacher pullToRefreshAttacher;
	/** Category Manager */
	protected CategoryManager mCategoryManager;

	/** the tracker that is responsible for Google Analytics data*/
	private Tracker tracker;

	/** Current SortOrder */
	private String sortOrder;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// Must equal the literal used by the date sort item. The first date click then counts as a
		// no-op and sends no analytics event.
		sortOrder = "initialDatetime DESC";
		
		// Create fragment that show the list of review summaries
		reviewsFragment = new ToplistReviewsFragment();
		// getStringArrayListExtra returns null when the "reviewIds" extra is absent, and null is
		// then what the fragment receives.
		reviewsFragment.setPnamesList(getIntent().getStringArrayListExtra("reviewIds"));
		title = getIntent().getStringExtra("title");

		// Initialize Pull To Refresh
		pullToRefreshAttacher = PullToRefreshAttacher.get(this);

		// Start transaction to show the reviews fragment
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(android.R.id.content, reviewsFragment);
		
		// Commit transaction
		transaction.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new tracker is created on every start. The sort handlers use it, so they rely on
		// onStart having run first.
		tracker = GoogleAnalytics.getInstance(this.getApplicationContext()).newTracker(R.xml.analytics_config);

		// Show the toplist reviews
		reviewsFragment.showNewToplistReviews();
	}

	/**
	 * Activity/App Tracking Stuff
	 */
	@Override
	protected void onResume(){
		super.onResume();
		AppEventsLogger.activateApp(this.getApplicationContext());
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate( R.menu.activity_toplist_reviews, menu );
		
		actionBar = getSupportActionBar();
		// The title comes from the "title" intent extra read in onCreate.
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		ColorDrawable blue = new ColorDrawable(getResources().getColor(R.color.actionbar_default_color));
		actionBar.setLogo(blue);
		
		// Hide the share item
		menuItem = menu.findItem(R.id.menu_item_share);
		menuItem.setVisible(false);

		return super.onCreateOptionsMenu( menu );
	}

	@Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case R.id.menu_item_sort_date:
            	// Choosing the order already in use does nothing: no reload and no analytics
            	// event.
            	if(!getCurrentSortOrder().equalsIgnoreCase("initialDatetime DESC")){
            		setCurrentSortOrder("initialDatetime DESC");
            		reviewsFragment.showNewToplistReviews();
            		tracker.send(new HitBuilders.EventBuilder()
            				.setCategory("sort_action")
            				.setAction("Sort filter clicked")
            				.setLabel(getString(R.string.google_analytics_label_sort_by_date))
            				.build());
            	}
                break;
            case R.id.menu_item_sort_title:
            	if(!getCurrentSortOrder().equalsIgnoreCase("UPPER(title) ASC")){
            		setCurrentSortOrder("UPPER(title) ASC");
            		reviewsFragment.showNewToplistReviews();
            		tracker.send(new HitBuilders.EventBuilder()
            				.setCategory("sort_action")
            				.setAction("Sort filter clicked")
            				.setLabel(getString(R.string.google_analytics_label_sort_by_title))
            				.build());
            	}
                break;
            case R.id.menu_item_sort_rating:
            	// The leading space is part of the stored value. The check and the setter use the
            	// same literal and must change together.
            	if(!getCurrentSortOrder().equalsIgnoreCase(" rating DESC")){
            		setCurrentSortOrder(" rating DESC");
            		reviewsFragment.showNewToplistReviews();
            		tracker.send(new HitBuilders.EventBuilder()
            				.setCategory("sort_action")
            				.setAction("Sort filter clicked")
            				.setLabel(getString(R.string.google_analytics_label_sort_by_rating))
            				.build());
            	}
            	break;
            case android.R.id.home:
				onBackPressed();
			    break;
            default:
                // Unhandled items return the superclass result. Handled ones return true below.
                return super.onOptionsItemSelected( item );
        }

        return true;
    }

	/**
	 * Gets the currently used Order for the {@link Review} data
	 * @return the current SQL order
	 */
	public String getCurrentSortOrder() {
		// The SQL ORDER BY text last set through setCurrentSortOrder.
		return sortOrder;
	}

	/**
	 * Sets the current used order for the {@link Review} data
	 * @param currentSortOrder
	 */
	public void setCurrentSortOrder(String currentSortOrder) {
		this.sortOrder = currentSortOrder;
	}
	
	/**
	 * Gets the {@link PullToRefreshAttacher} that belongs to this activity
	 * @return the attacher that belongs to the activity
	 */
	public PullToRefreshAttacher getPullToRefreshAttacher(){
		return pullToRefreshAttacher;
	}
}
