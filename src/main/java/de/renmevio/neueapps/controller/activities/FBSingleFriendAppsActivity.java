/*
 * Lists the apps of one Facebook friend, chosen by the "uid" intent extra, in a sticky-header
 * list, and opens an app's store page when its row is tapped. The list is always built from
 * DatabaseManager rows. GetFriendsAppsTask fetches the friend's apps from a server in the
 * background and stores them in the database; on success the activity rebuilds the list through
 * showNewOverview. The task starts once on creation and again on each pull-to-refresh, and
 * setLoading keeps the refresh indicator and the loading flag in step. Leaving through back or Up
 * deletes this friend's stored apps for the given lastTime.
 */
package de.renmevio.neueapps.controller.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.adapters.FBSingleFriendAppsAdapter;
import de.renmevio.neueapps.model.helper.ConnectionDetector;
import de.renmevio.neueapps.model.listener.FBFriendsAppsReceivedListener;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.FBFriend;
import de.renmevio.neueapps.model.objects.FBFriendsApp;
import de.renmevio.neueapps.model.objects.viewholder.FriendsAppViewHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;

public class FBSingleFriendAppsActivity extends SherlockActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		FBFriendsAppsReceivedListener, OnRefreshListener {

	/**
	 * uid selects the friend. lastTime comes from the "lastTimeFromUid" extra (0 if absent) and is
	 * used only to delete the stored apps when the activity is left.
	 */
	long uid, lastTime;
	FBFriend friend;
	private boolean loading;
	/**
	 * Read in showNewOverview but not assigned in this class, so it stays 0.
	 */
	private int scrollPosition;
	private ActionBar actionBar;
	Tracker tracker;
	private FBSingleFriendAppsAdapter adapter;
	protected OverviewActivity mActivity;

	PullToRefreshAttacher pullToRefreshAttacher;
	protected DatabaseManager mDbManager;

