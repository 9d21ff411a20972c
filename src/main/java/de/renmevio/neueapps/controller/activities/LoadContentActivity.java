/*
 * Shows a loading screen with a random tip while LoadData fills the local database, then hands off
 * to Facebook and on to the next screen. On a first start LoadData seeds categories, reviews and
 * toplists from bundled raw files; on every run it pages app reviews and toplists from the backend
 * by modified date and fetches the sticky post id and offers, writing progress into the bar and
 * status text. When it finishes, a stored Facebook-connected preference decides the next step.
 * Without a connection it clears friends' apps and navigates. Otherwise it opens a session with
 * sessionCallback; onSessionStateChanged sends the FQL friend query, onCompleted hands the result
 * to FBSaveFriendsTask, onFBFriendsSaved starts GetFriendsAppsTask, and that task navigates. The
 * "reviewId" intent extra picks the target screen, and facebookHelper must receive each lifecycle
 * call.
 */
package de.renmevio.neueapps.controller.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.GCMIntentService;
import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.asynctasks.FBSaveFriendsTask;
import de.renmevio.neueapps.model.asynctasks.SendInstalledAppsTask;
import de.renmevio.neueapps.model.helper.ConnectionDetector;
import de.renmevio.neueapps.model.helper.DateHelper;
import de.renmevio.neueapps.model.helper.TippsHelper;
import de.renmevio.neueapps.model.listener.FBFriendsSavedListener;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.manager.StickyViewsManager;
import de.renmevio.neueapps.model.objects.AppReview;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Request.Callback so the FQL friend request in getFBFriendsInfo reports to
 * onCompleted, and FBFriendsSavedListener so FBSaveFriendsTask can hand back the joined friend ids
 * through onFBFriendsSaved.
 */
