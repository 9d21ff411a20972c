/*
 * Shows toplists from the local database in a ListView, either all of them or those matching a
 * search string when the activity's category is MenuTag.SEARCH, ordered by the activity's current
 * sort order. The list is paged: showNewToplist loads from 0, and addItems appends the next batch
 * for the current size until an empty batch clears furtherAvailable. Pull-to-refresh runs
 * LoadToplistData, which on a background thread fetches toplists changed since a date stored in
 * shared preferences and inserts them into the database. On success it reloads the list on the UI
 * thread. A clicked row is sent to Google Analytics as an event and handed to the activity with a
 * newest-first sort order.
 */
package de.renmevio.neueapps.controller.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import de.renmevio.neueapps.controller.adapters.ToplistsAdapter;
import de.renmevio.neueapps.model.helper.ConnectionDetector;
import de.renmevio.neueapps.model.helper.DateHelper;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.Toplist;
import de.renmevio.neueapps.model.objects.enums.MenuTag;
import de.renmevio.neueapps.model.objects.viewholder.ToplistViewHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;

/**
 * This fragment displays the different toplists.
 *
 * @see OverviewActivity
 * @see ToplistsAdapter
 */
public class ToplistsFragment extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, OnRefreshListener {

    /**
     * Host activity, set in onAttach; it supplies the current category and sort order and receives
     * clicked toplists.
     */
    protected OverviewActivity mActivity;

    /**
     * Database singleton used for every toplist query; it is set in onAttach.
     */
    private DatabaseManager databaseManager;
    private View rootView;
    private ToplistsAdapter adapter;
    private ListView listView;
    /**
     * Cleared by addItems when a batch comes back empty and set to true again by showNewToplist;
     * callers read it through furtherToplistsAvailable to stop requesting more rows.
     */
    private boolean furtherAvailable;
    /**
     * Index of the first visible row, updated on every scroll; bindAdapter reapplies it only when
     * the new adapter is empty.
     */
    private int scrollPosition;
    /**
     * Read only while the category is MenuTag.SEARCH; it stays null until setSearchString is
     * called.
     */
    private String searchString;
    /**
     * Package-private and taken from the activity in onCreateView; the inner LoadToplistData reads
     * it to end the refresh indicator.
     */
    PullToRefreshAttacher pullToRefreshAttacher;
    /**
     * The toplist from the last clicked row, which is stored even when it is null.
     */
    private Toplist currentToplist;
    private Tracker tracker;

    /**
     * The fragment lifecycle runs onAttach before onCreateView, so mActivity and databaseManager
     * are already set when showNewToplist runs here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate the layout
        rootView = inflater.inflate(R.layout.fragment_list, null);

        // The attacher may be null; bindAdapter checks for that before it registers the list for
        // refreshing.
        pullToRefreshAttacher = ((OverviewActivity) this.getActivity()).getPullToRefreshAttacher();
        furtherAvailable = true;

        // Fills the list before the view is returned; rootView must be assigned first because
        // bindAdapter looks up the ListView inside it.
        showNewToplist();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mActivity = (OverviewActivity) activity;
        databaseManager = DatabaseManager.getInstance(MyApplication.getContext());

        // Get tracker.
        tracker = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.tracker);
    }

    /**
     * Show the content for the desired toplist sorting.
     */
    public void showNewToplist() {

        // A fresh load starts over from the first row, so an earlier end of endless scrolling no
        // longer holds.
        furtherAvailable = true;

        // MenuTag.SEARCH shows the search results
        if (mActivity.getCurrentCategory() == MenuTag.SEARCH) {
            // The final 0 asks for the first batch; addItems repeats the same query with the
            // current list size in its place.
            List<Toplist> toplists = databaseManager.getMatchingToplists(searchString, mActivity.getCurrentSortOrder(), 0);
            adapter = new ToplistsAdapter(this, mActivity, R.layout.list_row, toplists);
            bindAdapter(adapter);
        } else {
            List<Toplist> toplists = databaseManager.getToplists(mActivity.getCurrentSortOrder(), 0);
            adapter = new ToplistsAdapter(this, mActivity, R.layout.list_row, toplists);
            bindAdapter(adapter);
        }
    }

    /**
     * Bind the {@code listView} with an adapter.
     *
     * @param listAdapter the list adapter providing the list items
     */
    private void bindAdapter(ListAdapter listAdapter) {

        // The ListView and its listeners are set up only on the first bind; later binds just swap
        // the adapter, so the refresh view is not registered twice.
        if (listView == null) {

            listView = (ListView) rootView.findViewById(R.id.list);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);

            if (pullToRefreshAttacher != null)
                pullToRefreshAttacher.addRefreshableView(listView, this);
        }

        listView.setAdapter(listAdapter);

        // A non-empty list jumps to the top, while an empty one keeps the saved scroll position
        // and schedules a redraw.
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

