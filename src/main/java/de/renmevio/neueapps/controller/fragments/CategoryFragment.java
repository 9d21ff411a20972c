package de.renmevio.neueapps.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.AppReviewActivity;
import de.renmevio.neueapps.controller.activities.CategoryActivity;
import de.renmevio.neueapps.controller.adapters.AlphabeticalAdapter;
import de.renmevio.neueapps.controller.adapters.ChronologicalAdapter;
import de.renmevio.neueapps.controller.adapters.OverviewAdapter;
import de.renmevio.neueapps.controller.adapters.RatingAdapter;
import de.renmevio.neueapps.model.asynctasks.LoadAppReviewsTask;
import de.renmevio.neueapps.model.listener.AppReviewsLoadedListener;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.manager.StickyViewsManager;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.enums.MenuTag;
import de.renmevio.neueapps.model.objects.viewholder.AppReviewViewHolder;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;

/**
 * The class for general app review categories. Shows all app review units depending of a category.
 */
public class CategoryFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AppReviewsLoadedListener, OnRefreshListener {

    // Reference to the hosting activity
    protected CategoryActivity mActivity;

    // Reference to the displayed list/grid view
    private StickyListHeadersListView listView;

    // Reference to the used data adapter
    private OverviewAdapter adapter;

    // Reference to the custom category manager
    protected CategoryManager mCategoryManager;

    // Reference to the custom database manager
    protected DatabaseManager mDbManager;

    // Reference to used Pull to refresh views
    protected PullToRefreshAttacher mPullToRefreshAttacher;

    // Boolean indicating if there are further reviews available
    private boolean moreAvailable;

    // Variable for remembering the position in list/grid view while refreshing data
    private int firstVisible;

    // String used for search dialog contents
    private String searchString;

    // View used for displaying an overview
    private View rootView;

    // Variable to store the category for instance important for requesting
    private int category;

    // Header view of the list view
    private View headerView;

    /**
     * The attacher must be set before showNewOverview, because applyAdapter registers the list
     * with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Create the new view
        rootView = inflater.inflate(R.layout.fragment_listview, null);
        // A new view's list is found and set up again by applyAdapter
        listView = null;

        // Fetch custom pull to refresh attacher from the main CategoryActivity instance
        mPullToRefreshAttacher = ((CategoryActivity) getActivity()).getPullToRefreshAttacher();

        // Indicate that we have not already tried to load with the current ordering
        moreAvailable = true;

        // Actually show the view
        showNewOverview();

        // Finally return the new view
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Remember reference to the hosting activity and fetch custom singleton managers
        mActivity = (CategoryActivity) activity;
        // Both managers are set here, before onCreateView runs, so showNewOverview can query
        // immediately.
        mCategoryManager = CategoryManager.getInstance(MyApplication.getContext());
        mDbManager = DatabaseManager.getInstance(MyApplication.getContext());
    }

    /**
     * Stuff to do when we really want to use a new adapter instance for our views.
     */
    public void showNewOverview() {
        // Assume that there are further overviews available
        moreAvailable = true;

        // Search category
        if(category == MenuTag.SEARCH) {
            // Load matching AppReview objects
            List<AppReview> apps = mDbManager.getMatchingCategoryReviews(searchString, mActivity.getCurrentSortOrder(), 0, category);

            // Create a new adapter instance
            adapter = new ChronologicalAdapter(this, mActivity, R.layout.fragment_overview_item, apps);
        }

        // Display all items
        else {
            // Load all AppReview objects
            List<AppReview> apps = mDbManager.getAppReviews(mActivity.getCurrentSortOrder(), 0, category);

            // Create a new adapter instance matching the sort order
            String sortOrder = mActivity.getCurrentSortOrder();

            // Sort strings are compared ignoring case, and the rating one matches only with its
            // leading space. If the order matches none of the three, adapter keeps whatever it
            // held before.
            if(sortOrder.equalsIgnoreCase("UPPER(title) ASC")) {
                adapter =  new AlphabeticalAdapter(this, mActivity, R.layout.fragment_overview_item, apps);
            } else if (sortOrder.equalsIgnoreCase("initialDatetime DESC")) {
                adapter =  new ChronologicalAdapter(this, mActivity, R.layout.fragment_overview_item, apps);
            } else if (sortOrder.equalsIgnoreCase(" rating DESC")) {
                adapter =  new RatingAdapter(this, mActivity, R.layout.fragment_overview_item, apps);
            }
        }

        // Also runs on refresh, so the header handling in applyAdapter is re-evaluated each time.
        applyAdapter(adapter);
    }

