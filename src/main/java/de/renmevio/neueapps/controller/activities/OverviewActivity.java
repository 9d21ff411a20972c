/*
 * Hosts a seven-page tabbed pager of app lists and sends the action-bar search, sort and Facebook
 * menu actions to whichever page is current. Three fields are shared state: currentMainView, set
 * mostly by onPageSelected, picks the fragment that search, sort and paging act on; sortOrder and
 * currentCategory are read back by fragments through their getters. The pager adapter writes every
 * fragment it creates into the fragments list, so the index order (0 categories … 6 toplists) must
 * match between onCreate, the adapter, onPageSelected and every cast here. Facebook login starts
 * in onClick; onSessionStateChange sends a me-request once the session is open, and friends data
 * returns through onFBFriendsSaved and onFBFriendsAppsReceived, which refresh the Facebook page.
 */
package de.renmevio.neueapps.controller.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.astuetz.PagerSlidingTabStrip;
import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.adapters.ChronologicalAdapter;
import de.renmevio.neueapps.controller.adapters.ToplistsAdapter;
import de.renmevio.neueapps.controller.fragments.AodFragment;
import de.renmevio.neueapps.controller.fragments.CategoriesFragment;
import de.renmevio.neueapps.controller.fragments.OffersFragment;
import de.renmevio.neueapps.controller.fragments.OverviewFragment;
import de.renmevio.neueapps.controller.fragments.RecommendationsFragment;
import de.renmevio.neueapps.controller.fragments.ToplistsFragment;
import de.renmevio.neueapps.controller.fragments.dialogs.AppAdviceDialogFragment;
import de.renmevio.neueapps.controller.fragments.dialogs.FriendsInfoDialogFragment;
import de.renmevio.neueapps.controller.fragments.dialogs.SetNotificationPreferencesDialogFragment;
import de.renmevio.neueapps.controller.fragments.facebook.FacebookFragment;
import de.renmevio.neueapps.model.asynctasks.FBGetFriendsAppsTask;
import de.renmevio.neueapps.model.asynctasks.SendInstalledAppsTask;
import de.renmevio.neueapps.model.helper.ConnectionDetector;
import de.renmevio.neueapps.model.listener.AppAdviceDialogListener;
import de.renmevio.neueapps.model.listener.FBFriendsAppsReceivedListener;
import de.renmevio.neueapps.model.listener.FBFriendsSavedListener;
import de.renmevio.neueapps.model.listener.FriendsInfoDialogListener;
import de.renmevio.neueapps.model.listener.SetNotificationPreferencesDialogListener;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.manager.StickyViewsManager;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.FBFriendsApp;
import de.renmevio.neueapps.model.objects.Toplist;
import de.renmevio.neueapps.model.objects.enums.CurrentMainView;
import de.renmevio.neueapps.model.objects.enums.MenuTag;
import de.renmevio.neueapps.model.services.OnUpdateReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;


/**
 * Activity class for show an overview of all new apps<br>
 * Furthermore it provides filtering / sorting functions
 * 
 */
