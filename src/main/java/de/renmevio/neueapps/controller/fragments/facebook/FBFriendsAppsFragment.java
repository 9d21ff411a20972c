/*
 * Shows the friends' apps in a sticky-header list, filled from the local database and refreshed
 * from a server by pull-to-refresh. onAttach must run first, since it stores the host
 * OverviewActivity, the database manager and the analytics tracker that the other methods use.
 * onCreateView then builds the list only when the friends-overview preference is on. A refresh
 * gesture starts GetFriendsAppsTask, which posts the stored friend ids to the server and replaces
 * the stored friends apps with the returned JSON array; on success it calls showNewOverview on the
 * UI thread to rebuild the adapter from the database. Tapping a row opens that app's market page.
 */
package de.renmevio.neueapps.controller.fragments.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import de.renmevio.neueapps.controller.adapters.FriendsAppsAdapter;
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

/**
 * This class is responsible for showing the friends overview
 */
public class FBFriendsAppsFragment extends Fragment implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		FBFriendsAppsReceivedListener, OnRefreshListener {

	/**
	 * Root of the inflated layout; showNewOverview looks up the list inside it, so onCreateView
	 * must set it before that method runs.
	 */
	private View rootView;

	/** resource reference on activity for later use */
	public OverviewActivity mActivity;
	/** reference to the database manager */
	protected DatabaseManager mDbManager;

	/** list view for this tab */
	private StickyListHeadersListView mOverviewList;
	/** adapter for the list view */
	private FriendsAppsAdapter mOverviewAdapter;
	/** saved scroll position of the list view */
	private int mPosition;

	/** Reference to the google analytics tracker object */
	private Tracker mTracker;

	/**
	 * Taken from the host activity in onCreateView; setLoading and the refresh task call it
	 * directly, so onCreateView must have run first.
	 */
	PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * Mirrors the state last passed to setLoading; read through isLoading.
	 */
	private boolean mIsLoading;
	/**
	 * True when the database held no friends apps at the last showNewOverview call; it decides
	 * which header the list gets.
	 */
	private boolean mNoFriendsApps;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated without a parent, so the root's layout parameters are not resolved against
		// container.
		rootView = inflater.inflate(R.layout.oview_friends_apps_fragment, null);

		mPullToRefreshAttacher = ((OverviewActivity) getActivity())
				.getPullToRefreshAttacher();

