package de.renmevio.neueapps.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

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
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.manager.StickyViewsManager;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.HeaderView;
import de.renmevio.neueapps.model.objects.enums.MenuTag;
import de.renmevio.neueapps.model.objects.viewholder.AppReviewViewHolder;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;

/**
 * The app reviews fragment shows the app reviews sorted according to some
 * property and manages clicks by the user.
 *
 */
public class OverviewFragment extends Fragment implements OnScrollListener,
        OnItemClickListener, AppReviewsLoadedListener, OnRefreshListener {
	
	/** The activity which calls the fragment. */
    public OverviewActivity mActivity;
    /** The manager which handles database queries. */
    protected DatabaseManager mDbManager;
    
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
    protected PullToRefreshAttacher mPullToRefreshAttacher;
    
    /**
     * Returns the list view of the given fragment.
     */
    public static StickyListHeadersListView getListView(OverviewFragment fragment) {
    	// Null until the first setupListView call.
    	return fragment.listView;
    }
    
    /**
     * Returns the header view of the given fragment.
     */
    public static View getHeaderView(OverviewFragment fragment) {
    	// Null if no HeaderView was current when the list was first set up.
    	return fragment.headerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_overview,
        		null);
        // Setup PullToRefreshAttacher
        OverviewActivity hostActivity = (OverviewActivity) getActivity();
        // Must be fetched before showNewOverview because the list is registered for
        // pull-to-refresh only on the first setupListView call.
        mPullToRefreshAttacher = hostActivity.getPullToRefreshAttacher();
        
        // Currently there are potentially further app reviews available
        moreReviewsAvailable = true;
        
        // Shows initial overview
        showNewOverview();
        
        return rootView;
    }
    
    /**
     * onAttach runs before onCreateView, so mActivity and mDbManager are set when the first
     * overview is built. The host must be an OverviewActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        mActivity = (OverviewActivity) activity;
        // Initialize DatabaseManager
        mDbManager = DatabaseManager.getInstance(MyApplication.getContext());
    }
    
    /**
     * Shows an completely new overview of app reviews, replacing the old 
     * dataset with a new one. Decides according to the currently choosen
     * sort order, which adapter has to be used.
     */
    public void showNewOverview() {
    	// Currently there are potentially further app reviews available
        moreReviewsAvailable = true;
    	
    	// MenuTag.SEARCH shows search results for searchString and always uses the chronological
    	// adapter, whatever the sort order.
    	List<AppReview> appReviews = null;
    	// Get currently selected app reviews from DatabaseManager
    	// and choose appropriate adapter
    	if (mActivity.getCurrentCategory() == MenuTag.SEARCH) {			
			appReviews = mDbManager.getMatchingReviews(
	        		searchString,
	        		mActivity.getCurrentSortOrder(),
	        		0);
			// Create a new chronological adapter if the user searched
			adapter = new ChronologicalAdapter(this,
					mActivity,
					R.layout.overview_list_item_card,
					appReviews,
					true);
		}
    	else {
    		appReviews = mDbManager.getAppReviews(mActivity.getCurrentSortOrder(), 0,
    				MenuTag.LATEST_APPS);
    		
			// Create a completely new adapter according to the choosen sort order
			String sortBy = mActivity.getCurrentSortOrder();
			// The sort strings must match getCurrentSortOrder exactly apart from case, including
			// the leading space in " rating DESC". If none matches, adapter keeps the instance
			// from the previous call, with its old data.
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
     * Initializes the list view (only the first time) and sets the new given
     * adapter.
     * @param listAdapter the adapter to set
     */
    private void setupListView(ListAdapter listAdapter) {
    	// Listeners, pull-to-refresh and the header are set up only on the first call. Later calls
    	// only adjust the header and swap the adapter.
    	if (listView == null) {
    		// Find by id
    		listView = (StickyListHeadersListView) rootView.
    				findViewById(R.id.listview);
    		// Set callbacks to react on scrolling the list and clicking an item
    		listView.setOnScrollListener(this);
    		listView.setOnItemClickListener(this);
    		
    		// Add ListView to the PullToRefreshAttacher
    		if (mPullToRefreshAttacher != null) {
    		    // The refresh gesture is attached to the list wrapped inside the sticky-header
    		    // view, not to the wrapper.
    		    mPullToRefreshAttacher.addRefreshableView
    		    	(listView.getWrappedList(), OverviewFragment.this);
    		}
    		
    		// Add the current header view, if any
        	HeaderView view = StickyViewsManager.getInstance(MyApplication.getContext()).getCurrentHeaderView();
    		if (view != null) {
    			// This header is added before the adapter is set below, because older ListView
    			// versions reject addHeaderView once an adapter is set. A layout id not handled by
    			// the switch still gets added, just without listeners.
    			headerView = mActivity.getLayoutInflater().inflate(view.getLayoutId(), null);
	    		if (headerView != null) {
		    	    switch (view.getLayoutId()){
		    	        case R.layout.overview_header_dismiss:
		    	        	TextView headerText = (TextView) headerView.findViewById(R.id.header_text);
		    	        	headerText.setText(MyApplication.getContext().getString(view.getTextId()));
		    	            Button buttonDismiss = (Button) headerView.findViewById(R.id.header_dismiss);
		    	            buttonDismiss.setOnClickListener(new OverviewHeaderDismissClickListener(this, view));
		    	            break;
		    	        case R.layout.overview_header_action:
		    	        	TextView headerTextAction = (TextView) headerView.findViewById(R.id.header_action_text);
		    	        	headerTextAction.setText(MyApplication.getContext().getString(view.getTextId()));
		    	        	
		    	        	Button buttonAction = (Button) headerView.findViewById(R.id.header_action);
		    	            buttonAction.setOnClickListener(new OverviewHeaderActionClickListener(this, view));
		    	            
		    	            Button buttonDismissAction = (Button) headerView.findViewById(
		    	                    R.id.header_dismiss_action);
		    	            buttonDismissAction.setOnClickListener(new OverviewHeaderCloseClickListener(this, view));
		    	            break;
		    	        default:
		    	            // Do nothing
		    	            break;
		    	    }
	    			// Add header view above the first app review
		    		listView.addHeaderView(headerView);
	    		}
    		}
    	}
    	// Check if advice should be sticky or not
    	else if (StickyViewsManager.getInstance(MyApplication.getContext()).isAppReviewSticky()) {
    		// Remove the adapter before changing the header views
    		if (headerView != null) {
        		// The adapter is removed first so the header can be added or removed. In category
        		// MenuTag.MENU the header is added once; in any other category it is taken off.
        		listView.setAdapter(null);
        		if (mActivity.getCurrentCategory() == MenuTag.MENU) {
        			if (listView.getHeaderViewsCount() == 0) {
        				listView.addHeaderView(headerView);
        			}
        		}
        		else {
        			listView.removeHeaderView(headerView);
        		}
    		}
    	}
    	// Set new adapter
    	listView.setAdapter((StickyListHeadersAdapter) listAdapter);
        
    	// Set selected item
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
    
    /**
     * Rows without an AppReviewViewHolder tag, such as the header, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent,
    		View view,
    		int position,
    		long id) {
		// Retrieve ViewHolder
    	AppReviewViewHolder holder = (AppReviewViewHolder) view.getTag();
    	
    	// Return if no AppReview is found
    	if (holder == null)
    		return;
    	
    	// Start review activity to show the clicked app review
    	AppReview review = holder.getReview();
    	if (review != null) {
			Intent intent = new Intent(MyApplication.getContext(), AppReviewActivity.class);
			intent.putExtra("reviewId", review.getId());
			getActivity().startActivity(intent);
    	}
    }
    
    /**
     * Adds further app reviews/items to the adapter.
     * 
     * @param limit passed on to the database query
     */
    public void addItems(int limit) {
    	// Get app reviews chosen by the user
    	List<AppReview> appReviews =  null;
    	// limit is passed to the query unchanged. MenuTag.SEARCH pages through search results; all
    	// others query with MenuTag.LATEST_APPS, as showNewOverview does.
    	switch (mActivity.getCurrentCategory()) {
    		case MenuTag.SEARCH:
    			appReviews = mDbManager.getMatchingReviews(
    	        		searchString,
    	        		mActivity.getCurrentSortOrder(),
    	        		limit);
    			break;
    		default:
    			appReviews = mDbManager.getAppReviews(mActivity.getCurrentSortOrder(),
    				limit, MenuTag.LATEST_APPS);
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
            // Auto-notify was off during addReviews, so the list redraws only once, while hidden.
            // ArrayAdapter's notifyDataSetChanged also turns auto-notify back on.
            listView.requestLayout();
    	}
    	else {
    		// An empty batch ends paging. Only showNewOverview or onCreateView set this back to
    		// true.
    		moreReviewsAvailable = false;
    	}
    }
    
    /**
     * Returns <code>true</code>, if there are further app reviews available
     * which could be loaded in <code>addItems()</code>.
     * 
     * @return <code>true</code> further reviews are available
     * 
     * @see OverviewFragment#addItems(int)
     */
    public boolean furtherReviewsAvailable() {
    	// Reset to true by every showNewOverview; set to false by addItems once a batch holds no
    	// review.
    	return moreReviewsAvailable;
    }
    
    /**
     * Sets the adapter for the app review list.
     * 
     * @param adapter the adapter to set
     */
    public void setAdapter(OverviewAdapter adapter) {
		// The field is set first because setupListView notifies this.adapter, not its argument.
		// The cast in setupListView means the adapter must also implement
		// StickyListHeadersAdapter.
		this.adapter = adapter;
		setupListView(this.adapter);
	}
    
    /**
     * Sets the search string for the current list of results.
     * 
     * @param q the search string
     */
    public void setSearchString(String q) {
    	// Takes effect only on the next showNewOverview or addItems, and only in MenuTag.SEARCH.
    	this.searchString = q;
    }

    /**
     * LoadAppReviewsTask reports its result through onAppReviewsLoaded.
     */
    @Override
	public void onRefreshStarted(View view) {
		// Load app reviews and show them
		new LoadAppReviewsTask(this).execute();
	}
	
	@Override
	public void onAppReviewsLoaded(Boolean success) {
		// The indicator is stopped on failure too; the list is rebuilt only on success.
		mPullToRefreshAttacher.setRefreshComplete();
		
		if (success) {
			// Show new app reviews
			showNewOverview();
		}
	}
}
