package de.renmevio.neueapps.controller.fragments.facebook;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.model.helper.ConnectionDetector;
import de.renmevio.neueapps.model.objects.FBFriend;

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

/**
 * Requests the apps of the facebook friends from the server and stores them
 * in the database
 */
public class FBFriendsAppsFragment$GetFriendsAppsTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Holds the fragment for the whole lifetime of the task. The database manager is used from the
     * background thread and the attacher from the main thread.
     */
    final FBFriendsAppsFragment fragment;
    /**
     * Uses the application context, so no activity context is kept by the task.
     */
    private Context context = MyApplication.getContext();

    public FBFriendsAppsFragment$GetFriendsAppsTask(FBFriendsAppsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     *
     * @param params
     * @return true if the friends apps were requested successfully otherwise false
     */
    @Override
    protected Boolean doInBackground(Void... params) {

        // Stays false when there is no connection, so onPostExecute then skips the overview
        // reload.
        Boolean tempNew = false;

        // check network connection
        if (ConnectionDetector.isConnectingToInternet(context)) {
            // create string of facebook ids
            List<FBFriend> friends = fragment.mDbManager.getFBFriends();
            // Builds a comma-separated id list. For example, ids 11, 22 and 33 give "11,22,33".
            // With no friends the empty string is still sent.
            StringBuffer friendsIds = new StringBuffer();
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

        // Runs on the main thread. The indicator is stopped whatever the result, and setLoading
        // also clears refreshing and the loading flag.
        fragment.mPullToRefreshAttacher.setRefreshComplete();
        fragment.setLoading(false);
        // If the request succeeded, show the refreshed overview
        if (result) {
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

        HttpClient client = new DefaultHttpClient();
        // Starts as true, so an empty body or an empty JSON array counts as success and leaves the
        // database unchanged.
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
            // The body is decoded as UTF-8. readLine drops line breaks, so the lines are joined
            // without separators, which is harmless for JSON.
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
                    result = result.substring(1);
                }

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
            // Each caught failure is sent to Analytics as a non-fatal exception and makes the
            // method return false. It uses the fragment's tracker, so the fragment must already
            // have been attached. Runtime exceptions are not caught here and escape
            // doInBackground.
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
            // Network and stream read failures, reported the same way as above.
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
            // Malformed JSON, reported the same way as above. The database is not touched in this
            // case.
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

        return success;
    }
}
