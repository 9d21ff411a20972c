package de.renmevio.neueapps.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.AppReviewActivity;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import de.renmevio.neueapps.controller.adapters.ChronologicalAdapter;
import de.renmevio.neueapps.controller.adapters.OverviewAdapter;
import de.renmevio.neueapps.model.asynctasks.LoadAppReviewsTask;
import de.renmevio.neueapps.model.listener.AppReviewsLoadedListener;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.enums.MenuTag;
import de.renmevio.neueapps.model.objects.viewholder.AppReviewViewHolder;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;

/**
 * The class for the apps of the day, shown in a single {@link OverviewFragment} subclass.
 */
public class AodFragment extends OverviewFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        AppReviewsLoadedListener, OnRefreshListener {

    // Reference to the used data adapter
    private ArrayAdapter<AppReview> adapter;

    // Boolean indicating if there are further reviews available
    private boolean moreAvailable;

    // Variable for remembering the position in list/grid view while refreshing data
    private int firstVisible;

    // String used for search dialog contents
    private String searchString;

    // Reference to root view
    private View rootView;

    // Reference to the used pull to refresh attacher instance
    private PullToRefreshAttacher attacher;

    // Reference to the displayed list view
    private StickyListHeadersListView listView;

    /**
     * The attacher must be fetched before showNewOverview, because setupListView registers the
     * list with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fetch custom pull to refresh attacher from parent class OverviewActivity
        attacher = ((OverviewActivity)getActivity()).getPullToRefreshAttacher();
        // The root is null, so layout_* attributes on the XML root element are not applied.
        rootView = inflater.inflate(R.layout.fragment_listview, null);

        // Indicate that further AppReviews are available
        moreAvailable = true;
        // Needs rootView assigned above, since setupListView looks the list view up inside it.
        showNewOverview();

        // Finally return the new view
        return rootView;
    }

    /**
     * Only defers to the superclass.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Stuff to do when we really want to use a new adapter instance for our views.
     */
    @Override
    public void showNewOverview() {
        // Assume that there are further overviews available
        moreAvailable = true;

        // Search category
        if (mActivity.getCurrentCategory() == MenuTag.SEARCH) {
            // Load matching AppReview objects
            List<AppReview> apps = mDbManager.getMatchingAodReviews(searchString,
                    "initialDatetime DESC", 0);

            // Create a new adapter instance and attach it to the list view
            adapter = new ChronologicalAdapter(this, mActivity, R.layout.fragment_overview_item, apps, false);
            setupListView(adapter);
        }

        // Display all items
        else {
            // Load all AppReview objects
            List<AppReview> apps = mDbManager.getAppsOfTheDay("initialDatetime DESC", 0);

            // Create a new adapter instance and attach it to the list view
            adapter = new ChronologicalAdapter(this, mActivity, R.layout.fragment_overview_item, apps, false);
            setupListView(adapter);
        }
    }

    /**
     * Does additional stuff when creating list views to show the overview for the first time.
     *
     * @param newAdapter The {@link ListAdapter} to assign to the new list/grid view.
     */
    private void setupListView(ListAdapter newAdapter) {
        // Tell the fragment's listener to wait for changes/scrolls
        if (listView == null) {
            // One-time wiring on the first call. Later calls only swap the adapter.
            listView = (StickyListHeadersListView) rootView.findViewById(R.id.listview);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
            if(attacher != null) {
                // Pull-to-refresh is registered on the inner list wrapped by the sticky-headers
                // view. It is skipped when the activity supplies no attacher.
                attacher.addRefreshableView(listView.getWrappedList(), this);
            }
        }

        // Assign adapter to the list view
        listView.setAdapter((StickyListHeadersAdapter) newAdapter);

        // Remember the current position for scrolling
        if(newAdapter.getCount() > 0) {
            // A non-empty adapter always starts at the top. Only an empty one falls back to the
            // remembered firstVisible.
            listView.setSelection(0);
        } else {
            listView.setSelection(firstVisible);
            listView.postInvalidate();
        }

        // Actualise adapter's data
        adapter.notifyDataSetChanged();

        // To achieve the effect StickyListHeaders turn out to be not what it promise
        listView.setDrawingListUnderStickyHeader(true);
        // Headers scroll away with the list instead of pinning to the top.
        listView.setAreHeadersSticky(false);
    }