public class LoadContentActivity extends Activity implements Request.Callback,
        FBFriendsSavedListener {

  /**
   * Built with this activity and passed to both session-opening calls in LoadData.onPostExecute,
   * so Facebook session state changes can be routed back to this screen.
   */
  Session.StatusCallback sessionCallback = new LoadContentSessionCallback(this);
  /**
   * Hidden in onCreate and shown by LoadData.onPreExecute; both async tasks write their
   * percentages into it from onProgressUpdate.
   */
  ProgressBar progressBar;
  TextView statusText;
  /**
   * Assigned in onCreate before LoadData starts, because the background loaders and onPostExecute
   * read it through the activity reference.
   */
  DatabaseManager databaseManager;

  /**
   * analytics tracker object
   */
  Tracker analyticsTracker;

  /**
   * Must be given onCreate, onResume, onPause, onDestroy and onActivityResult so the Facebook SDK
   * can keep its session in step with this activity; a login dialog's result reaches the SDK only
   * through onActivityResult.
   */
  private UiLifecycleHelper facebookHelper;

  @Override protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_load_content);
    databaseManager = DatabaseManager.getInstance(getApplicationContext());

    progressBar = (ProgressBar) findViewById(R.id.loadBar);
    // Progress bar and status text stay hidden until the load task actually starts.
    progressBar.setVisibility(View.GONE);
    statusText = (TextView) findViewById(R.id.statusTextView);
    statusText.setVisibility(View.GONE);

    TextView tipText = (TextView) findViewById(R.id.tippText);
    String randomTipp = TippsHelper.getRandomTipp();
    tipText.setText(randomTipp);

    // For Facebook interoperability
    facebookHelper = new UiLifecycleHelper(this, null);
    // No status callback is registered on the helper; session state is followed through
    // sessionCallback, which is given when the session is opened.
    facebookHelper.onCreate(savedInstanceState);

    // Started on each onCreate with this activity as both owner and toast context;
    // savedInstanceState is not checked, so a recreated activity starts a fresh load.
    new LoadContentActivity.LoadData(this, this).execute();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // for Facebook Helper
    facebookHelper.onActivityResult(requestCode, resultCode, data);
  }

  @Override protected void onNewIntent(Intent intent) {

    super.onNewIntent(intent);
  }

  @Override public void onStart() {

    // The tracker is rebuilt on each start; the exception reports in the loaders and the
    // navigation events read this field.
    super.onStart();

    // Get the analyticsTracker of the app's tracker configuration
    analyticsTracker = GoogleAnalytics.getInstance(MyApplication.getContext())
        .newTracker(de.renmevio.neueapps.R.xml.global_tracker);
  }

  @Override protected void onResume() {

    super.onResume();

    // Records an app activation event for Facebook app events on each resume.
    AppEventsLogger.activateApp(getApplicationContext());

    // for Facebook Helper
    facebookHelper.onResume();
  }

  @Override protected void onPause() {

    super.onPause();

    // for Facebook Helper
    facebookHelper.onPause();
  }

  @Override protected void onStop() {

    super.onStop();
  }

  @Override protected void onDestroy() {

    super.onDestroy();

    // for Facebook Helper
    facebookHelper.onDestroy();
  }

  /**
   * This method performs different actions depending on {@link SessionState}.
   *
   * @param activity The instance on which to perform the action
   * @param state    the new {@link SessionState}
   */
  public static void onSessionStateChanged(LoadContentActivity activity, SessionState state) {

    // An opened session leads to the friend query, and a failed login goes straight to the
    // overview without reviewId routing; any other state does nothing here, so the loading screen
    // stays until a later state arrives.
    if (state.isOpened()) {
      // Get Facebook Friends/installed Apps
      activity.getFBFriendsInfo();
    }
    else if (state == SessionState.CLOSED_LOGIN_FAILED) {
      activity.startOverviewActivity();
    }
  }

  /**
   * This method gets the friend data information from Facebook. The response is handled in the {@link #onCompleted(com.facebook.Response)} method.
   */
  public void getFBFriendsInfo() {

    // Without an open active session nothing is requested and no navigation happens from this
    // method.
    Session session = Session.getActiveSession();
    if (session != null && session.isOpened()) {

      Bundle params = new Bundle();
      // The FQL query returns uid, name and square picture for each friend of the signed-in user.
      params.putString("q",
          "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
      Request request = new Request(session, "/fql", params, HttpMethod.GET, this);
      // Runs asynchronously; because this activity is the callback, the response arrives in
      // onCompleted.
      Request.executeBatchAsync(request);
    }
  }

  @Override public void onCompleted(Response response) {

    // On success the "data" array goes to FBSaveFriendsTask, which calls onFBFriendsSaved when
    // done. A JSONException is only printed, and no navigation follows from this method in that
    // case.
    if (response.getError() == null) {
      GraphObject graphObject = response.getGraphObject();
      try {
        JSONArray appsData = graphObject.getInnerJSONObject().getJSONArray("data");
        new FBSaveFriendsTask(this).execute(appsData);
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }
    else {
      // On a request error the friends step is skipped; an offers notification id goes to the
      // offers overview, any other id to the review screen, which itself falls back to the
      // overview.
      long reviewId = getIntent().getLongExtra("reviewId", -1);
      if (reviewId == GCMIntentService.OFFERS_ID) {
        startAfterOffersReceived();
      }
      else {
        startReviewActivity();
      }
    }
  }

  /**
   * Called after the friends have been saved. This method creates a new {@link
   * GetFriendsAppsTask} with the concatenated string (friends ids).
   *
   * @param fbFriendsAppsFull the concatenated string containing all friends ids (who are using the app)
   */
  @Override public void onFBFriendsSaved(String fbFriendsAppsFull) {

    // The same activity is both owner and toast context; the joined id string becomes
    // fbFriendsApps[0] in doInBackground.
    new GetFriendsAppsTask(this, this).execute(fbFriendsAppsFull);
  }

  /**
   * Opens the review named by the "reviewId" extra, or the overview when the database holds no
   * review for that id. Before opening, it sends a push-click event to Google Analytics, labelled
   * with the review title.
   */
  public void startReviewActivity() {

    // Defaults to -1 when the intent carries no "reviewId" extra.
    long reviewId = getIntent().getLongExtra("reviewId", -1);
    AppReview appReview = databaseManager.getAppReview(reviewId);
    if (appReview == null) {
      startOverviewActivity();
    }
    else {
      if (reviewId != -1) {
        AppReview review = DatabaseManager.getInstance(MyApplication.getContext())
            .getAppReview(reviewId);
        if (review != null) {
          analyticsTracker = GoogleAnalytics.getInstance(MyApplication.getContext())
              .newTracker(de.renmevio.neueapps.R.xml.global_tracker);
          // App-of-the-day clicks carry event value 1; category clicks are sent without a value.
          if (review.isAppOfDay()) {
            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("push_action")
                .setAction("AOD push notification clicked").setLabel(review.getTitle()).setValue(1)
                .build());
          }
          else {
            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("push_action")
                .setAction("Category push notification clicked").setLabel(review.getTitle())
                .build());
          }
        }
      }

      Intent intent = new Intent(MyApplication.getContext(), AppReviewActivity.class);
      // The id is passed on so AppReviewActivity can load the same review.
      intent.putExtra("reviewId", reviewId);
      intent.setAction("de.renmevio.neueapps.controller.activities.AppReviewActivity.Action");
      // CLEAR_TOP removes activities above an existing AppReviewActivity in the task, so the
      // review opens on top instead of stacking a second copy.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      // finish removes the loading screen from the back stack, so back does not return to it; the
      // same holds for the other two start methods.
      finish();
    }
  }

  public void startOverviewActivity() {

    Intent intent = new Intent(MyApplication.getContext(), OverviewActivity.class);
    startActivity(intent);
    finish();
  }

  /**
   * Logs an offers push click with an empty label, then opens the overview with the offerPushSent
   * flag and an action string that OverviewActivity can check.
   */
  public void startAfterOffersReceived() {

    analyticsTracker = GoogleAnalytics.getInstance(MyApplication.getContext())
        .newTracker(de.renmevio.neueapps.R.xml.global_tracker);
    analyticsTracker.send(
        new HitBuilders.EventBuilder().setCategory("push_action").setAction("Offers push notification clicked")
            .setLabel("").build());

    Intent intent = new Intent(MyApplication.getContext(), OverviewActivity.class);
    intent.putExtra("offerPushSent", true);
    intent.setAction("de.renmevio.neueapps.controller.activities.OverviewActivity.Action");
    startActivity(intent);
    finish();
  }

  /**
   * Asynchronous task that loads the initial content on the first start and the updates from the server.
   */
  public class LoadData extends AsyncTask<Void, Integer, Boolean> {

    /**
     * progress only supplies the 0 shown in onPreExecute; later values come straight from
     * publishProgress.
     */
    int progress;
    final LoadContentActivity activity;
    /**
     * Set on the background thread while the bundled files are being seeded, and read on the UI
     * thread to choose the first-load status text.
     */
    private boolean isFirstLoad;

    /**
     * The application context is used for strings and preferences; the activity in toastContext is
     * used for the toast.
     */
    @SuppressWarnings("FieldCanBeLocal") private Context context = MyApplication.getContext();
    @SuppressWarnings("FieldCanBeLocal") private LoadContentActivity toastContext;

    /**
     * onCreate passes the same activity for both parameters.
     */
    public LoadData(LoadContentActivity activity, LoadContentActivity context) {

      this.activity = activity;
      this.toastContext = context;
    }

    /**
     * Runs on the UI thread before doInBackground, showing the bar and a "0%" status.
     */
    @Override protected void onPreExecute() {

      activity.progressBar.setVisibility(View.VISIBLE);
      progress = 0;
      activity.statusText.setVisibility(View.VISIBLE);
      activity.statusText.setText(context.getString(de.renmevio.neueapps.R.string.loadingProgress) + " " + progress + "%");
    }

    /**
     * Takes one of two paths. The incremental path runs when both start flags are cleared and the
     * stored last-view date passes the threshold check; otherwise the bundled data is seeded
     * first. It returns false only when a connectivity check fails before reviews or toplists, and
     * otherwise the AND of those two loaders; sticky post and offers results are not part of the
     * result.
     */
    @SuppressWarnings("deprecation") @Override protected Boolean doInBackground(Void... params) {

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
      String lastviewModifiedDateString = prefs.getString(context.getResources().getString(de.renmevio.neueapps.R.string.last_view_updated), "2010-01-01");
      long lastViewModifiedDate = DateHelper.getLongfromFormattedDate(lastviewModifiedDateString);
      // Both flags default to true, so a fresh install always takes the seeding path, which then
      // writes both as false.
      boolean isFirstStart = prefs.getBoolean("isFirstStart", true);
      boolean isUpdateVersion11 = prefs.getBoolean("isUpdateVersion11", true);
      boolean success = true;

      if (!isFirstStart && !isUpdateVersion11 && lastViewModifiedDate >= 20140408L) {

        // loadAppReviews(31) raises progress in steps of 4, capped at 51; the next fixed step is
        // 68.
        publishProgress(31);

        if (ConnectionDetector.isConnectingToInternet(activity.getApplicationContext())) {

          // &= keeps success false once any loader has failed, while the later steps still run.
          success &= loadAppReviews(31);
        }
        else {
          // Without a connection the task stops here; toplists, sticky post and offers are
          // skipped, and onPostExecute shows the no-connection toast.
          return false;
        }

        publishProgress(68);

        if (ConnectionDetector.isConnectingToInternet(activity.getApplicationContext())) {
          success &= loadToplists();
        }
        else {
          return false;
        }

        publishProgress(87);

        if (ConnectionDetector.isConnectingToInternet(activity.getApplicationContext())) {
          // Loaded only when online, and their return values are ignored, so a failure here does
          // not turn the result false.
          loadStickyPost();
        }
        publishProgress(92);

        if (ConnectionDetector.isConnectingToInternet(activity.getApplicationContext())) {
          loadOffers();
        }
      }
      else {

        // Makes onProgressUpdate show the first-load text while the bundled files are inserted.
        isFirstLoad = true;
        // Categories are inserted before any reviews are seeded.
        CategoryManager.getInstance(MyApplication.getContext()).insertCategories();

        publishProgress(5);
        // Nine bundled review files are inserted in order, each followed by a fixed progress step:
        // 5, 11, 18, 25, 32, 37, 42, 47, 51, then 54.
        activity.databaseManager.insertAppReviewsFromTxtFile(
            de.renmevio.neueapps.R.raw.sample_neueapps_remote);
        publishProgress(11);

        activity.databaseManager.insertAppReviewsFromTxtFile(
            de.renmevio.neueapps.R.raw.sample_neueapps_remote_2);
        publishProgress(18);

        activity.databaseManager.insertAppReviewsFromTxtFile(
            de.renmevio.neueapps.R.raw.sample_neueapps_remote_3);
        publishProgress(25);

        activity.databaseManager.insertAppReviewsFromTxtFile(
            de.renmevio.neueapps.R.raw.sample_neueapps_remote_4);
        publishProgress(32);

        activity.databaseManager.insertAppReviewsFromTxtFile(
            de.renmevio.neueapps.R.raw.sample_neueapps_remote_5);
        publishProgress(37);

        activity.databaseManager.insertAppReviewsFromTxtFile(
            de.renmevio.neueapps.R.raw.sample_neueapps_remote_6);
        publishProgress(42);

        activity.databaseManager.insertAppReviewsFromTxtFile(
            de.renmevio.neueapps.R.raw.sample_neueapps_remote_7);
        publishProgress(47);

        activity.databaseManager.insertAppReviewsFromTxtFile(
            de.renmevio.neueapps.R.raw.sample_neueapps_remote_8);
        publishProgress(51);

        activity.databaseManager.insertAppReviewsFromTxtFile(
            de.renmevio.neueapps.R.raw.sample_neueapps_remote_9);
        publishProgress(54);

        // Seeds toplists from bundled text, then reports 58.
        activity.databaseManager.insertToplistsFromTxtFile();
        publishProgress(58);
        // Clears both start flags and writes fixed starting dates, so the web requests below only
        // ask for entries from those dates on.
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("isFirstStart", false);
        editor.putBoolean("isUpdateVersion11", false);
        editor.putString(context.getResources().getString(de.renmevio.neueapps.R.string.last_view_updated), "2015-05-04");
        editor.putString(context.getResources().getString(de.renmevio.neueapps.R.string.toplist_updated), "2013-12-03");
        // commit writes synchronously before the network steps, so a later network failure does
        // not undo the seeding flags.
        editor.commit();

        // From here the normal loading text is shown again.
        isFirstLoad = false;
        publishProgress(61);

        // WEBSERVICE

        if (ConnectionDetector.isConnectingToInternet(activity.getApplicationContext())) {
          // Starting at 61, review paging can reach at most 81 before the fixed step to 85.
          success &= loadAppReviews(61);
        }
        else {
          return false;
        }

        publishProgress(85);

        if (ConnectionDetector.isConnectingToInternet(activity.getApplicationContext())) {
          success &= loadToplists();
        }
        else {
          return false;
        }

        publishProgress(87);

        // Inside this branch the check is false only when the branch was entered because of the
        // stored date alone; in that case the sticky post is not loaded.
        if (isFirstStart || isUpdateVersion11) {
          if (ConnectionDetector.isConnectingToInternet(activity.getApplicationContext())) {
            loadStickyPost();
          }
        }

        publishProgress(92);

        if (ConnectionDetector.isConnectingToInternet(activity.getApplicationContext())) {
          loadOffers();
        }
      }

      // True only if both reviews and toplists loaded; the false returns above cover the offline
      // cases.
      return success;
    }

    /**
     * Runs on the UI thread for each publishProgress; for example publishProgress(37) during
     * seeding sets the bar to 37 and shows the first-load text followed by "37%".
     */
    @Override protected void onProgressUpdate(Integer... values) {

      super.onProgressUpdate(values);
      activity.progressBar.setProgress(values[0]);
      if (isFirstLoad) {
        activity.statusText.setText(context.getString(de.renmevio.neueapps.R.string.loadingProgressFirst) + " "
            + values[0] + "%");
      }
      else {
        activity.statusText.setText(context.getString(de.renmevio.neueapps.R.string.loadingProgress) + " " + values[0]
            + "%");
      }
    }

    /**
     * Both branches run the same Facebook routing. The failure branch first shows a no-connection
     * toast and pauses the main thread for 200 ms.
     */
    @Override protected void onPostExecute(Boolean success) {

      super.onPostExecute(success);

      if (success) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Defaults to false, so until this preference is set, friends' apps are cleared and any
        // session is closed.
        boolean isFbConnected = prefs.getBoolean(activity.getString(de.renmevio.neueapps.R.string.db_fb_connected), false);
        Session session = Session.getActiveSession();

        // Facebook is not connected: the friends' apps are deleted and the session is closed
        if (!isFbConnected) {
          // Clears stored friend data, and closeAndClearTokenInformation drops the cached token so
          // a later start does not reuse it.
          activity.databaseManager.deleteFBFriendsApps();
          if (session != null) {
            session.closeAndClearTokenInformation();
          }
          // Navigation happens here directly, without the friends step.
          long reviewId = activity.getIntent().getLongExtra("reviewId", -1);
          if (reviewId == GCMIntentService.OFFERS_ID) {
            activity.startAfterOffersReceived();
          }
          else {
            activity.startReviewActivity();
          }
        }

        // Facebook is (or can be) activated
        else {

          // An existing session that is neither opened nor closed is opened for reading
          if (session != null && !session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(activity).setPermissions(Arrays.asList("basic_info"))
                .setCallback(activity.sessionCallback));
          }

          // Otherwise a new active session is opened (login)
          else {
            // Otherwise a new active session is opened with login UI allowed; a login dialog's
            // result comes back through onActivityResult and facebookHelper.
            Session.openActiveSession(activity, true, activity.sessionCallback);
          }
        }
      }
      else {
        // An offline result changes only this toast and the 200 ms pause; the routing below
        // matches the success branch.
        Toast.makeText(toastContext, activity.getString(de.renmevio.neueapps.R.string.no_connection_all), Toast.LENGTH_SHORT).show();
        try {
          Thread.sleep(200);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        boolean isFbConnected = prefs.getBoolean(activity.getString(de.renmevio.neueapps.R.string.db_fb_connected), false);
        Session session = Session.getActiveSession();

        // Facebook is not connected: the friends' apps are deleted and the session is closed
        if (!isFbConnected) {
          activity.databaseManager.deleteFBFriendsApps();
          if (session != null) {
            session.closeAndClearTokenInformation();
          }
          long reviewId = activity.getIntent().getLongExtra("reviewId", -1);
          if (reviewId == GCMIntentService.OFFERS_ID) {
            activity.startAfterOffersReceived();
          }
          else {
            activity.startReviewActivity();
          }
        }

        // Facebook is (or can be) activated
        else {

          // An existing session that is neither opened nor closed is opened for reading
          if (session != null && !session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(activity).setPermissions(Arrays.asList("basic_info"))
                .setCallback(activity.sessionCallback));
          }

          // Otherwise a new active session is opened (login)
          else {
            Session.openActiveSession(activity, true, activity.sessionCallback);
          }
        }
      }
    }

    /**
     * Loads the app reviews modified since the last update, request by request, until the current date is reached.
     */
    private boolean loadAppReviews(int progress) {

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      String lastView = prefs.getString(context.getResources().getString(de.renmevio.neueapps.R.string.last_view_updated), "2015-05-04");

      DatabaseManager databaseManager = activity.databaseManager;
      long current_date = DateHelper.getCurrentDateAsLong();
      long prefs_long = DateHelper.getLongfromFormattedDate(lastView);
      // 0 means no page has set a last date yet.
      long oldPrefs_long = 0;
      // The callers' next step is at least 20 further
      int maxProgress = progress + 20;
      // One client serves every page and is shut down in finally.
      HttpClient httpClient = new DefaultHttpClient();

      try {
        while (true) {
          // URL with lastView Parameter
          HttpGet httpGet = new HttpGet("http://www.magazine.example/wp-content/neueappsapp/neueapps_remote_with_gp_info.php?frommodifieddate=" + lastView);

          long start = System.currentTimeMillis();
          HttpResponse response = httpClient.execute(httpGet);
          // Only the execute call is timed; the duration is sent as a Google Analytics timing hit
          // once the body parses.
          long request_duration = System.currentTimeMillis() - start;

          StringBuilder stringBuilder = new StringBuilder();
          InputStreamReader reader = new InputStreamReader(response.getEntity().getContent(), "UTF8");
          BufferedReader bufferedReader = new BufferedReader(reader);
          String line;
          // readLine drops line breaks, so the body is joined into one string.
          while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
          }
          reader.close();
          bufferedReader.close();
          String json = stringBuilder.toString();
          // A body shorter than two characters counts as no more data and ends paging.
          if (json.length() >= 2) {
            if (!json.startsWith("[")) {
              // Exactly one leading character is dropped when the body does not start with '[';
              // anything else before the array makes the parse throw, and the method returns
              // false.
              json = json.substring(1);
            }

            JSONArray jArray = new JSONArray(json);
            int amount = jArray.length();

            // Google Analytics request -> send timing event
            GoogleAnalytics.getInstance(activity.getApplicationContext())
                .newTracker(de.renmevio.neueapps.R.xml.global_tracker)
                .send(new HitBuilders.TimingBuilder().setCategory("timing_action").setValue(request_duration)
                .setVariable("AppReviews loaded").setLabel("AppReviews loaded").build());

            if (amount > 0) {
              databaseManager.insertAppReviews(jArray);

              // The last element's modifieddate becomes the next start date, so the server's order
              // decides how far each page advances.
              JSONObject jObject = (JSONObject) jArray.get(amount - 1);
              if (jObject != null) {

                lastView = jObject.getString("modifieddate");
                prefs_long = DateHelper.getLongfromFormattedDate(lastView);

                // If a page ends on the same date as the previous one, the next request starts one
                // day later, so the same page is not requested again and again.
                if (prefs_long == oldPrefs_long) {
                  GregorianCalendar gregorianCalender = DateHelper.getGregorianCalendarFromLong(prefs_long);
                  gregorianCalender.add(Calendar.DATE, 1);
                  prefs_long = DateHelper.getLongFromGregorianCalender(gregorianCalender);
                  lastView = DateHelper.getFormattedDateFromLong(prefs_long);
                }
                else {
                  oldPrefs_long = prefs_long;
                }
              }
            }
            else {
              // An empty array means the data is up to date, which ends the loop below.
              prefs_long = current_date;
            }

            progress += 4;
            publishProgress(Math.min(progress, maxProgress));

            // Another page is requested until the start date reaches today.
            if (prefs_long < current_date) {
              continue;
            }

            // After the loop ends normally, today's date is stored as the new starting point.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(context.getString(de.renmevio.neueapps.R.string.last_view_updated),
                DateHelper.getFormattedDateFromLong(current_date));
            editor.commit();

            return true;
          }
          else {

            SharedPreferences.Editor editor = prefs.edit();

            // No more data: store the date of the last loaded review
            if (oldPrefs_long != 0) {
              editor.putString(context.getString(de.renmevio.neueapps.R.string.last_view_updated),
                  DateHelper.getFormattedDateFromLong(oldPrefs_long));
            }
            else {
              editor.putString(context.getString(de.renmevio.neueapps.R.string.last_view_updated),
                  DateHelper.getFormattedDateFromLong(prefs_long));
            }
            editor.commit();

            return true;
          }
        }
      }
      catch (ClientProtocolException cpe) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), cpe)).setFatal(false).build());
        return false;
      }
      catch (IOException ioe) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), ioe)).setFatal(false).build());
        return false;
      }
      catch (JSONException je) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), je)).setFatal(false).build());
        return false;
      }
      finally {
        // Releases the connections on every exit, including the returns inside the loop and the
        // catch blocks.
        httpClient.getConnectionManager().shutdown();
      }
    }

    /**
     * Pages toplists the same way as reviews, but without progress or timing. When two pages end
     * on the same date, it stops instead of moving ahead a day. Afterwards toplist_updated is set
     * to today, or for a short body to the last date reached, and true is returned; any exception
     * returns false.
     */
    private boolean loadToplists() {

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
      String lastView = prefs.getString(context.getResources().getString(de.renmevio.neueapps.R.string.toplist_updated), "2013-12-03");
      DatabaseManager databaseManager = DatabaseManager.getInstance(context);
      long current_date = DateHelper.getCurrentDateAsLong();
      long prefs_long = DateHelper.getLongfromFormattedDate(lastView);
      long oldPrefs_long = 0;
      HttpClient httpClient = new DefaultHttpClient();

      try {
        while (true) {
          HttpGet httpGet = new HttpGet(
              "http://www.magazine.example/wp-content/neueappsapp/toplists_remote.php?frommodifieddate=" + lastView);

          HttpResponse response = httpClient.execute(httpGet);
          StringBuilder stringBuilder = new StringBuilder();
          InputStreamReader reader = new InputStreamReader(response.getEntity().getContent(), "UTF8");
          BufferedReader buffereader = new BufferedReader(reader);
          String line;
          while ((line = buffereader.readLine()) != null) {
            stringBuilder.append(line);
          }
          reader.close();
          buffereader.close();
          String json = stringBuilder.toString();
          if (json.length() >= 2) {
            if (!json.startsWith("[")) {
              json = json.substring(1);
            }
            JSONArray jArray = new JSONArray(json);
            int amount = jArray.length();

            if (amount > 0) {
              databaseManager.insertToplists(jArray);
              JSONObject jObject = (JSONObject) jArray.get(amount - 1);
              if (jObject != null) {
                lastView = jObject.getString("modifieddate");
                prefs_long = DateHelper.getLongfromFormattedDate(lastView);
                if (prefs_long == oldPrefs_long) {
                  // Setting today's date makes the check below end the loop.
                  prefs_long = current_date;
                }
                else {
                  oldPrefs_long = prefs_long;
                }
              }
            }
            else {
              prefs_long = current_date;
            }

            if (prefs_long >= current_date) {
              break;
            }
          }
          else {
            // No more data: store the date of the last loaded toplist
            current_date = oldPrefs_long != 0 ? oldPrefs_long : prefs_long;
            break;
          }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getString(de.renmevio.neueapps.R.string.toplist_updated),
            DateHelper.getFormattedDateFromLong(current_date));
        editor.commit();
      }
      catch (ClientProtocolException cpe) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), cpe)).setFatal(false).build());
        return false;
      }
      catch (IOException ioe) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), ioe)).setFatal(false).build());
        return false;
      }
      catch (JSONException je) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), je)).setFatal(false).build());
        return false;
      }
      finally {
        httpClient.getConnectionManager().shutdown();
      }
      // Reached only after the new date has been committed.
      return true;
    }

    /**
     * Loads the id of the current sticky post and saves it in the {@link StickyViewsManager} if it changed.
     *
     * @return <code>true</code> if successful, <code>false</code> if not
     */
    private boolean loadStickyPost() {

      long current_sticky_review_id = StickyViewsManager.getInstance(context).getStickyReviewId();
      HttpClient httpClient = new DefaultHttpClient();

      try {
        HttpGet httpGet = new HttpGet(
            "http://www.magazine.example/wp-content/neueappsapp/get_sticky_post_id.php");

        HttpResponse response = httpClient.execute(httpGet);
        StringBuilder stringBuilder = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(response.getEntity().getContent(), "UTF8");
        BufferedReader buffereader = new BufferedReader(reader);
        String line;
        while ((line = buffereader.readLine()) != null) {
          stringBuilder.append(line);
        }
        reader.close();
        buffereader.close();
        String json = stringBuilder.toString();
        if (json.length() >= 2) {
          if (!json.startsWith("[") && !json.startsWith("{")) {
            json = json.substring(1);
          }

          JSONObject jObject = new JSONObject(json);
          long current_sticky_id = jObject.optLong("sticky_id");

          if (current_sticky_id != 0 && current_sticky_id != current_sticky_review_id) {
            StickyViewsManager.getInstance(context).setStickyReviewId(current_sticky_id);
          }

          return true;
        }
      }
      catch (ClientProtocolException cpe) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), cpe)).setFatal(false).build());
      }
      catch (IOException ioe) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), ioe)).setFatal(false).build());
      }
      catch (JSONException je) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), je)).setFatal(false).build());
      }
      finally {
        httpClient.getConnectionManager().shutdown();
      }
      return false;
    }

    /**
     * A single request whose JSON array is passed to insertOffers when it is non-empty; a parsed
     * body returns true, while a short body or any exception returns false. doInBackground ignores
     * the result.
     */
    private boolean loadOffers() {

      HttpClient httpClient = new DefaultHttpClient();

      try {
        HttpGet httpGet = new HttpGet("http://www.magazine.example/wp-content/neueappsapp/get_offers.php");

        HttpResponse response = httpClient.execute(httpGet);

        StringBuilder stringBuilder = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(response.getEntity().getContent(), "UTF8");
        BufferedReader buffereader = new BufferedReader(reader);
        String line;
        while ((line = buffereader.readLine()) != null) {
          stringBuilder.append(line);
        }
        reader.close();
        buffereader.close();
        String json = stringBuilder.toString();
        if (json.length() >= 2) {
          if (!json.startsWith("[") && !json.startsWith("{")) {
            json = json.substring(1);
          }

          JSONArray jArray = new JSONArray(json);
          int size = jArray.length();
          if (size > 0) {
            activity.databaseManager.insertOffers(jArray);
          }

          return true;
        }
      }
      catch (ClientProtocolException cpe) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), cpe)).setFatal(false).build());
      }
      catch (IOException ioe) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), ioe)).setFatal(false).build());
      }
      catch (JSONException je) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), je)).setFatal(false).build());
      }
      finally {
        httpClient.getConnectionManager().shutdown();
      }
      return false;
    }
  }

  /**
   * Asynchronous task that gets the apps of the user's friends from the backend server. Afterwards the {@link
   * #onPostExecute(Boolean)} method starts the next {@link android.app.Activity} depending on the review id of the intent.
   */
  public class GetFriendsAppsTask extends AsyncTask<String, Integer, Boolean> {

    int progress;
    final LoadContentActivity activity;
    @SuppressWarnings("FieldCanBeLocal") private Context context = MyApplication.getContext();
    @SuppressWarnings("FieldCanBeLocal") private LoadContentActivity toastContext;

    public GetFriendsAppsTask(LoadContentActivity activity, LoadContentActivity context) {

      this.activity = activity;
      this.toastContext = context;
    }

    @Override protected void onPreExecute() {

      activity.progressBar.setVisibility(View.VISIBLE);
      // Starts at 93, just above the 92 that LoadData reports last.
      progress = 93;
      activity.statusText.setVisibility(View.VISIBLE);
      activity.statusText.setText(context.getString(de.renmevio.neueapps.R.string.loadingProgress) + " " + progress + "%");
    }

    /**
     * fbFriendsApps[0] is the joined friend id string from FBSaveFriendsTask. The result of
     * loadFriendsApps is not consulted, so the task reports true whether or not the friends' apps
     * were loaded.
     */
    @Override protected Boolean doInBackground(String... fbFriendsApps) {

      publishProgress(94);

      // Load friend apps from server
      if (ConnectionDetector.isConnectingToInternet(context)) {
        // Skipped without a connection; any friends' apps already stored are then left as they
        // are.
        loadFriendsApps(fbFriendsApps[0]);
      }

      publishProgress(100);

      return true;
    }

    @Override protected void onProgressUpdate(Integer... values) {

      super.onProgressUpdate(values);
      activity.progressBar.setProgress(values[0]);
      activity.statusText.setText(context.getString(de.renmevio.neueapps.R.string.loadingProgress) + " " + values[0] + "%");
    }

    /**
     * Before navigating, a SendInstalledAppsTask is started. Without a reviewId the overview opens
     * directly, with no database lookup.
     */
    @Override protected void onPostExecute(Boolean success) {

      super.onPostExecute(success);

      if (success) {

        // Start asynchronous task that sends the installed apps
        new SendInstalledAppsTask().execute();

        long reviewId = activity.getIntent().getLongExtra("reviewId", -1);
        if (reviewId == GCMIntentService.OFFERS_ID) {
          activity.startAfterOffersReceived();
        }
        else if (reviewId == -1) {
          activity.startOverviewActivity();
        }
        else {
          activity.startReviewActivity();
        }
      }
      else {
        Toast.makeText(toastContext, activity.getString(de.renmevio.neueapps.R.string.no_connection_all), Toast.LENGTH_SHORT).show();
        try {
          Thread.sleep(200);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
        activity.startReviewActivity();
      }
    }

    /**
     * Posts the friend ids as a form with offset 0 and replaces the stored friends' apps with a
     * non-empty result. An empty array leaves the old data. A one-character body becomes an empty
     * string after trimming, which fails to parse and returns false.
     */
    private boolean loadFriendsApps(String fbFriendsApps) {

      HttpClient httpclient = new DefaultHttpClient();

      try {
        HttpPost httppost = new HttpPost("https://www.magazine.example/wp-content/neueappsapp/ac_get_friends_apps.php");

        // Capacity 2 matches the two form fields added below.
        List<NameValuePair> list = new ArrayList<NameValuePair>(2);
        list.add(new BasicNameValuePair("friendsIds", fbFriendsApps));
        list.add(new BasicNameValuePair("offset", "0"));
        httppost.setEntity(new UrlEncodedFormEntity(list));

        HttpResponse response = httpclient.execute(httppost);

        StringBuilder stringBuilder = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(response.getEntity().getContent(), "UTF8");
        BufferedReader buffereader = new BufferedReader(reader);
        String line;
        while ((line = buffereader.readLine()) != null) {
          stringBuilder.append(line);
        }
        reader.close();
        buffereader.close();
        String json = stringBuilder.toString();
        if (json.length() > 0) {
          if (!json.startsWith("[")) {
            json = json.substring(1);
          }

          JSONArray jArray = new JSONArray(json);
          int amount = jArray.length();

          if (amount > 0) {

            // Delete friends content from local database
            activity.databaseManager.deleteFBFriendsApps();

            // Insert friends as well as the corresponding apps that the friends installed
            activity.databaseManager.insertFBFriendsApps(jArray);
          }
        }
      }
      catch (ClientProtocolException cpe) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), cpe)).setFatal(false).build());
        return false;
      }
      catch (IOException ioe) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), ioe)).setFatal(false).build());
        return false;
      }
      catch (JSONException je) {
        // Send exception to Google Analytics
        activity.analyticsTracker.send(
            new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null).getDescription(
                Thread.currentThread().getName(), je)).setFatal(false).build());
        return false;
      }
      finally {
        // Releases the connection on success and on each failure return.
        httpclient.getConnectionManager().shutdown();
      }
      return true;
    }
  }
}