        // The row's tag must be a ToplistViewHolder set by the adapter; the toplist is read from
        // it, not looked up by position.
        Toplist toplist = ((ToplistViewHolder) v.getTag()).getToplist();
        currentToplist = toplist;

        if (toplist != null) {

            // Build and send an Event.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("Toplist clicked")
                    .setLabel(toplist.getTitle())
                    .build());

            // The sort order is switched to initialDatetime DESC before the reviews are shown, so
            // a toplist's reviews start out newest first.
            mActivity.setCurrentSortOrder("initialDatetime DESC");

            mActivity.showToplistReviews(toplist);
        }
    }

    /**
     * Triggering this method provides the list view with additional items (endless scrolling).
     */
    public void addItems(int currentSize) {

        List<Toplist> toplists;

        // Makes the same choice as showNewToplist but passes currentSize where that method passes
        // 0; with 20 rows shown, for example, the query gets 20.
        switch (mActivity.getCurrentCategory()) {

            // search results
            case MenuTag.SEARCH:
                toplists = databaseManager.getMatchingToplists(searchString, mActivity.getCurrentSortOrder(), currentSize);
            break;

            default:
                toplists = databaseManager.getToplists(mActivity.getCurrentSortOrder(), currentSize);
            break;
        }

        // An empty batch turns furtherAvailable off; later calls still query the database but add
        // nothing.
        if (toplists.size() > 0) {
            // Automatic change notification is turned off while the batch is added, so the adapter
            // is notified once by the explicit call below; the list is hidden during the update
            // and then laid out again.
            adapter.setNotifyOnChange(false);
            listView.setVisibility(View.GONE);
            adapter.addToplists(toplists);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            listView.postInvalidate();
            listView.requestLayout();
        } else
            furtherAvailable = false;
    }

    /**
     * Returns if further {@link Toplist}s are available.
     *
     * @return <code>true</code> if further toplists are available, <code>false</code> otherwise
     */
    public boolean furtherToplistsAvailable() {
        return furtherAvailable;
    }

    /**
     * Set the desired {@code adapter} and bind it to the {@code listView}.
     *
     * @param adapter the desired {@code ToplistsAdapter} instance
     */
    public void setAdapter(ToplistsAdapter adapter) {
        // Replaces the adapter without reloading data; this adapter is also the one addItems
        // appends to.
        this.adapter = adapter;

        bindAdapter(this.adapter);
    }

    /**
     * Set the desired {@code searchString}
     *
     * @param s the desired {@code String} to search for
     */
    public void setSearchString(String s) {

        // Takes effect only on the next call to showNewToplist or addItems.
        this.searchString = s;
    }

    /**
     * Get the current {@code Toplist}
     *
     * @return the current {@code Toplist}
     */
    public Toplist getCurrentToplist()
    {
        return currentToplist;
    }

    /**
     * Refreshing the toplists.
     */
    @Override
    public void onRefreshStarted(View view) {
        // The sync runs on a background thread, and its result comes back to onPostExecute on the
        // UI thread.
        new LoadToplistData(this).execute();
    }

    /**
     * Loads new data from server via GET request and stores these data in the device's internal database.
     */
    public class LoadToplistData extends AsyncTask<Void, Void, Boolean> {
        /**
         * Fragment whose list is reloaded after a successful sync.
         */
        final ToplistsFragment fragment;

        public LoadToplistData(ToplistsFragment fragment){
            this.fragment = fragment;
        }

        /**
         * Application context used for the connectivity check, resources, preferences and
         * analytics reports.
         */
        private Context context = MyApplication.getContext();;

        @Override
        protected Boolean doInBackground(Void... params) {

            // Without a connection no request is made, and the refresh ends as a failure with the
            // list unchanged.
            if (ConnectionDetector.isConnectingToInternet(context)) {

                // First sync with server, then add new records to database and return
                boolean success = syncToplists();

                if (success)
                    return true;
                else
                    return false;
            }
            else
                return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // The indicator stops whatever the outcome, before any reload.
            pullToRefreshAttacher.setRefreshComplete();

            // Only a completed sync reloads the list from the first row; after a failure the list
            // stays as it is.
            if (success)
                fragment.showNewToplist();
        }

        /**
         * Get array of toplists from server since last update. If new data are available,
         * they will be added to the database.
         */
        private boolean syncToplists() {

            // Modification time of the last record in the previous batch; it stays 0 until a first
            // non-empty batch arrives.
            long newLastModifiedLong = 0;
            long currentLastModifiedLong;
            // Starts as the current time and ends as the time written back to preferences as the
            // new sync point.
            long currentDate;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());

            // The stored value is a formatted date string that is sent unchanged in the request; a
            // default is used until a first sync saves one.
            String currentLastModifiedDate = preferences.getString(context.getResources().getString(R.string.key_last_modified_date_toplists), "2013-12-03");
            DatabaseManager manager = DatabaseManager.getInstance(context);

            currentDate = DateHelper.getCurrentDateAsLong();

            currentLastModifiedLong = DateHelper.getLongfromFormattedDate(currentLastModifiedDate);

            // A new client is made for each sync; the finally block shuts down its connection
            // manager on every exit path.
            HttpClient httpclient = new DefaultHttpClient();

            try {

                // Each pass asks for records changed since currentLastModifiedDate, which moves to
                // the last record's date after each batch, so paging goes on until the server
                // returns nothing or the dates reach the start time.
                while (true) {

                    HttpResponse response = httpclient.execute(new HttpGet("http://www.toplists.example/wp-content/toplists/toplists_remote.php?frommodifieddate=" + currentLastModifiedDate));
                    StringBuilder builder = new StringBuilder();
                    // The body is decoded as UTF-8, and its lines are joined without line breaks.
                    InputStreamReader isr = new InputStreamReader(response.getEntity().getContent(), "UTF8");
                    BufferedReader reader = new BufferedReader(isr);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    isr.close();
                    reader.close();

                    String result = builder.toString();

                    JSONArray jArray;

                    // A reply shorter than two characters cannot hold a JSON array. The sync point
                    // becomes the last batch's date if any batch arrived, otherwise the date the
                    // sync started from; for example, one batch ending at T followed by an empty
                    // reply stores T.
                    if (result.length() < 2) {

                        // newLastModifiedLong is 0 if it's the first invocation
                        currentDate = newLastModifiedLong != 0 ? newLastModifiedLong : currentLastModifiedLong;

                        break;
                    } else {

                        // skip a leading character in front of the JSON array
                        if (!result.startsWith("["))
                            result = result.substring(1);

                        // Throws JSONException if the rest of the text is not an array, which ends
                        // the sync as a failure.
                        jArray = new JSONArray(result);

                        int length = jArray.length();

                        if (length > 0) {
                            // New data were found, update local database
                            manager.insertToplists(jArray);

                            // The last element is taken as the newest record, and its modifieddate
                            // becomes the start of the next request.
                            JSONObject toplist = (JSONObject) jArray.get(length - 1);

                            if (toplist != null) {

                                currentLastModifiedDate = toplist.getString("modifieddate");
                                // Example: the first batch ends at T, so newLastModifiedLong
                                // becomes T; if the next batch also ends at T, the value is
                                // replaced by the start time and the check below ends the loop.
                                currentLastModifiedLong = DateHelper.getLongfromFormattedDate(currentLastModifiedDate);
                                // if the modification date did not advance, stop requesting
                                if (currentLastModifiedLong != newLastModifiedLong)
                                    newLastModifiedLong = currentLastModifiedLong;
                                else
                                    currentLastModifiedLong = currentDate;
                            }
                        } else {
                            // new modification date
                            currentLastModifiedLong = currentDate;
                        }


                        // The loop goes on only while the last record's date lies before the start
                        // time; an empty array or a repeated date sets it to the start time and
                        // stops the loop.
                        if (currentLastModifiedLong < currentDate) {
                            // re-send next request with last modification date of last entry
                            continue;
                        } else {
                            // new modification date
                            break;
                        }
                    }
                }

                // Reached only when the loop ends without an exception, so a failed sync leaves
                // the stored date untouched and the next refresh starts again from it.
                SharedPreferences.Editor editor = preferences.edit();
                // Saves currentDate, which is the last batch's date after an empty reply and
                // otherwise the start time.
                editor.putString(context.getString(R.string.key_last_modified_date_toplists), DateHelper.getFormattedDateFromLong(currentDate));
                editor.commit();

            } catch (ClientProtocolException e) {
                // Tracker
                GoogleAnalytics.getInstance(context).newTracker(R.xml.tracker)
                        .send(new HitBuilders.ExceptionBuilder()
                                .setDescription(new StandardExceptionParser(context, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false).build());
                // Each exception is sent to analytics as non-fatal and makes the sync report
                // failure; records already inserted by earlier batches stay in the database.
                return false;
            } catch (IOException e) {
                // Tracker
                GoogleAnalytics.getInstance(context).newTracker(R.xml.tracker)
                        .send(new HitBuilders.ExceptionBuilder()
                                .setDescription(new StandardExceptionParser(context, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false).build());
                return false;
            } catch (JSONException e) {
                // Tracker
                GoogleAnalytics.getInstance(context).newTracker(R.xml.tracker)
                        .send(new HitBuilders.ExceptionBuilder()
                                .setDescription(new StandardExceptionParser(context, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false).build());
                return false;
            } finally {
                // Also closes the response stream if reading it failed
                httpclient.getConnectionManager().shutdown();
            }

            // True means the loop finished and the new sync point was saved, even when no new
            // records arrived.
            return true;
        }

    }

}