    /**
     * Records the position that setupListView falls back to for an empty adapter.
     */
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

    /**
     * Every row's tag must be an AppReviewViewHolder. A holder without a review is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Get appReview object of clicked item
        AppReview appReview = ((AppReviewViewHolder)view.getTag()).getReview();

        // Display details
        if(appReview != null) {
            Intent intent = new Intent(MyApplication.getContext(), AppReviewActivity.class);
            // The extra key "reviewId" must match what AppReviewActivity reads.
            intent.putExtra("reviewId", appReview.getId());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public boolean furtherReviewsAvailable() {
        return this.moreAvailable;
    }

    /**
     * Adds additional {@link AppReview} objects to the internal {@link OverviewAdapter} assigned
     * to this fragment.
     *
     * @param startIndex The index of the AppReview to start loading at.
     */
    @Override
    public void addItems(int startIndex) {
        // startIndex is the number of reviews already shown, so each batch continues where the
        // last one ended.
        List<AppReview> apps;

        // Switch for search or standard requests
        switch (mActivity.getCurrentCategory()) {
            // Load apps depending on search string
            case MenuTag.SEARCH:
                apps = mDbManager.getMatchingAodReviews(searchString, "initialDatetime DESC", startIndex);
                break;

            // Load all apps at given position in descending order
            default:
                apps = mDbManager.getAppReviews("initialDatetime DESC", startIndex, MenuTag.AOD);
                break;
        }

        // If the last fetched list was not empty add loaded objects and notify the associated adapter
        if (apps.size() > 0) {
            // Avoid safety exception when directly calling modifying methods on attached adapter
            // while the list view is drawing
            adapter.setNotifyOnChange(false);

            // Avoid auto requests when populating the list/grid view
            listView.setVisibility(View.GONE);

            // Add newly fetched reviews
            ((OverviewAdapter) adapter).addReviews(apps);
            // ArrayAdapter.notifyDataSetChanged also switches notifyOnChange back to true. The
            // false set above therefore lasts for this one batch only.
            adapter.notifyDataSetChanged();

            // Re-show list view
            listView.setVisibility(View.VISIBLE);
            // The list becomes visible again before the redraw and relayout are requested, so both
            // apply to the shown list.
            listView.postInvalidate();
            listView.requestLayout();
        }

        // Indicate that there are no more AppReviews available
        // i.e. no need for further requests
        else {
            // Reached when a batch holds no review. Paging stays off until showNewOverview sets
            // moreAvailable back to true.
            this.moreAvailable = false;
        }
    }

    @Override
    public void setAdapter(OverviewAdapter adapter) {
        // Replaces the adapter and rebinds it through the same path as a fresh overview.
        this.adapter = adapter;
        setupListView(this.adapter);
    }

    @Override
    public void setSearchString(String searchString) {
        // Only stored. It takes effect on the next showNewOverview or addItems.
        this.searchString = searchString;
    }

    @Override
    public void onRefreshStarted(View view) {
        // Start asynchronous loading process
        new LoadAppReviewsTask(this).execute();
    }

    /**
     * result is unboxed, so it must not be null. The refresh indicator is cleared before the
     * check, so it also stops when nothing was loaded.
     */
    @Override
    public void onAppReviewsLoaded(final Boolean result) {
        // Clear animations
        attacher.setRefreshComplete();

        // If the background task has loaded new app reviews notify the data adapter and recreate the view
        if (result) {
            // Builds a new adapter from offset 0 and re-enables paging.
            showNewOverview();
        }
    }


}
