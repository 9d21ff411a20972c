package de.renmevio.neueapps.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.AppReviewActivity;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import de.renmevio.neueapps.controller.adapters.AlphabeticalAdapter;
import de.renmevio.neueapps.controller.adapters.ChronologicalAdapter;
import de.renmevio.neueapps.controller.adapters.OverviewAdapter;
import de.renmevio.neueapps.controller.adapters.RatingAdapter;
import de.renmevio.neueapps.model.asynctasks.LoadAppReviewsTask;
import de.renmevio.neueapps.model.listener.AppReviewsLoadedListener;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.enums.MenuTag;
import de.renmevio.neueapps.model.objects.viewholder.AppReviewViewHolder;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;

/**
 * This fragment is a sub-class of {@link OverviewFragment} which only handles
 * app reviews for which the user probably is interested in, according to the
 * selected categories.<br>
 * For this, the app reviews shown by the fragment are choosen from the 
 * database which are associated with the selected categories.<br>
 * If there are no app reviews for the choosen categories to show, a 
 * message is shown.
 *
 */
public class RecommendationsFragment extends OverviewFragment implements OnScrollListener,
        OnItemClickListener, AppReviewsLoadedListener, OnRefreshListener {
	
	/** The manager which holds the categories. */
    protected CategoryManager mCategoryManager;
    /** This is <code>true</code>, if no app review is existing for the 
     * selected categories of the user. */
    private boolean noReviews;
    
    /** The first visible item on the displayed app reviews list. */
    private int firstVisibleItem;
    /** If there are (potentially) more reviews available,
     * <code>moreReviewsAvailable</code> is true. */
    private boolean moreReviewsAvailable;
    /** The current search string. */
    private String searchString;
    
    /** The view which shows the app reviews. */
    private StickyListHeadersListView listView;
    /** The header of the ListView. */
    private View headerView;
    /** The adapter of the listview. */
    private ArrayAdapter<AppReview> adapter;
    
    /** The root view of the fragment. */
    private View rootView;
    
    /** The PullToRefreshAttacher which allows the user to swipe to trigger 
     * the loading of more reviews. */
    private PullToRefreshAttacher refreshAttacher;

    /**
     * This class redeclares the superclass's private fields, and the superclass's setupListView is
     * never reached from here. The superclass's listView, headerView and mPullToRefreshAttacher
     * therefore stay null, so OverviewFragment.getListView and getHeaderView return null for this
     * fragment. refreshAttacher is used instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_overview,
        		null);
        // Setup PullToRefreshAttacher
        OverviewActivity hostActivity = (OverviewActivity) getActivity();
        refreshAttacher = hostActivity.
        		getPullToRefreshAttacher();
        
        // Currently there are potentially further app reviews available
        moreReviewsAvailable = true;
        
        // Shows initial overview
        showNewOverview();
        
        return rootView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        // The superclass sets mActivity and mDbManager; only the CategoryManager is added here.
        super.onAttach(activity);
                
        // Initialize CategoryManager
        mCategoryManager = CategoryManager.getInstance(MyApplication.getContext());
    }
    
    @Override
    public void showNewOverview() {
    	// Currently there are potentially further app reviews available
        moreReviewsAvailable = true;
    	
    	List<AppReview> appReviews = null;
    	
    	// Get currently selected app reviews from DatabaseManager
    	// and choose appropriate adapter
    	if (mActivity.getCurrentCategory() == MenuTag.SEARCH) {			
			appReviews = mDbManager.getMatchingRecommendationsReviews(
	        		searchString,
	        		mActivity.getCurrentSortOrder(),
	        		0);
			// Search results never show the not-found header
			noReviews = false;
			// Create a new chronological adapter if the user searched
			adapter = new ChronologicalAdapter(this,
					mActivity,
					R.layout.overview_list_item_card,
					appReviews,
					true);
		}
    	else {
    		// Select all recommended categories, if they are not yet selected
    		for (Integer catId : mCategoryManager.getTopCategories()) {
    			// The top categories are marked selected before the selected categories are read
    			// below, so that the query can include them.
    			if (!mCategoryManager.getCategory(catId).isSelected()) {
    				mCategoryManager.setCategorySelected(catId, true);
    			}
    		}
    		// Retrieve selected categories from DatabaseManager
    		List<Integer> categories = mDbManager.getSelectedCategories();
    		
    		// After retrieving the selected categories from the database, load
    		// first app reviews for those categories
    		appReviews = mDbManager.
    				getAppReviewsForRecommendation(
    						mActivity.getCurrentSortOrder(),
    						0,
    						categories);
    		
    		// Set noReviews to true, if no app reviews available for the 
    		// selected categories
    		if (appReviews == null || appReviews.size() == 0) {
    			// noReviews decides whether the not-found header is shown and whether clicks are
    			// ignored. A null list counts as empty.
    			noReviews = true;
    		}
    		else {
    			noReviews = false;
    		}
    			
			// Create a completely new adapter according to the choosen sort order
			String sortBy = mActivity.getCurrentSortOrder();
			// Uses the same sort strings as OverviewFragment. An empty list still gets a new
			// adapter, with the not-found header shown above it.
			if (sortBy.equalsIgnoreCase("UPPER(title) ASC")) {
				adapter = new AlphabeticalAdapter(this,
						mActivity,
						R.layout.overview_list_item_card,
						appReviews,
						true);
			}
			else if (sortBy.equalsIgnoreCase("initialDatetime DESC")) {
				adapter = new ChronologicalAdapter(this,
						mActivity,
						R.layout.overview_list_item_card,
						appReviews,
						true);
			}
			else if (sortBy.equalsIgnoreCase(" rating DESC")) {
				adapter = new RatingAdapter(this,
						mActivity,
						R.layout.overview_list_item_card,
						appReviews,
						true);
			}
    	}
    	
    	// Setup ListView with new adapter
    	setupListView(adapter);
    }
    
    /**
     * Initializes the list view (only the first time), updates the header
     * view and sets the new given adapter.
     * @param listAdapter the adapter to set
     */
    private void setupListView(ListAdapter listAdapter) {
    	if (listView == null) {
    		// Find by id
    		listView = (StickyListHeadersListView) rootView.
    				findViewById(R.id.listview);
    		// Set callbacks to react on scrolling the list and clicking an item
    		listView.setOnScrollListener(this);
    		listView.setOnItemClickListener(this);
    		
    		// Add ListView to the PullToRefreshAttacher
    		if (refreshAttacher != null) {
    		    refreshAttacher.addRefreshableView
    		    	(listView.getWrappedList(), RecommendationsFragment.this);
    		}
    	}
    	else {
    		// Remove the old header view and adapter
    		if (headerView != null) {
        		// Unlike OverviewFragment, the header is rebuilt on every call. The old one is
        		// removed and the adapter cleared, so a new header can be added before setAdapter.
        		listView.removeHeaderView(headerView);
    		}
    		listView.setAdapter(null);
    	}
    	
    	// Show message when no app reviews are available
		if (noReviews) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			// A fresh not-found header is inflated each time. When reviews exist, headerView keeps
			// pointing to the last one removed.
			headerView = inflater.inflate(R.layout.overview_notfound, null);
    		listView.addHeaderView(headerView);
    		LinearLayout categoriesChooser = 
    			(LinearLayout) headerView.findViewById(R.id.categories_chooser);
			categoriesChooser.setOnClickListener(
						new RecommendationsCategoriesClickListener(this)
					);
		}
    	
    	// Set new adapter
    	listView.setAdapter((StickyListHeadersAdapter) listAdapter);
    	
        int count = listAdapter.getCount();
        // count excludes header rows. With reviews the list jumps to the top; with none it returns
        // to the last position recorded by onScroll.
        if (count > 0){
        	// If reviews available, scroll to top
        	listView.setSelection(0);
        }
        else {
        	// Scroll to the review at the position bevore reapplying the new
        	// adapter
        	listView.setSelection(firstVisibleItem);
        	// Redraw listview
    		listView.postInvalidate();
        }
		// Update view of adapter
        adapter.notifyDataSetChanged();
        // Lets rows draw beneath the sticky section header rather than starting below it.
        listView.setDrawingListUnderStickyHeader(true);
    }
    
    @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
    	// Save the first visible item
    	this.firstVisibleItem = firstVisibleItem;
	}
    
    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
    
    @Override
    public void onItemClick(AdapterView<?> parent,
    		View view,
    		int position,
    		long id) {
    	// With no reviews only the not-found header can be clicked. Returning here skips the
    	// holder lookup below, which has no null check.
    	if (noReviews)
    		// If no reviews is available, there is nothing to click
    		return;
    	
		// Retrieve ViewHolder
    	AppReviewViewHolder holder = (AppReviewViewHolder) view.getTag();
    	
    	// Start review activity to show the clicked app review
    	AppReview review = holder.getReview();
    	if (review != null) {
			Intent intent = new Intent(MyApplication.getContext(), AppReviewActivity.class);
			intent.putExtra("reviewId", review.getId());
			getActivity().startActivity(intent);
    	}
    }
    
    @Override
    public void addItems(int limit) {
    	// Get app reviews chosen by the user
    	List<AppReview> appReviews =  null;
    	// Search uses the recommendation-specific query. Otherwise a selected category is queried
    	// directly with MenuTag.RECOMMENDATIONS; with none selected, the top categories are queried.
    	switch (mActivity.getCurrentCategory()) {
    		case MenuTag.SEARCH:
    			appReviews = mDbManager.getMatchingRecommendationsReviews(
    	        		searchString,
    	        		mActivity.getCurrentSortOrder(),
    	        		limit);
    			break;
    		default:
    			if (mCategoryManager.isCategorySelected()) {
    				// If a category is selected, load the app reviews directly
        			appReviews = mDbManager.getAppReviews(mActivity.getCurrentSortOrder(),
        				limit, MenuTag.RECOMMENDATIONS);
    			}
    			else {
    				// ... otherwise get app reviews for the top categories
    				List<Integer> recommendedCatIds = mCategoryManager.getTopCategories();
	    			appReviews = mDbManager.
	    				getAppReviewsForRecommendation(
	    						mActivity.getCurrentSortOrder(),
	    						limit,
	    						recommendedCatIds);	    				
    			}
    			break;
    	}
    	
    	// Add app reviews to adapter
    	if (appReviews.size() > 0) {
    		// Disable auto-update for the adapter when changing its data set
    		adapter.setNotifyOnChange(false);
    		// Set visibility of list view to gone
    		listView.setVisibility(View.GONE);
        	((OverviewAdapter) adapter).addReviews(appReviews);        	
        	// Update view of adapter
            adapter.notifyDataSetChanged();
            // Set listview visible again
            listView.setVisibility(View.VISIBLE);
    		// Redraw listview
            listView.postInvalidate();
            // Same batching as OverviewFragment.addItems: an empty batch ends paging.
            listView.requestLayout();
    	}
    	else {
    		moreReviewsAvailable = false;
    	}
    }
    
    /**
     * Overridden because moreReviewsAvailable is redeclared here. The inherited method would read
     * the superclass's field, which this class never updates.
     */
    @Override
    public boolean furtherReviewsAvailable() {
    	return moreReviewsAvailable;
    }
    
    /**
     * Overridden so the adapter goes into this class's own field and list, not the superclass's.
     */
    @Override
    public void setAdapter(OverviewAdapter adapter) {
		this.adapter = adapter;
		// As in showNewOverview: only an empty list outside a search shows the not-found header
		noReviews = mActivity.getCurrentCategory() != MenuTag.SEARCH && adapter.getCount() == 0;
		setupListView(this.adapter);
	}
    
    /**
     * Overridden because searchString is redeclared here. The superclass's copy is never read by
     * this class.
     */
    @Override
    public void setSearchString(String q) {
    	this.searchString = q;
    }
    
    @Override
	public void onRefreshStarted(View view) {
		// Load app reviews and show them
		new LoadAppReviewsTask(this).execute();
	}
    
    @Override
	public void onAppReviewsLoaded(Boolean success) {
		// Uses this class's refreshAttacher, because the superclass's mPullToRefreshAttacher stays
		// null here.
		refreshAttacher.setRefreshComplete();
		
		if (success) {
			// Show new app reviews
			showNewOverview();
		}
	}
}