public class OverviewActivity extends SherlockFragmentActivity implements
		OnPageChangeListener, OnClickListener, OnQueryTextListener, AppAdviceDialogListener, FBFriendsAppsReceivedListener, 
		FBFriendsSavedListener, FriendsInfoDialogListener, SetNotificationPreferencesDialogListener {
	
	/**
	 * Assigned only in onCreateOptionsMenu, so the search, page-change and back handlers that use
	 * it rely on the menu having been created first.
	 */
	private ActionBar actionBar;
	private SearchView searchView;
	/**
	 * searchItem stays null when the search action view is missing; both items are shown, hidden
	 * and enabled per page by onPageSelected.
	 */
	private MenuItem searchItem, sortItem;

	// MenuTag.SEARCH marks a shown search result, MenuTag.MENU the default view
	private int currentCategory;
	/**
	 * Ordering clause handed to every DatabaseManager query; compared case-insensitively when a
	 * sort item is chosen, so picking the current order does nothing.
	 */
	private String sortOrder;
	/**
	 * Decides which entry of fragments the search, sort, back and paging handlers work on; pages
	 * without a case in those switches are left alone.
	 */
	private CurrentMainView currentMainView;

	/**
	 * Re-created on every onStart; all analytics events and screen views of this class go through
	 * it.
	 */
	private Tracker tracker;

	/**
	 * Handed to the fragments through getPullToRefreshAttacher.
	 */
	private PullToRefreshAttacher pullToRefreshAttacher;

	// Pager
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private MyPagerAdapter pagerAdapter;
	/**
	 * Entry i is the fragment on pager page i; the pager adapter replaces entries as it
	 * instantiates pages, so the casts below rely on this order.
	 */
	private List<Fragment> fragments;

	// Facebook
	private ProgressDialog progressDialog;
	/**
	 * Forwards the activity lifecycle to the Facebook SDK; each lifecycle override below calls its
	 * matching helper method.
	 */
	private UiLifecycleHelper uiLifecycleHelper;
	/**
	 * One callback instance is used both by the lifecycle helper and by the explicit session opens
	 * in onClick.
	 */
	private Session.StatusCallback sessionCallback = new OverviewSessionCallback(this);
	/**
	 * Set when the preferences screen reports a logout and consumed in onPostResume, so the
	 * Facebook page is refreshed only once the activity is visible again.
	 */
	private boolean pendingLogout = false;

	/**
	 * Returns the list of the pager's fragments of the given activity
	 */
	public static List<Fragment> getFragments(OverviewActivity activity) {
		// Lets the pager adapter write newly created fragments back into the private list.
		return activity.fragments;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_with_tabs);
		
		// Position in this list equals the pager page index; onPageSelected maps the same indices
		// to CurrentMainView values.
		fragments = new ArrayList<Fragment>();
		fragments.add(new CategoriesFragment());
		fragments.add(new AodFragment());
		fragments.add(new OverviewFragment());
		fragments.add(new FacebookFragment());
		fragments.add(new OffersFragment());
		fragments.add(new RecommendationsFragment());
		fragments.add(new ToplistsFragment());
		
		pullToRefreshAttacher = PullToRefreshAttacher.get(this);
		
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter gets this activity so its getItem can swap fresh instances into fragments.
		pagerAdapter = new MyPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setIndicatorColor(getResources().getColor(R.color.tab_strip_indicator));
		tabStrip.setViewPager(viewPager);
		
		// A launch from an offers push opens page 4, any other launch page 1; currentMainView is
		// set by hand because the page-change listener is attached only below.
		if (getIntent().getBooleanExtra("offerPushSent", false) != false) {
			// The search item stays visible on this page, and a search typed here fills the
			// latest-apps page 2, so that page is created along with page 4.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setCurrentItem(4);
			currentMainView = CurrentMainView.OFFERS;
		} else {
			viewPager.setCurrentItem(1);
			currentMainView = CurrentMainView.AOD;
		}
		
		tabStrip.setOnPageChangeListener(this);
		
		// By default sort by date
		sortOrder = "initialDatetime DESC";
		
		// These flags pick at most one start-up dialog per creation: notification preferences
		// first, else the friends info dialog, else the sticky advice dialog.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
		boolean setNotificationsPrefs = preferences.getBoolean("setNotificationPrefs", false);
		
		// Ask for the notification preferences if requested
		if (setNotificationsPrefs) {
			// showSetNotificationDialog clears its own flag; the friends info flag is cleared too
			// so that dialog will not appear on a later start.
			showSetNotificationDialog();
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("showFriendsInfoDialog", false);
			editor.commit();
		}
		// Prompt for informing the user about the new features
		else {
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				int versionCode = packageInfo.versionCode;
				
				// The friends info dialog appears only for versionCode 20 and only once, since its
				// flag is then stored as false.
				if (versionCode == 20 && preferences.getBoolean("showFriendsInfoDialog", true)) {
					FriendsInfoDialogFragment friendsInfoDialogFragment = new FriendsInfoDialogFragment();
					friendsInfoDialogFragment.show(getSupportFragmentManager(), "FriendsInfoDialogFragment");
					
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("versionCode", versionCode);
					editor.putBoolean("showFriendsInfoDialog", false);
					editor.commit();
					
				} else {
					// check if there is an informing Dialog of an App important for the user
					StickyViewsManager manager = StickyViewsManager.getInstance(MyApplication.getContext());
					// The advice dialog needs a manager, no earlier acknowledgement, a sticky
					// review id other than -1 and a non-null advice review; both advice dialog
					// buttons mark it informed.
					if (manager != null) {
						if (!manager.isInformed()) {
							// if a sticky review id is set
							if (manager.getStickyReviewId() != -1) {
								if (manager.getAdviceAppReview() != null) {
									AppAdviceDialogFragment dialogFragment = new AppAdviceDialogFragment();
									dialogFragment.show(getSupportFragmentManager(), "AppAdviceDialogFragment");
								}
							}
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Failing to look up the own package only skips these dialogs; creation continues
				// with the Facebook setup.
				e.printStackTrace();
			}
			
		}
		
		// Facebook
		uiLifecycleHelper = new UiLifecycleHelper(this, sessionCallback);
		// savedInstanceState is passed on so the SDK can restore its session state after
		// recreation.
		uiLifecycleHelper.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook helper sees every result first so native share dialog results reach
		// OverviewDialogCallback.
		uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new OverviewDialogCallback(this));
		
		// Request code 1 is the one used when PreferencesActivity is started from the settings
		// menu item.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Boolean loggedOut = data.getBooleanExtra("loggedOut", false);
				if (loggedOut) {
					// The refresh is deferred because refreshFacebookFragment needs
					// MyApplication.isActivityVisible, which onResume only sets after this
					// callback.
					pendingLogout = true;
				}
			}
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		if (pendingLogout == true) {
			refreshFacebookFragment();
		 }

		// Always cleared, so one reported logout leads to at most one refresh.
		pendingLogout = false;
	}

	@Override
	protected void onStart() {
		super.onStart(); // Be sure to call the super class.
		// Get tracker from its configuration resource
		tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker(R.xml.analytics_config);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		AppEventsLogger.activateApp(getApplicationContext());
		// activityResumed here and activityPaused in onPause keep the visibility flag that
		// refreshFacebookFragment checks in step with the lifecycle.
		MyApplication.activityResumed();

		// Facebook
		uiLifecycleHelper.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MyApplication.activityPaused();

		// Facebook
		uiLifecycleHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Facebook
		uiLifecycleHelper.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the overview menu
		this.getSupportMenuInflater().inflate(R.menu.overview, menu);

		// init action bar
		actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.title_activity_main);

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);

		// set a color drawable as logo
		ColorDrawable colorDrawable = new ColorDrawable(
				getResources().getColor(R.color.renmevio_action_bar_background));
		actionBar.setLogo(colorDrawable);

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		// When the action view is missing, searchItem stays null and the search handlers are never
		// attached.
		searchView = (SearchView) menu.findItem(R.id.menu_searchOverview).getActionView();
		if (searchView != null) {
			// Assumes current activity is the searchable activity
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setOnQueryTextListener(this);
			searchItem = menu.findItem(R.id.menu_searchOverview);
		}
		
		sortItem = menu.findItem(R.id.menu_sort_overview);
		// The sort item starts hidden and disabled; onPageSelected shows it only on pages 2 and 5.
		setSortItemEnabled(false);
		sortItem.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.menuitem_sort_date:
			// Only a change of order reloads and logs; only the latest-apps and recommendations
			// pages reload at once, other pages keep the new order for their next query.
			if (!sortOrder.equalsIgnoreCase("initialDatetime DESC")) {
				sortOrder = "initialDatetime DESC";

				switch (currentMainView) {
				case LATEST_APPS:
					((OverviewFragment) fragments.get(2)).showNewOverview();
					break;
				case RECOMMENDATIONS:
					((RecommendationsFragment) fragments.get(5)).showNewOverview();
					break;
				}
				tracker.send(new HitBuilders.EventBuilder()
					.setCategory("sort_action")
					.setAction("Sort filter clicked")
					.setLabel(getString(R.string.ga_sort_action_date))
					.build());
				}
			return true;

		case R.id.menuitem_sort_name:
			if (!sortOrder.equalsIgnoreCase("UPPER(title) ASC")) {
				sortOrder = "UPPER(title) ASC";
				
				
				switch (currentMainView) {
				case LATEST_APPS:
					((OverviewFragment) fragments.get(2)).showNewOverview();
					break;
				case RECOMMENDATIONS:
					((RecommendationsFragment) fragments.get(5)).showNewOverview();
					break;
				}
				
				tracker.send(new HitBuilders.EventBuilder()
					.setCategory("sort_action")
					.setAction("Sort filter clicked")
					.setLabel(getString(R.string.ga_sort_action_name))
					.build());
			}
			return true;

		case R.id.menuitem_sort_rating:
			// The rating clause starts with a space; the stored value and this literal must match
			// exactly because equalsIgnoreCase does not trim.
			if (!sortOrder.equalsIgnoreCase(" rating DESC")) {
				sortOrder = " rating DESC";
				
				
				switch (currentMainView) {
				case LATEST_APPS:
					((OverviewFragment) fragments.get(2)).showNewOverview();
					break;
				case RECOMMENDATIONS:
					((RecommendationsFragment) fragments.get(5)).showNewOverview();
					break;
				}
				
				tracker.send(new HitBuilders.EventBuilder()
					.setCategory("sort_action")
					.setAction("Sort filter clicked")
					.setLabel(getString(R.string.ga_sort_action_rating))
					.build());
			}
			return true;
			
		case R.id.menu_facebook_connect:
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
			// Invites are offered only after the user has connected with Facebook; otherwise a
			// toast explains what to do.
			if (preferences.getBoolean(getString(R.string.pref_app_connectedWithFB), false)) {
				publishFBInviteDialog();
				tracker.send(new HitBuilders.EventBuilder()
					.setCategory("fb_action")
					.setAction("FB Invite clicked")
					.setLabel("FB Invite clicked")
					.build());
			} else {
				Toast.makeText(OverviewActivity.this, getString(R.string.toast_fb_invite), Toast.LENGTH_LONG).show();
			}
			return true;
			
		case R.id.menu_facebook_disconnect:
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
			// Can only disconnect from Facebook if we are connected
			if (pref.getBoolean(getString(R.string.pref_app_connectedWithFB), false)) {
				// Disconnecting needs a connection; it closes and clears the token, resets the
				// connected preference and refreshes the Facebook page.
				if (ConnectionDetector.isConnectingToInternet(MyApplication.getContext())) {
					Session session = Session.getActiveSession();
					if (session != null && session.isOpened()) {
						session.closeAndClearTokenInformation();
					}
					
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean(getString(R.string.pref_app_connectedWithFB), false);
					editor.commit();
					
					refreshFacebookFragment();
					
					tracker.send(new HitBuilders.EventBuilder()
						.setCategory("fb_action")
						.setAction("FB Logout clicked")
						.setLabel("FB Logout clicked")
						.build());
				} else {
					Toast.makeText(OverviewActivity.this, getString(R.string.toast_no_connection), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OverviewActivity.this, getString(R.string.facebook_login_logout_prompt), Toast.LENGTH_SHORT).show();
			}
			
			return true;

		case R.id.menu_settings:
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("ui_action")
				.setAction("MenuTag clicked")
				.setLabel(getString(R.string.ga_uiAction_menuTag_settings))
				.build());
			
			Intent prefIntent = new Intent(getApplicationContext(), PreferencesActivity.class);
			// For getting the logout back to the overview
			startActivityForResult(prefIntent, 1);
			return true;

		case R.id.menu_renmevio:
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("ui_action")
				.setAction("MenuTag clicked")
				.setLabel(getString(R.string.ga_uiAction_menuTag_renmevio))
				.build());
			
			Intent amIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmagazine.example"));
			amIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(amIntent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Opens a new {@link android.app.Activity} for showing the apps in the
	 * selected {@link Toplist}
	 * 
	 * @param toplist Toplist, selected item
	 */
	public void showToplistReviews(Toplist toplist) {		
		Intent intent = new Intent(getApplicationContext(), ToplistReviewsActivity.class);
		intent.putExtra("title", toplist.getTitle());
		// The cast assumes getPnamesList returns an ArrayList; any other List type would throw
		// ClassCastException here.
		intent.putStringArrayListExtra("reviewIds", (ArrayList<String>) toplist.getPnamesList());
		intent.setAction("de.renmevio.neueapps.controller.activities.ToplistReviewsActivity.Action");
		startActivity(intent);
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Enters search-result mode (MenuTag.SEARCH) so that back or a page change restores the default list;
		// results are always queried by date.
		currentCategory = MenuTag.SEARCH;
		sortOrder = "initialDatetime DESC";

		actionBar.setTitle(R.string.title_result);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);

		// set a color drawable as logo
		ColorDrawable colorDrawable = new ColorDrawable(
				getResources().getColor(R.color.renmevio_action_bar_background));
		actionBar.setLogo(colorDrawable);

		// Only the app of the day, latest apps, recommendations and toplists pages are searched;
		// on any other page just the action bar changes.
		switch (currentMainView) {
		case AOD:
			((AodFragment) fragments.get(1)).setSearchString(query);
			List<AppReview> aodSearchReviews = DatabaseManager
					.getInstance(MyApplication.getContext())
					.getMatchingAodReviews(query, sortOrder, 0);

			ChronologicalAdapter aodAdapter = new ChronologicalAdapter(
					(AodFragment) fragments.get(1), OverviewActivity.this,
					R.layout.chronological_listitem, aodSearchReviews, false);
			((AodFragment) fragments.get(1)).setAdapter(aodAdapter);
			break;
		case LATEST_APPS:
			((OverviewFragment) fragments.get(2)).setSearchString(query);
			List<AppReview> latestAppsSearchReviews = DatabaseManager
					.getInstance(MyApplication.getContext())
					.getMatchingReviews(query, sortOrder, 0);

			ChronologicalAdapter latestAppsAdapter = new ChronologicalAdapter(
					(OverviewFragment) fragments.get(2), OverviewActivity.this,
					R.layout.chronological_listitem, latestAppsSearchReviews,
					true);
			((OverviewFragment) fragments.get(2)).setAdapter(latestAppsAdapter);
			break;
		case RECOMMENDATIONS:
			((RecommendationsFragment) fragments.get(5)).setSearchString(query);
			List<AppReview> recommendationsSearchReviews = DatabaseManager
					.getInstance(MyApplication.getContext())
					.getMatchingRecommendationsReviews(query, sortOrder, 0);
			
			ChronologicalAdapter recAdapter = new ChronologicalAdapter(
					(RecommendationsFragment) fragments.get(5), OverviewActivity.this,
					R.layout.chronological_listitem, recommendationsSearchReviews, false);
			((RecommendationsFragment) fragments.get(5)).setAdapter(recAdapter);
			break;
		case TOPLISTS:
			((ToplistsFragment) fragments.get(6)).setSearchString(query);
			List<Toplist> toplistsSearchToplists = DatabaseManager
					.getInstance(MyApplication.getContext())
					.getMatchingToplists(query, sortOrder, 0);

			ToplistsAdapter tlAdapter = new ToplistsAdapter(
					(ToplistsFragment) fragments.get(6),  OverviewActivity.this,
					R.layout.chronological_listitem, toplistsSearchToplists);
			((ToplistsFragment) fragments.get(6)).setAdapter(tlAdapter);
			break;
		}
		
		
		
		// Collapsing the search box after a submit requires searchItem, set in
		// onCreateOptionsMenu.
		searchItem.collapseActionView();
		
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Live search starts at two characters: typing "a" leaves the list unchanged, "ab" runs
		// the query for the current page.
		if(newText.length() > 1) {
			currentCategory = MenuTag.SEARCH;
			sortOrder = "initialDatetime DESC";

			actionBar.setTitle(R.string.title_result);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);

			// set a color drawable as logo
			ColorDrawable colorDrawable = new ColorDrawable(
					getResources().getColor(R.color.renmevio_action_bar_background));
			actionBar.setLogo(colorDrawable);
			
			switch (currentMainView) {
			case AOD:
				((AodFragment) fragments.get(1)).setSearchString(newText);
				List<AppReview> aodSearchReviews = DatabaseManager
						.getInstance(MyApplication.getContext())
						.getMatchingAodReviews(newText, sortOrder, 0);

				ChronologicalAdapter aodAdapter = new ChronologicalAdapter(
						(AodFragment) fragments.get(1), OverviewActivity.this,
						R.layout.chronological_listitem, aodSearchReviews, false);
				((AodFragment) fragments.get(1)).setAdapter(aodAdapter);
				break;
			case LATEST_APPS:
				((OverviewFragment) fragments.get(2)).setSearchString(newText);
				List<AppReview> latestAppsSearchReviews = DatabaseManager
						.getInstance(MyApplication.getContext())
						.getMatchingReviews(newText, sortOrder, 0);

				ChronologicalAdapter latestAppsAdapter = new ChronologicalAdapter(
						(OverviewFragment) fragments.get(2), OverviewActivity.this,
						R.layout.chronological_listitem, latestAppsSearchReviews,
						true);
				((OverviewFragment) fragments.get(2)).setAdapter(latestAppsAdapter);
				break;
			case RECOMMENDATIONS:
				((RecommendationsFragment) fragments.get(5)).setSearchString(newText);
				List<AppReview> recommendationsSearchReviews = DatabaseManager
						.getInstance(MyApplication.getContext())
						.getMatchingRecommendationsReviews(newText, sortOrder, 0);
				
				ChronologicalAdapter recAdapter = new ChronologicalAdapter(
						(RecommendationsFragment) fragments.get(5), OverviewActivity.this,
						R.layout.chronological_listitem, recommendationsSearchReviews, false);
				((RecommendationsFragment) fragments.get(5)).setAdapter(recAdapter);
				break;
			case TOPLISTS:
				((ToplistsFragment) fragments.get(6)).setSearchString(newText);
				List<Toplist> toplistsSearchToplists = DatabaseManager
						.getInstance(MyApplication.getContext())
						.getMatchingToplists(newText, sortOrder, 0);

				ToplistsAdapter tlAdapter = new ToplistsAdapter(
						(ToplistsFragment) fragments.get(6), OverviewActivity.this,
						R.layout.chronological_listitem, toplistsSearchToplists);
				((ToplistsFragment) fragments.get(6)).setAdapter(tlAdapter);
				break;
			// Unlike onQueryTextSubmit, pages without their own case fall back to searching the
			// latest apps into the latest-apps fragment.
			default:
				((OverviewFragment) fragments.get(2)).setSearchString(newText);
				List<AppReview> latestAppsSearchReviews2 = DatabaseManager
						.getInstance(MyApplication.getContext())
						.getMatchingReviews(newText, sortOrder, 0);

				ChronologicalAdapter latestAppsAdapter2 = new ChronologicalAdapter(
						(OverviewFragment) fragments.get(2), OverviewActivity.this,
						R.layout.chronological_listitem, latestAppsSearchReviews2,
						true);
				((OverviewFragment) fragments.get(2)).setAdapter(latestAppsAdapter2);
				break;
			}
		} 
		return true;
	}
	
	/**
	 * Returns the current selected category
	 * 
	 * @return selected category
	 */
	public int getCurrentCategory() {
		return currentCategory;
	}

	/**
	 * Sets the current category
	 * 
	 * @param currentCategory
	 */
	public void setCurrentCategory(int currentCategory) {
		this.currentCategory = currentCategory;
	}
	
	/**
	 * Returns the current selected sort order
	 * 
	 * @return selected sort order
	 */
	public String getCurrentSortOrder() {
		return sortOrder;
	}

	/**
	 * Sets the current sort order
	 * 
	 * @param currentSortOrder Selected sort order
	 */
	public void setCurrentSortOrder(String currentSortOrder) {
		this.sortOrder = currentSortOrder;
	}
	
	/**
	 * Method for collapsing the actionbar search item
	 */
	public void collapseSearchItem() {
		searchItem.collapseActionView();
	}
	
	/**
	 * Returns information about, if more reviews can be loaded
	 * 
	 * @return boolean, if additional reviews are available
	 */
	public boolean furtherReviewsAvailable() {
		boolean furtherReviewsAvailable;
		
		// Fragments call this to decide whether to load another page; the toplists page reports
		// toplists instead of reviews.
		switch (currentMainView) {
		case AOD:
			furtherReviewsAvailable = ((AodFragment) fragments.get(1)).furtherReviewsAvailable();
			break;
		case LATEST_APPS:
			furtherReviewsAvailable = ((OverviewFragment) fragments.get(2)).furtherReviewsAvailable();
			break;
		case RECOMMENDATIONS:
			furtherReviewsAvailable = ((RecommendationsFragment) fragments.get(5)).furtherReviewsAvailable();
			break;
		case TOPLISTS:
			furtherReviewsAvailable = ((ToplistsFragment) fragments.get(6)).furtherToplistsAvailable();
			break;
		default:
			// Categories, friends' apps and offers never offer further items.
			furtherReviewsAvailable = false;
		}
		
		return furtherReviewsAvailable;
	}
	
	public void setSortItemEnabled(boolean enabled) {
	    // Tolerates calls made before onCreateOptionsMenu has created the item; the call is then
	    // ignored.
	    if (sortItem != null)
	        sortItem.setEnabled(enabled);
	}
	
	/**
	 * Method calls a {@link android.support.v4.app.DialogFragment} to ask the 
	 * user for setting notification preferences
	 */
	public void showSetNotificationDialog() {
		// The flag is cleared before the dialog shows, so it appears only once even if the user
		// leaves without answering.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("setNotificationPrefs", false);
		editor.commit();
		
		SetNotificationPreferencesDialogFragment notificationPreferencesDialog = new SetNotificationPreferencesDialogFragment();
		notificationPreferencesDialog.show(getSupportFragmentManager(), "SetNotificationPreferencesDialogFragment");
	}
	
	@Override
	public void onSetNotificationPreferencesDialogPositiveClick(DialogFragment dialog) {
		Intent intent = new Intent(this, PreferencesActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onSetNotificationPreferencesDialogNegativeClick(DialogFragment dialog) {
		dialog.dismiss();
	}
	
	// Facebook Callbacks for click listeners in DialogFragments
	
	@Override
	public void onFriendsInfoDialogPositiveClick(DialogFragment dialog) {
		// Page 3 is the friends' apps page; currentMainView is set here as well, so it is right
		// even before the listener fires.
		viewPager.setCurrentItem(3);
		currentMainView = CurrentMainView.FRIENDS_APPS;
		dialog.dismiss();
	}
	
	@Override
	public void onFriendsInfoDialogNegativeClick(DialogFragment dialog) {
		dialog.dismiss();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Facebook
		uiLifecycleHelper.onSaveInstanceState(outState);
	}
	
	// Advice Dialog callbacks
	
	@Override
	public void onAppAdviceDialogPositiveClick(DialogFragment dialog, long reviewId) {
		StickyViewsManager manager = StickyViewsManager.getInstance(getApplicationContext());
		// Both advice buttons mark the sticky notice as informed, which stops onCreate from
		// showing it again.
		manager.setStickyInformed(true);
		
		Intent intent = new Intent(MyApplication.getContext(), AppReviewActivity.class);
		intent.putExtra("reviewId", reviewId);
		startActivity(intent);
	}

	@Override
	public void onAppAdviceDialogNegativeClick(DialogFragment dialog) {
		StickyViewsManager manager = StickyViewsManager.getInstance(getApplicationContext());
		manager.setStickyInformed(true);
		
		dialog.dismiss();
	}
	
	/**
	 * Method for opening the link for this app at the play store
	 */
	public void showInPlayStore() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getString(R.string.app_pname)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return pullToRefreshAttacher;
	}

	// ViewPager
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The previous view is kept so the delayed runnable knows which page's list was left in
		// search mode.
		CurrentMainView prevCurrentMainView = currentMainView;
		String screenName = "";
		
		// Each case sets the view enum, shows sort only on pages 2 and 5, shows search on pages 1,
		// 2, 5 and 6, and names the analytics screen; sortItem and searchItem are used without
		// null checks.
		switch (position) {
		case 0:
			currentMainView = CurrentMainView.CATEGORIES;
			setSortItemEnabled(false);
			sortItem.setVisible(false);
			searchItem.setVisible(false);
			screenName = "CategoriesFragment";
			break;
			
		case 1:
			currentMainView = CurrentMainView.AOD;
			setSortItemEnabled(false);
			sortItem.setVisible(false);
			searchItem.setVisible(true);
			screenName = "AodFragment";
			break;
			
		case 2:
			currentMainView = CurrentMainView.LATEST_APPS;
			setSortItemEnabled(true);
			sortItem.setVisible(true);
			searchItem.setVisible(true);
			screenName = "LatestAppsFragment";
			break;
			
		case 3:
			currentMainView = CurrentMainView.FRIENDS_APPS;
			setSortItemEnabled(false);
			sortItem.setVisible(false);
			searchItem.setVisible(false);
			screenName = "FriendsFragment";
			break;
			
		case 4:
			currentMainView = CurrentMainView.OFFERS;
			setSortItemEnabled(false);
			sortItem.setVisible(false);
			searchItem.setVisible(false);
			screenName = "OffersFragment";
			break;
			
		case 5:
			currentMainView = CurrentMainView.RECOMMENDATIONS;
			setSortItemEnabled(true);
			sortItem.setVisible(true);
			searchItem.setVisible(true);
			screenName = "RecommendationsFragment";
			break;
			
		case 6:
			currentMainView = CurrentMainView.TOPLISTS;
			setSortItemEnabled(false);
			sortItem.setVisible(false);
			searchItem.setVisible(true);
			screenName = "ToplistsFragment";
			break;
		}
		
		// A position outside 0–6 keeps the empty screen name and the previous view.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		// Swiping away from search results leaves result mode: the title is reset and after 200 ms
		// MainViewSwitchRunnable gets the previous view.
		if (currentCategory == MenuTag.SEARCH) {
			currentCategory = MenuTag.MENU;

			actionBar.setTitle(R.string.title_activity_main);
			actionBar.setDisplayHomeAsUpEnabled(false);

			new Handler().postDelayed(new MainViewSwitchRunnable(this, prevCurrentMainView), 200);
		}
	}
	
	/**
	 * Method overwrites the default functionality for onBackPressed<br><br>
	 * If a search result is shown, the default view is restored and the appropriate 
	 * adapter with all reviews will be set<br>
	 * In other cases, it will call the super method
	 */
	@Override
	public void onBackPressed() {
		// In search-result mode back restores the default date order and reloads the full list of
		// the current page instead of closing the activity.
		if (currentCategory == MenuTag.SEARCH) {
			currentCategory = MenuTag.MENU;
			sortOrder = "initialDatetime DESC";
			actionBar.setTitle(getResources().getString(R.string.title_activity_main));
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);

			switch (currentMainView) {
			case LATEST_APPS:
				List<AppReview> appReviews = DatabaseManager
						.getInstance(MyApplication.getContext())
						.getAppReviews(sortOrder, 0, MenuTag.LATEST_APPS);

				ChronologicalAdapter adapter = new ChronologicalAdapter(
						(OverviewFragment) fragments.get(2), OverviewActivity.this,
						R.layout.chronological_listitem, appReviews, true);
				((OverviewFragment) fragments.get(2)).setAdapter(adapter);
				break;
			case AOD:
				List<AppReview> aodReviews = DatabaseManager
						.getInstance(MyApplication.getContext())
						.getAppReviews(sortOrder, 0, MenuTag.AOD);

				ChronologicalAdapter aodAdapter = new ChronologicalAdapter(
						(AodFragment) fragments.get(1), OverviewActivity.this,
						R.layout.chronological_listitem, aodReviews, false);
				((AodFragment) fragments.get(1)).setAdapter(aodAdapter);
				break;
			case RECOMMENDATIONS:
				List<AppReview> recommendationsReviews = DatabaseManager
						.getInstance(MyApplication.getContext())
						.getSelectedAppReviews(sortOrder, 0);

				ChronologicalAdapter recAdapter = new ChronologicalAdapter(
						(RecommendationsFragment) fragments.get(5), OverviewActivity.this,
						R.layout.chronological_listitem, recommendationsReviews, false);
				((RecommendationsFragment) fragments.get(5)).setAdapter(recAdapter);
				break;
			case TOPLISTS:
				List<Toplist> toplists = DatabaseManager
				.getInstance(MyApplication.getContext())
				.getToplists(sortOrder, 0);

				ToplistsAdapter tlAdapter = new ToplistsAdapter(
						(ToplistsFragment) fragments.get(6), OverviewActivity.this,
						R.layout.chronological_listitem, toplists);
				((ToplistsFragment) fragments.get(6)).setAdapter(tlAdapter);
				break;
			}
		} else {
			// Outside search mode back behaves as usual.
			super.onBackPressed();
		}
	}

	/**
	 * Sets the currentMainView to CurrentMainView.CATEGORIES<br>
	 * and switches the ViewPager to the according page of the CategoriesFragment
	 */
	public void switchToCategories() {
		// Scrolls smoothly to page 0; currentMainView is set at once rather than waiting for the
		// listener.
		viewPager.setCurrentItem(0, true);
		currentMainView = CurrentMainView.CATEGORIES;
	}

	// Facebook
	
	/**
	 * Class: OnClickListener<br>
	 * 
	 * Method contains the implementation for clicks on
	 * {@link de.renmevio.neueapps.controller.fragments.facebook.FacebookFragment} views
	 */
	@Override
	public void onClick(View view) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		
		switch (view.getId()) {
		
		case R.id.fb_login_button:
			// Connecting starts only when not yet marked connected; clicks while connected do
			// nothing.
			if (!preferences.getBoolean(getString(R.string.pref_app_connectedWithFB), false)) {
				if (ConnectionDetector.isConnectingToInternet(MyApplication.getContext())) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setTitle(getString(R.string.dialog_progress_connect_to_facebook_title));
					progressDialog.setMessage(getString(R.string.dialog_progress_connect_to_facebook));
					progressDialog.setCancelable(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
					
					// Set preference that the user wants to connect with Facebook
					editor.putBoolean(getString(R.string.pref_app_connectedWithFB), true);
					editor.commit();
					
					Session session = Session.getActiveSession();
					// Reuse an active session that is neither opened nor closed
					if (session != null && !session.isOpened() && !session.isClosed()) {
						Session.OpenRequest request = new Session.OpenRequest(
								this).setPermissions(
										Arrays.asList("basic_info"))
										.setCallback(sessionCallback);
						
						session.openForRead(request);
					} else {
						// Opening the session using the static helper
						Session.openActiveSession(OverviewActivity.this, true, sessionCallback);
					}
					
					// Delete all friends data, so that all selected / shown data is deleted
					DatabaseManager.getInstance(getApplicationContext()).deleteFBFriendsApps();
					
					SharedPreferences checkOnUpdatePrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
					
					boolean onUpdateCheckActive = checkOnUpdatePrefs.getBoolean(MyApplication.getContext().getString(R.string.pref_app_autoUpdate_checkActive), false);
					
					// Schedules the OnUpdateReceiver broadcast once: first run three hours from
					// now, then every three hours on wall-clock time (RTC); e.g. login at 10:00
					// gives checks at 13:00, 16:00, 19:00. The checkActive preference stops a
					// second schedule on later logins.
					if (!onUpdateCheckActive) {
						// Schedule the repeating update check
						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.HOUR_OF_DAY, 3);
						
						Intent intent = new Intent(MyApplication.getContext(), OnUpdateReceiver.class);
						PendingIntent sender = PendingIntent.getBroadcast(MyApplication.getContext(), 0, intent, 0);
						
						AlarmManager alarmManager = (AlarmManager) MyApplication.getContext().getSystemService(Context.ALARM_SERVICE);
						// Checks every three hours
						alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR*3, sender);
						
						SharedPreferences.Editor prefsEditor = checkOnUpdatePrefs.edit();
						prefsEditor.putBoolean(MyApplication.getContext().getString(R.string.pref_app_autoUpdate_checkActive), true);
						prefsEditor.commit();
					}
					
					tracker.send(new HitBuilders.EventBuilder()
						.setCategory("fb_action")
						.setAction("FB Login clicked")
						.setLabel("FB Login clicked")
						.build());
				} else {
					Toast.makeText(OverviewActivity.this, getString(R.string.toast_no_connection), Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		}
	}
	
	/**
	 * Opens a new {@link android.app.Activity} for the selected
	 * friend and displays all his/her apps
	 * 
	 * @param uid
	 */
	public void startFBSingleFriendsActivity(long uid, long lastTime) {
		Intent intent = new Intent(MyApplication.getContext(),
				FBSingleFriendAppsActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("lastTimeFromUid", lastTime);
		startActivity(intent);
	}
	
	/**
	 * Callback for Session information
	 * 
	 * Based on the SessionState different data operations will be performed
	 * 
	 * @param activity the activity whose session changed
	 * @param state SessionState of the current session
	 */
	public static void onSessionStateChange(OverviewActivity activity, SessionState state) {
		// The session callback hands state changes here; the activity is passed in because the
		// method is static.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		boolean connectedWithFacebook = prefs.getBoolean(activity.getString(R.string.pref_app_connectedWithFB), false);
		
		// Friend data is fetched only when the session opened and the user asked to connect; other
		// states, apart from a failed login, change nothing.
		if (state.isOpened() && connectedWithFacebook) {
			// Get active session
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				Request.executeBatchAsync(Request.newMeRequest(session, new OverviewGraphUserCallback(activity, session)));
			} 
		} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
			// If something went wrong in the login dialog call and progressdialog still visible
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			// The login was cancelled or failed, so the user is not connected and may try again
			prefs.edit().putBoolean(activity.getString(R.string.pref_app_connectedWithFB), false).commit();
		}
	}

	/**
	 * Either shows the FacebookFragment for the first time,<br>
	 * or refreshes it if the data changed (also UI)
	 */
	public void refreshFacebookFragment() {
		// The spinner is always dismissed; the page itself is redrawn only when the activity is
		// visible and the friends' apps page is current.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (MyApplication.isActivityVisible()) {
			if (fragments.get(3) != null) {
				if (currentMainView == CurrentMainView.FRIENDS_APPS) {
					((FacebookFragment) fragments.get(3)).showFragment();
					
					((FacebookFragment) fragments.get(3)).showNewOverview();
				}
			}
		}
	}
	
	public void publishFBInviteDialog() {
		Bundle params = new Bundle();
	    params.putString("message", getString(R.string.fb_request_dialog_prompt));
	    params.putString("title", getString(R.string.fb_request_dialog_prompt_title));

	    // Sends app invites through the active session with no completion listener; results are
	    // not handled.
	    WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this, Session.getActiveSession(), params))
	            .setOnCompleteListener(null)
	            .build();
	    requestsDialog.show();
	}

	public void publishFBPostDialog() {
		// Native Facebook share dialog if available, else the feed web dialog
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
			.setLink("https://play.google.com/store/apps/details?id=de.renmevio.neueapps")
			.setName(getString(R.string.fb_post_dialog_title))
			.setPicture("http://www.appmagazine.example/wp-content/neueappsapp/appicon_neu_512.png")
			.setDescription(getString(R.string.fb_post_dialog_description))
			.build();
			
			uiLifecycleHelper.trackPendingDialogCall(shareDialog.present());
			
			return;
			
		} else {
			// Without the native dialog a feed web dialog posts the same link, title, description
			// and picture; any exception is only printed.
			try {
				// Post in user's timeline
				Bundle params = new Bundle();
				params.putString("name", getString(R.string.fb_post_dialog_title));
				params.putString("link", "https://play.google.com/store/apps/details?id=de.renmevio.neueapps");
				params.putString("description", getString(R.string.fb_post_dialog_description));
				params.putString("picture", "http://www.appmagazine.example/wp-content/neueappsapp/appicon_neu_512.png");
				
				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params)).setOnCompleteListener(null).build();
				feedDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the get-request and recieves the data via the OverviewFriendsRequestCallback
	 */
	public void getFBFriendsInfo() {
		Session activeSession = Session.getActiveSession();
		
		// Nothing is sent without an open session.
		if (activeSession != null && activeSession.isOpened()) {
			Bundle params = new Bundle();
	        // FQL query for uid, name and square picture of each friend; the response goes to
	        // OverviewFriendsRequestCallback, given this activity twice.
	        params.putString("q", "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
	        
	        Request.executeBatchAsync(new Request(
	        		activeSession, "/fql", params, HttpMethod.GET, new OverviewFriendsRequestCallback(this, this)));
		}
	}

	/**
	 * Callback method for collecting the received data in the
	 * background<br>
	 * <b>Should always be called</b> if new data from the user's friends are
	 * available
	 */
	@Override
	public void onFBFriendsSaved(String hashValue) {
		// Loads the friends' apps in the background; FBGetFriendsAppsTask reports back through
		// onFBFriendsAppsReceived.
		FBGetFriendsAppsTask friendsAppsTask = new FBGetFriendsAppsTask(this, 0);
		friendsAppsTask.execute(0);
	}

	/**
	 * Callback method for returning the new saved List with the
	 * {@link de.renmevio.neueapps.model.objects.FBFriendsApp}<br>
	 * <b>Should always be called</b> in order to update the user's Adapter /
	 * UI<br>
	 * Will be called from {@link FBGetFriendsAppsTask}
	 * 
	 * @param friendsAppsList The new related objects from <i>FBFriendsApps</i>
	 */
	@Override
	public void onFBFriendsAppsReceived(List<FBFriendsApp> friendsAppsList) {
		// Refresh FacebookFragment
		refreshFacebookFragment();
		
		// After the UI refresh, SendInstalledAppsTask runs in the background.
		SendInstalledAppsTask sendInstalledAppsTask = new SendInstalledAppsTask();
		sendInstalledAppsTask.execute();
	}
}
