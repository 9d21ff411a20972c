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
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.AppReviewActivity;
import de.renmevio.neueapps.controller.activities.ToplistReviewsActivity;
import de.renmevio.neueapps.controller.adapters.ToplistReviewsAdapter;
import de.renmevio.neueapps.model.asynctasks.LoadAppReviewsTask;
import de.renmevio.neueapps.model.listener.AppReviewsLoadedListener;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.viewholder.AppReviewViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;

/**
 * This fragment displays the different app reviews corresponding to a toplist.
 *
 * @see ToplistReviewsActivity
 * @see ToplistReviewsAdapter
 */
public class ToplistReviewsFragment extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AppReviewsLoadedListener, OnRefreshListener {

    // singleton
    private static ToplistReviewsFragment instance;

    protected ToplistReviewsActivity mActivity;
    protected DatabaseManager mDbManager;
    protected CategoryManager mCategoryManager;

    private View rootView;
    private ArrayAdapter<AppReview> adapter;
    private ListView listView;
    private int scrollPosition;
    private ArrayList<String> packageNames;
    private List<AppReview> reviews;
    private PullToRefreshAttacher pullToRefreshAttacher;

    private String searchString;

    /**
     * Returns the {@code ToplistReviewsFragment} instance.
     *
     * @return {@code ToplistReviewsFragment} instance
     */
    public static ToplistReviewsFragment getInstance() {
        if (instance == null) {
            instance = new ToplistReviewsFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate the layout
        rootView = inflater.inflate(R.layout.fragment_list, null);
        pullToRefreshAttacher = ((ToplistReviewsActivity) this.getActivity()).getPullToRefreshAttacher();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ToplistReviewsActivity) activity;

        mCategoryManager = CategoryManager.getInstance(MyApplication.getContext());
        mDbManager = DatabaseManager.getInstance(MyApplication.getContext());
    }

    /**
     * Show the content for the desired toplist sorting.
     */
    public void showNewToplistReviews() {

        reviews = mDbManager.getToplistReviews(packageNames, mActivity.getCurrentSortOrder(), 0);

        adapter = new ToplistReviewsAdapter(this, mActivity, R.layout.list_row, reviews);
        bindAdapter(adapter);
    }

    /**
     * Bind the {@code listView} with an adapter.
     *
     * @param listAdapter the list adapter providing the list items
     */
    private void bindAdapter(ListAdapter listAdapter) {

        if (listView == null) {

            listView = (ListView) rootView.findViewById(R.id.list);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);

            if (pullToRefreshAttacher != null)
                pullToRefreshAttacher.addRefreshableView(listView, this);
        }

        listView.setAdapter(listAdapter);

        if (listAdapter.getCount() > 0)
            listView.setSelection(0);
        else {
            listView.setSelection(this.scrollPosition);
            listView.postInvalidate();
        }
    }

    /**
     * Saves the current scroll position.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollPosition = firstVisibleItem;
    }

    /**
     * Called when the scroll state of {@code listView} changes.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Called when an item in the {@code listView} was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // get the corresponding object and add it to the intent
        AppReview review = ((AppReviewViewHolder)v.getTag()).getReview();

        if (review != null) {

            Intent intent = new Intent(MyApplication.getContext(), AppReviewActivity.class);
            intent.putExtra("reviewId", review.getId());
            this.getActivity().startActivity(intent);
        }
    }

    /**
     * Set the desired {@code adapter} and bind it to the {@code listView}.
     *
     * @param adapter the desired {@code ToplistReviewsAdapter} instance
     */
    public void setAdapter(ToplistReviewsAdapter adapter) {
        this.adapter = adapter;

        bindAdapter(this.adapter);
    }

    /**
     * Set the desired {@code searchString}
     *
     * @param s the desired {@code String} to search for
     */
    public void setSearchString(String s) {

        this.searchString = s;
    }

    /**
     * Get the desired matching {@code AppReview}s
     *
     * @return the desired {@code List<AppReview>}
     */
    public List<AppReview> getMatchingToplistReviews() {

        List<AppReview> matchedReviews = new ArrayList<AppReview>();

        String lSearchString = searchString.toLowerCase(Locale.GERMAN);

        for (AppReview review : reviews) {

            if (review.getTitle().toLowerCase(Locale.GERMAN).contains(lSearchString))
                matchedReviews.add(review);
        }

        return matchedReviews;
    }

    /**
     * Set the desired {@code pnames}
     *
     * @param pnames the desired {@code ArrayList<String>}
     */
    public void setPnamesList(ArrayList<String> pnames) {

        this.packageNames = pnames;
    }

    @Override
    public void onRefreshStarted(View view) {
        new LoadAppReviewsTask(this).execute();
    }

    /**
     * When the app reviews have been loaded, stop the refreshing and show the content.
     *
     * @param modified {@code Boolean} value if the data has been modified
     */
    @Override
    public void onAppReviewsLoaded(Boolean modified) {

        pullToRefreshAttacher.setRefreshComplete();

        if (modified)
            showNewToplistReviews();
    }

}