    /**
     * Does additional stuff when creating list views to show the overview for the first time.
     *
     * @param newAdapter The {@link ListAdapter} to assign to the new list/grid view.
     */
    private void applyAdapter(ListAdapter newAdapter) {
        // Tell the fragment's listener to wait for changes/scrolls
        if (listView == null) {
            // One-time wiring on the first call for a view. The header branch below is only
            // considered on later calls.
            listView = (StickyListHeadersListView) rootView.findViewById(R.id.listview);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
            if(mPullToRefreshAttacher != null) {
                mPullToRefreshAttacher.addRefreshableView(listView.getWrappedList(), this);
            }
        } else if(StickyViewsManager.getInstance(MyApplication.getContext()).isAppReviewSticky() && headerView != null) {
            // The adapter is detached before a header is added or removed. It is reattached just
            // after this block.
            listView.setAdapter(null);
            // The header is shown only when the current sticky header view's review belongs to
            // this fragment's category.
            if(CategoryManager.getInstance(MyApplication.getContext()).isCategory(category) && StickyViewsManager.getInstance(MyApplication.getContext()).getCurrentHeaderView().getAppReview().getCategory() == category) {
                // Guards against adding the same header twice across refreshes.
                if(listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(headerView);
                }
            } else {
                listView.removeHeaderView(headerView);
            }
        }

        // Assign adapter to the list view
        listView.setAdapter((StickyListHeadersAdapter) newAdapter);

        // Remember the current position for scrolling
        if(newAdapter.getCount() > 0) {
            // A non-empty adapter always starts at the top. Only an empty one uses the remembered
            // firstVisible.
            listView.setSelection(0);
        } else {
            listView.setSelection(firstVisible);
            listView.postInvalidate();
        }

        // Actualise adapter's data
        adapter.notifyDataSetChanged();

        // To achieve the effect StickyListHeaders turn out to be not what it promise
        listView.setDrawingListUnderStickyHeader(true);
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Set first visible item
        this.firstVisible = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Not interested
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Get appReview object of clicked item
        AppReview appReview = ((AppReviewViewHolder)view.getTag()).getReview();

        // Display details
        if(appReview != null) {
            Intent intent = new Intent(MyApplication.getContext(), AppReviewActivity.class);
            intent.putExtra("reviewId", appReview.getId());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Stays true until a fetched batch holds no review.
     */
    public boolean furtherReviewsAvailable() {
        return this.moreAvailable;
    }

    /**
     * Fetches more {@link AppReview} objects from the local SQLite database if they are available and notifies the associated
     * adapter for changes.
     *
     * @param offset The offset where the next fetch begins.
     */
    public void addItems(int offset) {
        // Define local variables
        List<AppReview> additionalAppReviews;

        // Load new items depending on search
        switch(category) {
            // In search mode the fetch is not limited to the category, unlike the first page
            // loaded in showNewOverview.
            case MenuTag.SEARCH:
                // Load matching AppReview objects
                additionalAppReviews = mDbManager.getMatchingReviews(searchString, mActivity.getCurrentSortOrder(), offset);
                break;

            default:
                // Load all AppReview objects
                additionalAppReviews = mDbManager.getAppReviews(mActivity.getCurrentSortOrder(), offset, category);
                break;
        }

        // If the last fetched list was not empty add loaded objects and notify the associated adapter
        if (additionalAppReviews.size() > 0) {
            // Avoid safety exception when directly calling modifying methods on attached adapter
            // while the list view is drawing
            this.adapter.setNotifyOnChange(false);

            // Avoid auto requests when populating the list/grid view
            listView.setVisibility(View.GONE);

            // Add newly fetched reviews
            this.adapter.addReviews(additionalAppReviews);

            // This also resets notifyOnChange to true, so the false set above lasts for this batch
            // only.
            this.adapter.notifyDataSetChanged();

            // Re-show list view
            listView.setVisibility(View.VISIBLE);
            // The list becomes visible first, then the redraw and relayout are requested.
            listView.postInvalidate();
            listView.requestLayout();
        }

        // Indicate that there are no more AppReviews available
        // i.e. no need for further requests
        else {
            // Reached for an empty batch. Paging stops until showNewOverview runs.
            this.moreAvailable = false;
        }
    }

    /**
     * Swaps in the given adapter and rebinds it, including the header check in applyAdapter.
     */
    public void setAdapter(OverviewAdapter adapter) {
        this.adapter = adapter;
        applyAdapter(this.adapter);
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    /**
     * Stores the current category in an internal int variable for instance important when requesting.
     *
     * @param category Number representing app review category.
     */
    public void setCategory(int category) {
        // Read by showNewOverview and addItems. Set it before onCreateView, or the field's default
        // of 0 is used.
        this.category = category;
    }

    @Override
    public void onRefreshStarted(View view) {
        // Start asynchronous loading process
        new LoadAppReviewsTask(this).execute();
    }

    /**
     * result is unboxed, so it must not be null. The indicator is cleared whether or not anything
     * loaded.
     */
    @Override
    public void onAppReviewsLoaded(final Boolean result) {
        // Clear animations
        mPullToRefreshAttacher.setRefreshComplete();

        // If the background task has loaded new app reviews notify the data adapter and recreate the view
        if (result) {
            // Reloads from offset 0 with the current sort order and re-enables paging.
            showNewOverview();
        }
    }
}
