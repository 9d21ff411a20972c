package de.renmevio.neueapps.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import de.renmevio.neueapps.controller.adapters.OffersAdapter;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.Offer;
import de.renmevio.neueapps.model.objects.viewholder.OfferViewHolder;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;

/**
 * This fragment shows all offers for apps.
 *
 */
public class OffersFragment extends Fragment implements OnScrollListener,
        OnItemClickListener, OnRefreshListener {
	
	/** The activity which calls the fragment. */
    protected OverviewActivity mActivity;
    /** The manager which handles categories. */
    protected CategoryManager mCategoryManager;
    /** The manager which handles database queries. */
    protected DatabaseManager mDbManager;
    
    /** The first visible item on the displayed offers list. */
    private int firstVisibleItem;
    
    /** The view which shows the offers. */
    private ListView offersList;
    /** The adapter of the listview. */
    private OffersAdapter adapter;
    
    /** The root view of the fragment. */
    private View rootView;
    
    /** Tracks actions of the user. */
	private Tracker tracker;
    
    /** The PullToRefreshAttacher which allows the user to swipe to trigger 
     * the reloading of the offers. */
    PullToRefreshAttacher pullToRefreshAttacher;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent. rootView must be set before showNewOverview, which looks up
        // the list inside it.
        rootView = inflater.inflate(R.layout.fragment_offers,
        		null);
        // A new view's list is found and set up again by setupListView
        offersList = null;
        // Setup PullToRefreshAttacher
        OverviewActivity hostActivity = (OverviewActivity) getActivity();
        // Fetched before showNewOverview because setupListView registers the list for
        // pull-to-refresh only on its first call. If the attacher is null, pull-to-refresh stays
        // off.
        pullToRefreshAttacher = hostActivity.getPullToRefreshAttacher();
        
        showNewOverview();
        
        return rootView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // The host must be an OverviewActivity or this cast throws ClassCastException. onAttach
        // runs before onCreateView, so mActivity and mDbManager are ready when the first overview
        // is built.
        mActivity = (OverviewActivity) activity;
        // Initialize DatabaseManager
        mDbManager = DatabaseManager.getInstance(MyApplication.getContext());
        
        // Track with Analytics
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(
        		MyApplication.getContext());
		// A new tracker is created on every attach. onItemClick uses it to record offer clicks.
		tracker = analytics.newTracker(R.xml.global_tracker);
    }
    
    /**
     * Shows an completely new overview, replacing the old dataset with a new 
     * one.
     */
    public void showNewOverview() {
    	List<Offer> appOffers = mDbManager.getOffers();
    	
    	// Create a completely new adapter
    	adapter = new OffersAdapter(this,
    			MyApplication.getContext(),
    			R.layout.overview_list_item_card,
    			appOffers);
    	
    	// Setup ListView with new adapter
    	setupListView(adapter);
    }
    
    /**
     * Initializes the list view (only the first time for a view) and sets the new given
     * adapter.
     * @param listAdapter the adapter to set
     */
    private void setupListView(ListAdapter listAdapter) {
    	// Listeners, header and pull-to-refresh are set up once per view; later calls just swap the
    	// adapter. The header is added before setAdapter below, since older ListView versions
    	// throw when a header is added after an adapter is set.
    	if (offersList == null) {
    		// Find by id
    		offersList = (ListView) rootView.findViewById(R.id.listview);
    		// Set callbacks to react on scrolling the list and clicking an item
    		offersList.setOnScrollListener(this);
    		offersList.setOnItemClickListener(this);
    		
			LayoutInflater inflater = mActivity.getLayoutInflater();
			// Add header view above the first offer
			View header = inflater.inflate(R.layout.overview_header, null);
			offersList.addHeaderView(header);
    		
    		// Add ListView to the PullToRefreshAttacher
    		if (pullToRefreshAttacher != null) {
    		    pullToRefreshAttacher.addRefreshableView(offersList,
    		    		OffersFragment.this);
    		}
    	}
    	// Set new adapter
    	offersList.setAdapter(listAdapter);
    	
    	// Set selected item
        int count = listAdapter.getCount();
        // count comes from the raw adapter, so the header row is not included. With offers the
        // list jumps to the top; with none it returns to the last position recorded by onScroll.
        if (count > 0){
        	// If offers available, scroll to top
        	offersList.setSelection(0);
        }
        else {
        	// Scroll to the offer at the position bevore reapplying the new
        	// adapter
        	offersList.setSelection(firstVisibleItem);
        	// Redraw listview
    		offersList.postInvalidate();
        }
		// Update view of adapter
        adapter.notifyDataSetChanged();
    }
    
    /**
     * firstVisibleItem is a list position, so the header row counts as position 0.
     */
    @Override
	public void onScroll(AbsListView view,
			int firstVisibleItem,
			int visibleItemCount,
			int totalItemCount) {
    	// Save the first visible item
    	this.firstVisibleItem = firstVisibleItem;
	}
    
    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
    
    /**
     * Rows without an OfferViewHolder tag, such as the header, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent,
    		View view,
    		int position,
    		long id) {
		// Retrieve ViewHolder
    	OfferViewHolder holder = (OfferViewHolder) view.getTag();
    	
    	// Return if no Offer is found
    	if (holder == null)
    		return;
    	
    	// Open the URL of the clicked offer
    	Offer o = holder.getOffer();
    	if (o != null) {
			// Track click with Google Analytics
	        tracker.send(new HitBuilders.EventBuilder()
	        	.setCategory("ui_action")
	        	.setAction("Offer clicked")
	        	.setLabel(o.getTitle())
	        	.build());
	        
	        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(o.getUrl()));
	    	// The offer URL opens in a separate task, in whatever app handles ACTION_VIEW for it.
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(i);
    	}
    }
    
    /**
     * Sets the adapter for the offers list.
     * 
     * @param adapter the adapter to set
     */
    public void setAdapter(OffersAdapter adapter) {
		// The field must be set first because setupListView calls notifyDataSetChanged on
		// this.adapter, not on its argument.
		this.adapter = adapter;
		setupListView(this.adapter);
	}

    /**
     * LoadData stops the refresh indicator when it finishes and calls showNewOverview only on
     * success.
     */
    @Override
	public void onRefreshStarted(View view) {
		// Load the offers and show them
		new LoadData(this).execute();
	}
}