		// here we decide which overview to use
		SharedPreferences settingsSource = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.getContext());
		// Defaults to false, so without the stored preference the list is never built and rootView
		// stays empty.
		boolean useFacebook = settingsSource.getBoolean(MyApplication
				.getContext().getString(R.string.prefs_key_facebook_overview),
				false);

		if (useFacebook) {
			showNewOverview();
		}

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an OverviewActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivity = (OverviewActivity) activity;
		mDbManager = DatabaseManager.getInstance(MyApplication.getContext());

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(MyApplication
				.getContext());
		// A new tracker is made on each attach from the global_tracker XML resource; onItemClick
		// and the refresh task report through it.
		mTracker = analytics.newTracker(R.xml.global_tracker);
	}

	/**
	 * Reloads the friends apps from the database and applies them to the
	 * overview
	 */

	public void showNewOverview() {

		// A null or empty result marks the no-apps state, and the list is passed to the adapter as
		// it is.
		List<FBFriendsApp> friendsApps = mDbManager.getFBFriendsApps(0);
		if (friendsApps == null || friendsApps.size() == 0) {
			mNoFriendsApps = true;
		} else {
			mNoFriendsApps = false;
		}

		// A fresh adapter is built on every call, so refreshed database contents replace the old
		// rows instead of being merged with them.
		mOverviewAdapter = new FriendsAppsAdapter(this,
				MyApplication.getContext(),
				R.layout.oview_facebook_list_item_search, friendsApps);

		// The list, its listeners, its header and the pull-to-refresh hookup are set up only on
		// the first call. Later calls only swap the adapter, so the header chosen first stays even
		// if the no-apps state changes.
		if (mOverviewList == null) {
			mOverviewList = (StickyListHeadersListView) rootView
					.findViewById(R.id.list_friends);
			mOverviewList.setOnScrollListener(this);
			mOverviewList.setOnItemClickListener(this);

			// show appropriate header
			if (!mNoFriendsApps) {
				if (mOverviewList.getHeaderViewsCount() > 0) {
					mOverviewList.removeHeaderView(mActivity
							.getLayoutInflater().inflate(
							R.layout.oview_facebook_friends_fragment_header_noapps,
							null));
				}
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(MyApplication.getContext());
				// The friends-apps header is shown by default; its two click listeners receive the
				// preferences and the header view.
				boolean showFriendsAppsHeader = settings.getBoolean(MyApplication
						.getContext().getString(
								R.string.prefs_key_show_friend_apps_header),
								true);

				// add correct header view
				if (showFriendsAppsHeader) {
					final View headerView = mActivity
							.getLayoutInflater().inflate(
									R.layout.oview_facebook_friends_fragment_header, null);

					// Headers are added before setAdapter runs further down, which is the order
					// older ListView versions require.
					mOverviewList.addHeaderView(headerView);

					RelativeLayout inviteFriendsBtn = (RelativeLayout) headerView
							.findViewById(R.id.btn_invite_friends);
					inviteFriendsBtn.setOnClickListener(new FBInviteClickListener(this, settings,
							headerView));

					ImageButton dismiss = (ImageButton) headerView
							.findViewById(R.id.ivTitleDismiss);
					dismiss.setOnClickListener(new FBInviteDismissClickListener(this, settings,
							headerView));
				}
			} else {
				if (mOverviewList.getHeaderViewsCount() > 0) {
					mOverviewList.removeHeaderView(mActivity
							.getLayoutInflater().inflate(
									R.layout.oview_facebook_friends_fragment_header, null));
				}
				// With no friends apps, the no-apps header with its share and invite buttons is
				// added whatever the header preference says.
				final View headerView = mActivity
						.getLayoutInflater().inflate(
								R.layout.oview_facebook_friends_fragment_header_noapps, null);
				mOverviewList.addHeaderView(headerView);

				RelativeLayout shareBtn = (RelativeLayout) headerView
						.findViewById(R.id.share);
				shareBtn.setOnClickListener(new FBShareTrackingClickListener(this));
				RelativeLayout inviteFriendsBtn = (RelativeLayout) headerView
						.findViewById(R.id.btn_invite_friends_hacked);
				inviteFriendsBtn.setOnClickListener(new FBInviteTrackingClickListener(this));
			}

			// Pull-to-refresh is registered on the wrapped inner list, and a refresh gesture on it
			// calls onRefreshStarted.
			if (mPullToRefreshAttacher != null) {
				mPullToRefreshAttacher.addRefreshableView(
						mOverviewList.getWrappedList(), this);
			}
		}
		mOverviewList.setAdapter(mOverviewAdapter);

		// restore the saved scroll position if there is no data
		if (mOverviewAdapter.getCount() > 0) {
			// With rows present the list jumps to the top, so a refreshed overview starts at its
			// first entry.
			mOverviewList.setSelection(0);
		} else {
			mOverviewList.setSelection(mPosition);
			mOverviewList.postInvalidate();
		}

		mOverviewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefreshStarted(View view) {
		// Each refresh gesture starts a new task; the task's onPostExecute stops the refresh
		// indicator and, on success, reloads the overview.
		new GetFriendsAppsTask(this).execute();
	}

	@Override
	public void onClick(View v) {
		// start a new activity with single friends overview
		long uid = (Long) v.getTag();
		// The clicked view's tag must hold the friend's uid as a Long. The adapter supplies that
		// friend's last time, and the activity opens the single-friend overview with both values.
		mActivity.startFBSingleFriendsActivity(uid,
				mOverviewAdapter.getLastTimeFromUid(uid));
	}

	/**
	 * Required by OnScrollListener; this method and onScroll below ignore scroll events.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// get the selected FriendsApp
		FriendsAppViewHolder vh = (FriendsAppViewHolder) view.getTag();
		// A row without a holder tag, or a holder without an app, is ignored.
		if (vh != null) {

			FBFriendsApp clickedFriendsApp = vh.getFriendsApp();
			if (clickedFriendsApp != null) {

				// Each click sends a ui_action event labelled with the app title.
				mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
						.setAction("FriendsApp clicked")
						.setLabel(clickedFriendsApp.getTitle()).build());

				// The market URI is built from the app's package name followed by a fixed referrer
				// query string.
				String url = "market://details?id="
						+ clickedFriendsApp.getmPname()
						+ "&referrer=utm_source%3DAppCheck%26utm_medium%3Dmobile%26utm_campaign%3DAppCheck";

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK makes the store page open in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	// -----------------------------------------------------------------------------
	// callbacks

	@Override
	public void onFBFriendsAppsReceived(List<FBFriendsApp> friendsApps) {
		// Received apps are appended to the current adapter rather than replacing it. A null or
		// empty list changes nothing, but the loading state is still cleared.
		if (friendsApps != null && friendsApps.size() > 0) {
			// Notifications are turned off and the list is hidden during the bulk add, so the list
			// redraws once, at the notifyDataSetChanged call below.
			mOverviewAdapter.setNotifyOnChange(false);
			mOverviewList.setVisibility(View.GONE);

			mOverviewAdapter.addFriendsApps(friendsApps);

			mOverviewAdapter.notifyDataSetChanged();
			mOverviewList.setVisibility(View.VISIBLE);
			mOverviewList.postInvalidate();
			mOverviewList.requestLayout();
		}
		setLoading(false);
	}

	// -----------------------------------------------------------------------------
	// getter/setter

	public static StickyListHeadersListView getListView(
			FBFriendsAppsFragment fragment) {
		return fragment.mOverviewList;
	}

	/**
	 * Used by the nested refresh task to report caught exceptions.
	 */
	public static Tracker getTracker(FBFriendsAppsFragment fragment) {
		return fragment.mTracker;
	}

	public void setLoading(boolean isLoading) {
		// Needs onCreateView to have run, since the attacher is fetched there; it updates the
		// indicator and then the flag.
		mPullToRefreshAttacher.setRefreshing(isLoading);
		mIsLoading = isLoading;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	/**
	 * Requests the apps of the facebook friends from the server and stores them
	 * in the database
	 */
	public static class GetFriendsAppsTask extends AsyncTask<Void, Integer, Boolean> {

		final FBFriendsAppsFragment fragment;
		/**
		 * Taken from the application when the task is constructed; used for the connectivity check
		 * and the exception reports.
		 */
		private Context context = MyApplication.getContext();

		/**
		 * Holds the fragment for the whole request and reads its database manager and tracker from
		 * the background thread.
		 */
		public GetFriendsAppsTask(FBFriendsAppsFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 *
		 * @param params
		 * @return true if the friends apps were requested successfully otherwise false
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			// Stays false when offline, so no request is made and onPostExecute skips the reload.
			Boolean tempNew = false;

			// check network connection
			if (ConnectionDetector.isConnectingToInternet(context)) {
				// create string of facebook ids
				List<FBFriend> friends = fragment.mDbManager.getFBFriends();
				StringBuffer friendsIds = new StringBuffer();
				// Ids are joined with commas and no spaces: ids 11, 22 and 33 give "11,22,33".
				// With no friends an empty string is still sent.
				if (friends.size() > 0) {
					friendsIds.append(friends.get(0).getId());
					for (int i = 1; i < friends.size(); i++) {
						friendsIds.append("," + friends.get(i).getId());
					}
				}
				String fids = friendsIds.toString();

				// request friendsapps from server
				tempNew = requestFriendsApps(fids);
			}

			return tempNew;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Runs on the UI thread; the indicator is stopped whether or not the request
			// succeeded.
			fragment.mPullToRefreshAttacher.setRefreshComplete();
			fragment.setLoading(false);
			// If the request succeeded, show the refreshed overview
			if (result) {
				// On success the adapter is rebuilt from the database that the task just updated.
				fragment.showNewOverview();
			}
		}

		/**
		 * Requests friends apps from server
		 *
		 * @param: friendsIds
		 *            - separated by ","
		 * @return: true if successful requested and saved friends apps
		 */
		private boolean requestFriendsApps(String friendsIds) {

			// A new client is made for each request; its connection manager is shut down in the
			// finally block.
			HttpClient client = new DefaultHttpClient();
			boolean success = true;

			try {
				HttpPost post = new HttpPost("https://www.publisher.example/wp-content/appserver/ac_get_friends_apps.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("friendsIds",
						friendsIds));
				// The offset is always sent as 0.
				nameValuePairs.add(new BasicNameValuePair("offset", "" + 0));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(post);
				BufferedReader in = null;

				StringBuilder sb = new StringBuilder();
				// The body is decoded as UTF-8 and the lines are joined without separators, so
				// line breaks are dropped.
				InputStreamReader reader = new InputStreamReader(response
						.getEntity().getContent(), "UTF8");
				in = new BufferedReader(reader);

				String line = null;
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				in.close();

				String result = sb.toString();

				// check if result is valid json
				if (result.length() > 0) {
					// skip the first character if the response doesn't start
					// with a json array
					if (!result.startsWith("[")) {
						// Drops exactly one leading character, so "x[1,2]" becomes "[1,2]". If
						// what remains is not a JSON array, the constructor below throws
						// JSONException and the method returns false.
						result = result.substring(1);
					}

					// Old rows are deleted only when the array has entries, so a non-empty reply
					// fully replaces them. An empty array or an empty body leaves the stored apps
					// untouched and still counts as success.
					JSONArray ja = new JSONArray(result);

					// if there are FriendsApps tell database to insert them
					if (ja.length() > 0) {
						// delete old ones
						fragment.mDbManager.deleteFBFriendsApps();
						// insert new ones
						fragment.mDbManager.insertFBFriendsApps(ja);
					}
				}
			} catch (ClientProtocolException cpe) {
				// Each caught failure is reported as a non-fatal exception through the fragment's
				// tracker and makes the method return false.
				FBFriendsAppsFragment.getTracker(fragment).send(new HitBuilders.ExceptionBuilder().setDescription(
						new StandardExceptionParser(context, null) // Context
																			// and
																			// optional
																			// collection
																			// of
																			// package
																			// names
																			// to
																			// be
																			// used
																			// in
																			// reporting
																			// the
																			// exception.
								.getDescription(Thread.currentThread().getName(), // The
																					// name
																					// of
																					// the
																					// thread
																					// on
																					// where
																					// the
																					// exception
																					// occurred.
										cpe)) // The exception e.
						.setFatal(false).build());

				success = false;
			} catch (IOException ioe) {
				FBFriendsAppsFragment.getTracker(fragment).send(new HitBuilders.ExceptionBuilder().setDescription(
						new StandardExceptionParser(context, null) // Context
																			// and
																			// optional
																			// collection
																			// of
																			// package
																			// names
																			// to
																			// be
																			// used
																			// in
																			// reporting
																			// the
																			// exception.
								.getDescription(Thread.currentThread().getName(), // The
																					// name
																					// of
																					// the
																					// thread
																					// on
																					// where
																					// the
																					// exception
																					// occurred.
										ioe)) // The exception e.
						.setFatal(false).build());

				success = false;
			} catch (JSONException je) {
				FBFriendsAppsFragment.getTracker(fragment).send(new HitBuilders.ExceptionBuilder().setDescription(
						new StandardExceptionParser(context, null) // Context
																			// and
																			// optional
																			// collection
																			// of
																			// package
																			// names
																			// to
																			// be
																			// used
																			// in
																			// reporting
																			// the
																			// exception.
								.getDescription(Thread.currentThread().getName(), // The
																					// name
																					// of
																					// the
																					// thread
																					// on
																					// where
																					// the
																					// exception
																					// occurred.
										je)) // The exception e.
						.setFatal(false).build());

				success = false;
			} finally {
				// Also closes the response stream if reading it failed
				client.getConnectionManager().shutdown();
			}

			// True unless an exception was caught; the HTTP status code is not inspected.
			return success;
		}
	}
}