	// Listview
	private StickyListHeadersListView listView;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.fb_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticky_listview);

		// get uid from previous activity
		uid = getIntent().getLongExtra("uid", -1);
		// Without a uid there is no friend to load, so the activity finishes before any view or
		// database work, and the return stops the rest of onCreate from running.
		if (uid == -1) {
			finish();
			return;
		} else {
			lastTime = getIntent().getLongExtra("lastTimeFromUid", 0);
		}

		// get FBFriend object for the friend uid
		mDbManager = DatabaseManager.getInstance(MyApplication.getContext());
		// friend is read by showNewOverview and by the background task, so it has to be loaded
		// before either of them runs.
		friend = mDbManager.getFBFriend(uid);

		// sets up the action bar, shows name of the chosen friend
		actionBar = getSupportActionBar();
		actionBar.setTitle(friend.getName().toUpperCase(Locale.GERMAN));
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setDisplayUseLogoEnabled(true);

		// Replacement for application logo
		ColorDrawable drawable = new ColorDrawable(
				getResources().getColor(R.color.transparent));
		actionBar.setLogo(drawable);

		// Init manager class
		mDbManager = DatabaseManager.getInstance(MyApplication.getContext());

		/* Activate Google Analytics */
		GoogleAnalytics analytics = GoogleAnalytics
				.getInstance(getApplicationContext());
		// The tracker has to exist before the background task starts, because fetchFriendsApps
		// reports its exceptions through it.
		tracker = analytics.newTracker(R.xml.default_tracker);

		// Pull-to-Refresh
		pullToRefreshAttacher = PullToRefreshAttacher.get(this);

		// show friends apps and load new ones
		showNewOverview();
		// The stored apps are shown first, then the indicator is switched on and the fetch starts.
		// pullToRefreshAttacher is created just above because showNewOverview and setLoading both
		// use it.
		setLoading(true);
		new GetFriendsAppsTask(FBSingleFriendAppsActivity.this).execute();
	}

	@Override
	public void onStart() {
		super.onStart();

		/* Activate Google Analytics */
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(MyApplication
				.getContext());
		// Runs each time the activity becomes visible and replaces the tracker from onCreate with
		// a new one built from the same configuration.
		tracker = analytics.newTracker(R.xml.default_tracker);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Activate facebook logging
		AppEventsLogger.activateApp(getApplicationContext());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up does the same database cleanup as the back button before finishing.
		if (item.getItemId() == android.R.id.home) {
			// Delete ListObjects from database
			mDbManager.deleteFBFriendsApps(uid, lastTime);

			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Delete ListObjects from database
		mDbManager.deleteFBFriendsApps(uid, lastTime);

		super.onBackPressed();
	}

	public void showNewOverview() {
		List<FBFriendsApp> friendsApps = mDbManager
				.getFBSingleFriendApps(friend.getId(), 0);
		adapter = new FBSingleFriendAppsAdapter(this, MyApplication
				.getContext(), R.layout.friends_apps_list_item, friendsApps,
				friend);

		// The list view is looked up and wired only on the first call. Later calls just set a new
		// adapter, so the listeners and the pull-to-refresh target are registered only once.
		if (listView == null) {
			listView = (StickyListHeadersListView) findViewById(R.id.listView);
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(this);
			if (pullToRefreshAttacher != null) {
				pullToRefreshAttacher.addRefreshableView(
						listView.getWrappedList(),
						FBSingleFriendAppsActivity.this);
			}

		}

		listView.setAdapter(adapter);
		// A non-empty list jumps to the top; an empty one falls back to scrollPosition and
		// schedules a redraw.
		if (adapter.getCount() > 0)
			listView.setSelection(0);
		else {
			listView.setSelection(scrollPosition);
			listView.postInvalidate();
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onFBFriendsAppsReceived(List<FBFriendsApp> itemList) {
		// Null or empty input leaves the list untouched, but the loading state is still cleared.
		if (itemList != null && itemList.size() > 0) {
			// Automatic notifications are switched off and the list is hidden while items are
			// appended, so the view is refreshed by the single explicit notifyDataSetChanged after
			// all items are added.
			adapter.setNotifyOnChange(false);
			listView.setVisibility(View.GONE);
			adapter.addFriendsApps(itemList);
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			listView.postInvalidate();
			listView.requestLayout();
		}
		setLoading(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row's tag holds its view holder; rows without a holder, or whose holder has
		// no app, are ignored.
		FriendsAppViewHolder holder = (FriendsAppViewHolder) view.getTag();
		if (holder != null) {
			FBFriendsApp friendsApp = holder.getFriendsApp();
			if (friendsApp != null) {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("ui_action").setAction("FriendsApp clicked")
						.setLabel(friendsApp.getTitle()).setValue(0).build());
				// Opens the store details page for the app's package name, with a fixed referrer
				// query that is already URL-encoded.
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ friendsApp.getmPname()
								+ "&referrer=utm_source%3DAppCheck%26utm_medium%3Dmobile%26utm_campaign%3DAppCheck"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	/**
	 * Keeps the refresh indicator and the loading flag in step; onCreate sets it to true before
	 * the first fetch, and the task clears it when it finishes.
	 */
	public void setLoading(boolean loading) {
		pullToRefreshAttacher.setRefreshing(loading);
		this.loading = loading;
	}

	public boolean isLoading() {
		return loading;
	}

	@Override
	public void onRefreshStarted(View view) {
		new GetFriendsAppsTask(FBSingleFriendAppsActivity.this).execute();
	}

	/**
	 * Static, so it reaches the activity only through the explicit field. The network call and the
	 * database insert run off the main thread, and the Boolean result only decides whether the
	 * list is rebuilt.
	 */
	public static class GetFriendsAppsTask extends
			AsyncTask<Void, Integer, Boolean> {

		final FBSingleFriendAppsActivity activity;
		private Context context = MyApplication.getContext();

		public GetFriendsAppsTask(
				FBSingleFriendAppsActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Without a connection the request is skipped and false is returned, so the list is
			// not rebuilt.
			if (ConnectionDetector.isConnectingToInternet(context)) {
				// Fetch data from server
				return fetchFriendsApps(Long.toString(activity.friend
						.getId()));
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			// Disable refresh indicator
			activity.pullToRefreshAttacher.setRefreshComplete();

			// Runs on the main thread after both outcomes, so the indicator always stops; only a
			// true result reloads the list from the database.
			activity.setLoading(false);
			if (success) {
				activity.showNewOverview();
			}
		}

		private boolean fetchFriendsApps(String friendsIds) {

			// Instantiate new http client
			HttpClient callUrl = new DefaultHttpClient();

			try {
				// Setup connection
				HttpPost friendsAppsPost = new HttpPost(
						"https://www.appreviews.example/wp-content/reviewsapp/ac_get_friends_apps.php");

				// The form body has two fields: the friend's id as a string and a fixed offset of
				// "0".
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				// Add friends uids as String
				nameValuePairs.add(new BasicNameValuePair("friendsIds", friendsIds));

				// Specify the offset parameter
				nameValuePairs.add(new BasicNameValuePair("offset", "0"));

				friendsAppsPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Send the query
				HttpResponse callUrlResponse = callUrl.execute(friendsAppsPost);

				StringBuilder builder = new StringBuilder();
				InputStreamReader inputStreamReader = new InputStreamReader(
						callUrlResponse.getEntity().getContent(), "UTF8");
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String str = null;
				// readLine drops the line breaks, so a body spread over several lines is joined
				// into one string before parsing.
				while ((str = bufferedReader.readLine()) != null) {
					builder.append(str);
				}
				inputStreamReader.close();
				bufferedReader.close();
				String result = builder.toString();

				// Check if the fetched results have entries
				if (result.length() > 0) {
					// Strip the leading character if the result does not start with the array
					if (!result.startsWith("[")) {
						// Exactly one leading character is removed, so "x[{...}]" becomes
						// "[{...}]". A body with more than one character before the bracket still
						// fails to parse and ends in the JSONException branch.
						result = result.substring(1);
					}
					// Convert the String to a JSONArray
					JSONArray arr = new JSONArray(result);

					// Check if the converted results have entries
					if (arr.length() > 0) {
						// Send the fetched items to SQLite
						activity.mDbManager.insertFBFriendsApps(arr);
						// Only a non-empty array reaches the insert. An empty body or an empty
						// array skips it but still returns true at the end.
						return true;
					}
				}
			} catch (ClientProtocolException e) {
				// Each failure is sent to analytics as a non-fatal exception described with the
				// thread name, and returning false keeps the current list.
				activity.tracker
						.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(MyApplication
												.getContext(), null)
												.getDescription(
														Thread.currentThread()
																.getName(), e))
								.setFatal(false).build());
				return false;
			} catch (IOException e) {
				activity.tracker
						.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(MyApplication
												.getContext(), null)
												.getDescription(
														Thread.currentThread()
																.getName(), e))
								.setFatal(false).build());
				return false;
			} catch (JSONException e) {
				activity.tracker
						.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(MyApplication
												.getContext(), null)
												.getDescription(
														Thread.currentThread()
																.getName(), e))
								.setFatal(false).build());
				return false;
			} finally {
				// Runs on every path, including the returns inside try and the catch blocks, so
				// the client's connections are released after each fetch.
				callUrl.getConnectionManager().shutdown();
			}
			// Reached when the body or the array is empty; true still makes onPostExecute rebuild
			// the list from the database.
			return true;
		}

	}
}
