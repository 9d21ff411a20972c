/*
 * Stores and loads the app's content in a local SQLite database through one lazily created
 * DatabaseManager: app reviews, toplists, daily offers, categories, and friends together with the
 * apps listed for them. Insert methods take JSON arrays, from bundled raw resources or from
 * callers, or lists of model objects, and write them with InsertHelper in INSERT OR REPLACE mode
 * inside a transaction, so a row that conflicts on a unique key is overwritten. Paged queries
 * splice in a caller-supplied ordering term, append LIMIT offset,50 and turn each cursor row into
 * a model object, converting stored date strings with DateHelper. In the import paths, problems
 * reading or parsing JSON are printed and sent to Google Analytics as non-fatal exceptions instead
 * of being thrown, so callers get whatever rows could be written. writeAllReviews runs the review
 * import in reverse, exporting the table as JSON files that use the same keys the importer reads.
 */
package de.renmevio.neueapps.model.manager;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils.InsertHelper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.helper.CountryHelper;
import de.renmevio.neueapps.model.helper.DateHelper;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.Category;
import de.renmevio.neueapps.model.objects.FBFriend;
import de.renmevio.neueapps.model.objects.FBFriendsApp;
import de.renmevio.neueapps.model.objects.Offer;
import de.renmevio.neueapps.model.objects.Toplist;
import de.renmevio.neueapps.model.objects.enums.Country;
import de.renmevio.neueapps.model.objects.enums.MenuTag;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton access layer over the database that AppDatabaseHelper supplies. It keeps no row data
 * of its own: each query opens a cursor, copies the rows into new model objects and closes the
 * cursor before returning, and each bulk write runs inside a transaction that is ended in a
 * finally block, so callers receive detached lists and objects rather than live cursors.
 */
public class DatabaseManager {
	/**
	 * Set by the first getInstance call and then reused for the rest of the process, because the
	 * field is static.
	 */
	private static DatabaseManager instance = null;
	/**
	 * Column name shared by the insert methods, which bind it, and by the review readers, which
	 * read it back. Changing it changes both sides at once, so it must stay equal to the column's
	 * name in the appReviews table.
	 */
	public static final String LAST_GOOGLE_PLAY_UPDATE = "lastGooglePlayUpdate";
	
	/**
	 * Taken from MyApplication when the object is built. The context argument of getInstance is
	 * not stored, so resources, country lookup and CategoryManager all go through this
	 * application-wide context.
	 */
	private final Context context = MyApplication.getContext();
	/**
	 * Assigned once in the constructor; every method asks it for the database again through
	 * getDatabase() rather than caching the SQLiteDatabase here.
	 */
	private AppDatabaseHelper databaseHelper = null;
	
	private DatabaseManager() {
        // The helper is obtained with the application context from the field initializer, which
        // Java runs before this constructor body, so context is already set at this point.
        databaseHelper = AppDatabaseHelper.getInstance(context);
	}
	
	/**
	 * Returns the shared manager and creates it on the first call. The parameter plays no part in
	 * the result: a second call with another context returns the same instance, still bound to the
	 * application context.
	 */
	public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }
	
	/**
	 * Imports reviews from a raw resource that holds one JSON array. The whole resource is read as
	 * UTF-8 into one string, parsed into a JSONArray and handed to insertAppReviews(JSONArray).
	 * When the resource is missing, cannot be read or does not parse, the failure is printed and
	 * reported, jsonArray stays null and the final call writes no rows.
	 */
	public void insertAppReviewsFromTxtFile(int rawResourceId){
		StringBuilder builder = new StringBuilder();
		JSONArray jsonArray = null;
		try{
			InputStream inputStream = context.getResources().openRawResource(rawResourceId);
			InputStreamReader inputReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader reader = new BufferedReader(inputReader);
			String line;
			try {
				// Lines are appended without their line breaks; JSON accepts this as long as no
				// token is split across lines, since breaks between tokens are only whitespace.
				while (( line = reader.readLine()) != null) {
					builder.append(line);
				}
				// Closing both the reader and the wrapped InputStreamReader closes the same
				// underlying resource stream; the second close has nothing left to release.
				inputReader.close();
				reader.close();
				String string = builder.toString();
				// If the text does not begin with the array bracket, exactly one leading character
				// is dropped before parsing. For example "x[1,2]" becomes "[1,2]", while "xy[1,2]"
				// becomes "y[1,2]" and fails in the JSONArray constructor. An empty resource gives
				// an empty string, and substring(1) on it throws StringIndexOutOfBoundsException,
				// which none of the catch blocks below handle.
				if(!string.startsWith("[")){
					string = string.substring(1);
				}
				jsonArray = new JSONArray(string);
			} catch (IOException e) {
				e.printStackTrace();
				// Builds a tracker from the global_tracker XML configuration and sends the
				// exception as a non-fatal hit whose description StandardExceptionParser builds
				// from the thread name and the exception. The same reporting block follows every
				// caught JSON or I/O failure in the import methods of this class.
				Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
	    		t.send(new HitBuilders.ExceptionBuilder()
	                    .setDescription(
	                            new StandardExceptionParser(MyApplication.getContext(), null)
	                                    .getDescription(Thread.currentThread().getName(), e))
	                    .setFatal(false)
	                    .build());		
			} catch (JSONException e) {
				e.printStackTrace();
				Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
	    		t.send(new HitBuilders.ExceptionBuilder()
	                    .setDescription(
	                            new StandardExceptionParser(MyApplication.getContext(), null)
	                                    .getDescription(Thread.currentThread().getName(), e))
	                    .setFatal(false)
	                    .build());		
			}
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
			Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
    		t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(MyApplication.getContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());	
		}
		catch(Resources.NotFoundException e){
			e.printStackTrace();
			Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
    		t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(MyApplication.getContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());	
		}
		// Reached on both success and failure paths, since every exception above is caught. With a
		// null array the insert method writes nothing.
		insertAppReviews(jsonArray);
	}
	
	/**
	 * Writes each review object of the array as one appReviews row in a single transaction.
	 * Objects without a usable package name are skipped, the store link is kept only for supported
	 * countries whose affiliate flag is set, and a JSONException for one element is reported and
	 * skips only that element, so the transaction still commits the rest. With a null array no
	 * transaction is opened and no rows change.
	 */
	public void insertAppReviews(JSONArray jsonArray){
		SQLiteDatabase database = databaseHelper.getDatabase();
		// The helper reads the table's column layout when it is constructed, so the table must
		// already exist in the database returned by getDatabase().
		InsertHelper insertHelper = new InsertHelper(database, "appReviews");
		if(jsonArray != null){
			// Looked up once for the whole batch, so every review in this call is filtered against
			// the same country.
			Country userCountry = CountryHelper.getUserCountry(context);
			// Column positions are resolved once, outside the loop, and reused for every row; the
			// names must match the table's column names exactly.
			final int IDColumn = insertHelper.getColumnIndex("id");
			final int pnameColumn = insertHelper.getColumnIndex("pname");
			final int aodColumn = insertHelper.getColumnIndex("aod");
			final int categoryColumn = insertHelper.getColumnIndex("category");
			final int contentColumn = insertHelper.getColumnIndex("content");
			final int iconSrcColumn = insertHelper.getColumnIndex("iconSrc");
			final int initialDatetimeColumn = insertHelper.getColumnIndex("initialDatetime");
			final int priceColumn = insertHelper.getColumnIndex("price");
			final int ratingColumn = insertHelper.getColumnIndex("rating");
			final int titleColumn = insertHelper.getColumnIndex("title");
			final int initialTimeColumn = insertHelper.getColumnIndex("initialTime");
			final int storeLinkColumn = insertHelper.getColumnIndex("storeLink");
			final int affiliateExpirationColumn = insertHelper.getColumnIndex("affiliate_expiration");
			
			String storeLink;
			// One transaction for the whole array: a RuntimeException thrown inside the loop skips
			// setTransactionSuccessful, and endTransaction in the finally block then rolls back
			// every row already written in this call.
			database.beginTransaction();
			try {
				for(int i=0; i< jsonArray.length(); i++) {
					JSONObject item;
						try {
							item = jsonArray.getJSONObject(i);
							// optString returns "" for a missing key and the text "null" for a
							// JSON null, so both checks are needed to skip elements without a
							// package name. The comparison ignores case, so "NULL" is skipped too.
							if(!item.optString("pname").equalsIgnoreCase("null") && !item.optString("pname").equalsIgnoreCase("")){
								// Switches the next execute to the INSERT OR REPLACE statement and
								// clears the bindings of the previous element, so no value carries
								// over from one review to the next.
								insertHelper.prepareForReplace();
								
								// The JSON key is "ID" in upper case while the column is "id".
								// optInt gives 0 when the key is missing or not numeric, so such
								// elements are written with id 0.
								insertHelper.bind(IDColumn, item.optInt("ID"));
								insertHelper.bind(pnameColumn, item.optString("pname"));
								// The published date is stored exactly as the JSON text, unlike
								// the object-based inserts, which format a long through
								// DateHelper. The readers parse this column with
								// DateHelper.getGregorianCalendarFromFormattedString, so the feed
								// must use the format that method expects.
								insertHelper.bind(initialDatetimeColumn, item.optString("publisheddate"));
								insertHelper.bind(initialTimeColumn, item.optInt("publishedtime"));
								
								// optString yields "" when the key is absent, so a missing price
								// is stored as an empty string.
								String price = item.optString("price");
								if(price != null){
									insertHelper.bind(priceColumn, price);
								}
								
								String iconSrc = item.optString("iconSrc");
								if(iconSrc != null){
									insertHelper.bind(iconSrcColumn, iconSrc);
								}
								
								// The store link survives only when it is non-empty and the user's
								// country has its affiliate flag set on the item. For example, a
								// user in AUSTRIA with affiliate_at false gets "", one in GERMANY
								// with affiliate_de true keeps the link, and any other country
								// always gets "". optBoolean treats a missing flag as false.
								storeLink = item.optString("storeLink");
								if(storeLink.length() > 0){
									switch(userCountry){
										case GERMANY: 
											if(!item.optBoolean("affiliate_de")){
												storeLink = "";
											}
											break;
										case AUSTRIA:
											if(!item.optBoolean("affiliate_at")){
												storeLink = "";
											}
											break;
										case SWITZERLAND:
											if(!item.optBoolean("affiliate_ch")){
												storeLink = "";
											}
											break;
										// Countries other than the three handled above get no
										// store link at all, whatever flags the item carries.
										default:
											storeLink = "";
											break;
									}
								}
								if(storeLink != null){
									insertHelper.bind(storeLinkColumn, storeLink);
								}
								
								// optLong yields 0 when the expiration is missing or not numeric.
								insertHelper.bind(affiliateExpirationColumn, item.optLong("affiliate_expiration"));
								
								insertHelper.bind(titleColumn, item.optString("title"));
								insertHelper.bind(contentColumn, item.optString("content"));
								insertHelper.bind(categoryColumn, item.optInt("category"));
								insertHelper.bind(ratingColumn, item.optInt("rating"));
								// The app-of-the-day value is stored as the raw integer from JSON.
								// getAppsOfTheDay and getMatchingAodReviews select aod = 1, so
								// another non-zero value such as 2 is not listed there, although
								// the list readers turn any non-zero value into true.
								insertHelper.bind(aodColumn, item.optInt("aod"));
								
								// Executes the prepared replace with the values bound above.
								insertHelper.execute();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
				    		t.send(new HitBuilders.ExceptionBuilder()
				                    .setDescription(
				                            new StandardExceptionParser(MyApplication.getContext(), null)
				                                    .getDescription(Thread.currentThread().getName(), e))
				                    .setFatal(false)
				                    .build());	
						}
				}
				// Marks the transaction to commit; it is reached only when the whole loop finishes
				// without a RuntimeException.
				database.setTransactionSuccessful();
			}
			finally {
				// The helper is closed before the transaction ends, in both the success and the
				// failure case.
				insertHelper.close();
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Writes or replaces one review from the model object in its own transaction. Unlike the JSON
	 * import, it binds lastGooglePlayUpdate and stores the store link as given, without the
	 * country filter. A null review writes nothing.
	 */
	public void insertAppReview(AppReview data){
		SQLiteDatabase database = databaseHelper.getDatabase();
		InsertHelper insertHelper = new InsertHelper(database, "appReviews");
		if(data != null){
			database.beginTransaction();
			try {
				insertHelper.prepareForReplace();
				insertHelper.bind(insertHelper.getColumnIndex("id"), data.getId());
				insertHelper.bind(insertHelper.getColumnIndex("pname"), data.getPname());
				// The review keeps its date as a long; it is turned back into the string format
				// that readers parse with getGregorianCalendarFromFormattedString, so these two
				// DateHelper methods must stay matched.
				insertHelper.bind(insertHelper.getColumnIndex("initialDatetime"), DateHelper.getFormattedDateFromLong(data.getDatetime()));
				insertHelper.bind(insertHelper.getColumnIndex("initialTime"), data.getTime());
				insertHelper.bind(insertHelper.getColumnIndex("title"), data.getTitle());
				insertHelper.bind(insertHelper.getColumnIndex("price"), data.getPrice());
				insertHelper.bind(insertHelper.getColumnIndex("iconSrc"), data.getIconSrc());
				insertHelper.bind(insertHelper.getColumnIndex("storeLink"), data.getStoreLink());
				insertHelper.bind(insertHelper.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE), data.getLastGooglePlayUpdate());
				insertHelper.bind(insertHelper.getColumnIndex("affiliate_expiration"), data.getAffiliateExpiration());
				insertHelper.bind(insertHelper.getColumnIndex("content"), data.getReviewHtml());
				insertHelper.bind(insertHelper.getColumnIndex("category"), data.getCategory());
				insertHelper.bind(insertHelper.getColumnIndex("rating"), data.getRating());
				// The boolean is stored as 1 or 0, the values the aod = 1 filters and the != 0 and
				// == 1 readers expect.
				if(data.isAppOfDay()){
					insertHelper.bind(insertHelper.getColumnIndex("aod"), 1);
				}
				else{
					insertHelper.bind(insertHelper.getColumnIndex("aod"), 0);
				}
				insertHelper.execute();
				database.setTransactionSuccessful();
			}
			finally {
				insertHelper.close();
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Bulk version of insertAppReview: the same columns, with positions resolved once, written as
	 * replaces in one transaction. An empty list commits an empty transaction; a null list writes
	 * nothing.
	 */
	public void insertAppReviews(List<AppReview> data){
		SQLiteDatabase database = databaseHelper.getDatabase();
		InsertHelper insertHelper = new InsertHelper(database, "appReviews");
		if(data != null){
			final int IDColumn = insertHelper.getColumnIndex("id");
			final int pnameColumn = insertHelper.getColumnIndex("pname");
			final int aodColumn = insertHelper.getColumnIndex("aod");
			final int categoryColumn = insertHelper.getColumnIndex("category");
			final int contentColumn = insertHelper.getColumnIndex("content");
			final int iconSrcColumn = insertHelper.getColumnIndex("iconSrc");
			final int storeLinkColumn = insertHelper.getColumnIndex("storeLink");
			final int initialDatetimeColumn = insertHelper.getColumnIndex("initialDatetime");
			final int googlePlayUpdateColumn = insertHelper.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE);
			final int priceColumn = insertHelper.getColumnIndex("price");
			final int ratingColumn = insertHelper.getColumnIndex("rating");
			final int titleColumn = insertHelper.getColumnIndex("title");
			final int initialTimeColumn = insertHelper.getColumnIndex("initialTime");
			final int affiliateExpirationColumn = insertHelper.getColumnIndex("affiliate_expiration");
			
			database.beginTransaction();
			try {
				// A RuntimeException for any element, for example from a null getter result passed
				// to a DateHelper call, aborts the loop, and the finally block then rolls back
				// every row of this call.
				for(AppReview appReview : data) {
					insertHelper.prepareForReplace();
					
					insertHelper.bind(IDColumn, appReview.getId());
					insertHelper.bind(pnameColumn, appReview.getPname());
					insertHelper.bind(initialDatetimeColumn, DateHelper.getFormattedDateFromLong(appReview.getDatetime()));
					insertHelper.bind(initialTimeColumn, appReview.getTime());
					insertHelper.bind(titleColumn, appReview.getTitle());
					insertHelper.bind(priceColumn, appReview.getPrice());
					insertHelper.bind(iconSrcColumn, appReview.getIconSrc());
					insertHelper.bind(storeLinkColumn, appReview.getStoreLink());
					insertHelper.bind(googlePlayUpdateColumn, appReview.getLastGooglePlayUpdate());
					insertHelper.bind(affiliateExpirationColumn, appReview.getAffiliateExpiration());
					insertHelper.bind(contentColumn, appReview.getReviewHtml());
					insertHelper.bind(categoryColumn, appReview.getCategory());
					insertHelper.bind(ratingColumn, appReview.getRating());
					if(appReview.isAppOfDay()){
						insertHelper.bind(aodColumn, 1);
					}
					else{
						insertHelper.bind(aodColumn, 0);
					}
					insertHelper.execute();
				}
				database.setTransactionSuccessful();
			}
			finally {
				insertHelper.close();
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Category codes MenuTag.LATEST_APPS, AOD and RECOMMENDATIONS select all reviews, apps of the day and reviews from the
	 * selected categories. Any other value is matched against the category column. Results are
	 * paged 50 rows at a time.
	 */
	public List<AppReview> getAppReviews(final String ORDER_BY, int offset, int category){
		List<AppReview> data = null;
		switch(category){
			// all reviews
			case MenuTag.LATEST_APPS:
				// All three menu codes delegate to methods that return a fresh list, so the result
				// is non-null in every branch, empty when nothing matches.
				data = getAppReviews(ORDER_BY, offset);
				break;
			// apps of the day
			case MenuTag.AOD:
				data = getAppsOfTheDay(ORDER_BY, offset);
				break;
			// selected categories
			case MenuTag.RECOMMENDATIONS:
				data = getSelectedAppReviews(ORDER_BY, offset);
				break;
			default:
				// ORDER_BY is pasted into the SQL text, not bound, so it must be a valid SQL
				// ordering term. initialDatetime and initialTime, both descending, only break ties
				// after it. In SQLite "LIMIT ?,?" means offset then row count, so an offset of 100
				// returns rows 101 to 150 of the ordered result.
				final String SELECT_APP_REVIEWS_CAT = "SELECT * FROM appReviews WHERE category = ? ORDER BY " + ORDER_BY + ",initialDatetime DESC, initialTime DESC LIMIT ?,?";
				// Bind values are passed as strings in placeholder order: the category, then the
				// offset, then the page size of 50.
				String cat[] = { Integer.toString(category), Integer.toString(offset), Integer.toString(50) };
				Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APP_REVIEWS_CAT, cat);
				data = new ArrayList<>();
				// With no matching rows the loop is skipped and an empty list is returned rather
				// than null.
				if(cursor.getCount()>0){
					String title;
					long id;
					int rating;
					String price;
					String content;
					String initialDatetime;
					int initialTime;
					String pname;
					String iconSrc;
					String storeLink;
					long affiliateExpiration;
					boolean appOfDay;
					long lastGooglePlayUpdate;
					// moveToFirst is needed before reading because a new cursor starts before the
					// first row; the do-while then reads every row until moveToNext returns false.
					cursor.moveToFirst();
					do{
						title = cursor.getString(cursor.getColumnIndex("title"));
						content = cursor.getString(cursor.getColumnIndex("content"));
						pname = cursor.getString(cursor.getColumnIndex("pname"));
						initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
						initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
						price =  cursor.getString(cursor.getColumnIndex("price"));
						iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
						storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
						affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
						rating =  cursor.getInt(cursor.getColumnIndex("rating"));
						// The id is read with getInt here, while most other readers in this class
						// use getLong.
						id = cursor.getInt(cursor.getColumnIndex("id"));
						appOfDay = cursor.getInt(cursor.getColumnIndex("aod")) != 0;
						lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
						// The method's category argument is passed in place of reading the column;
						// the two are equal because the query filters on it.
						data.add(new AppReview(pname, title, id, category, rating, price, appOfDay, content,
								 DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration));
					} while (cursor.moveToNext());
				}
				cursor.close();
				break;
		}
		return data;
	}
	
	/**
	 * Returns one page of 50 reviews from the whole table, sorted by the caller's term and then by
	 * date and time, newest first. The ordering compares the stored initialDatetime values, so it
	 * is chronological only as far as the stored text sorts in time order.
	 */
	public List<AppReview> getAppReviews(final String ORDER_BY, int offset){
		List<AppReview> data;
		final String SELECT_APP_REVIEWS = "SELECT * FROM appReviews ORDER BY " + ORDER_BY + ",initialDatetime DESC, initialTime DESC LIMIT ?,?";
		String limits[] = { Integer.toString(offset), Integer.toString(50) };
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APP_REVIEWS, limits);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String title;
			long id;
			int rating;
			int category;
			String price;
			String content;
			String initialDatetime;
			int initialTime;
			String pname;
			String iconSrc;
			String storeLink;
			long affiliateExpiration;
			boolean appOfDay;
			long lastGooglePlayUpdate;
			cursor.moveToFirst();
			do{
				title = cursor.getString(cursor.getColumnIndex("title"));
				content = cursor.getString(cursor.getColumnIndex("content"));
				pname = cursor.getString(cursor.getColumnIndex("pname"));
				initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
				initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
				price =  cursor.getString(cursor.getColumnIndex("price"));
				iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
				storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
				affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
				rating =  cursor.getInt(cursor.getColumnIndex("rating"));
				category =  cursor.getInt(cursor.getColumnIndex("category"));
				id = cursor.getLong(cursor.getColumnIndex("id"));
				lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
				appOfDay = cursor.getInt(cursor.getColumnIndex("aod")) != 0;
				data.add(new AppReview(pname, title, id, category, rating, price, appOfDay, content, 
						DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Loads the whole appReviews table ordered by id, without paging; writeAllReviews uses it for
	 * its export, so the whole table is held in memory at once.
	 */
	public List<AppReview> getAllAppReviews(){
		List<AppReview> data;
		final String SELECT_APP_REVIEWS = "SELECT * FROM appReviews ORDER BY id";
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APP_REVIEWS, null);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String title;
			long id;
			int rating;
			int category;
			String price;
			String content;
			String initialDatetime;
			int initialTime;
			String pname;
			String iconSrc;
			String storeLink;
			long affiliateExpiration;
			boolean appOfDay;
			long lastGooglePlayUpdate;
			cursor.moveToFirst();
			do{
				title = cursor.getString(cursor.getColumnIndex("title"));
				content = cursor.getString(cursor.getColumnIndex("content"));
				pname = cursor.getString(cursor.getColumnIndex("pname"));
				initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
				initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
				price =  cursor.getString(cursor.getColumnIndex("price"));
				iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
				storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
				affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
				rating =  cursor.getInt(cursor.getColumnIndex("rating"));
				category =  cursor.getInt(cursor.getColumnIndex("category"));
				id = cursor.getLong(cursor.getColumnIndex("id"));
				lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
				appOfDay = cursor.getInt(cursor.getColumnIndex("aod")) != 0;
				data.add(new AppReview(pname, title, id, category, rating, price, appOfDay, content, 
						DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Pages through reviews marked with aod = 1, ordered like the other review queries.
	 */
	public List<AppReview> getAppsOfTheDay(final String ORDER_BY, int offset){
		List<AppReview> data;
		final String SELECT_APPS_OF_THE_DAY = "SELECT * FROM appReviews WHERE aod = 1 " + "ORDER BY " + ORDER_BY + ",initialDatetime DESC, initialTime DESC LIMIT ?,?;";
		String limits[] = { Integer.toString(offset), Integer.toString(50) };
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APPS_OF_THE_DAY, limits);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String title;
			long id;
			int rating;
			int category;
			String price;
			String content;
			String initialDatetime;
			int initialTime;
			String pname;
			String iconSrc;
			String storeLink;
			long affiliateExpiration;
			boolean appOfDay;
			long lastGooglePlayUpdate;
			cursor.moveToFirst();
			do{
				title = cursor.getString(cursor.getColumnIndex("title"));
				initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
				initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
				content = cursor.getString(cursor.getColumnIndex("content"));
				pname = cursor.getString(cursor.getColumnIndex("pname"));
				price =  cursor.getString(cursor.getColumnIndex("price"));
				iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
				storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
				affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
				rating =  cursor.getInt(cursor.getColumnIndex("rating"));
				category =  cursor.getInt(cursor.getColumnIndex("category"));
				id = cursor.getLong(cursor.getColumnIndex("id"));
				lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
				// Set directly instead of read from the cursor, because the WHERE clause only
				// returns rows whose aod is 1.
				appOfDay = true;
				data.add(new AppReview(pname, title, id, category, rating, price, appOfDay, content, 
						DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Recommendations are the reviews in the categories stored with selected = 1. When none is
	 * selected the result is an empty list; the search variant falls back to the top categories
	 * instead, but this path does not.
	 */
	public List<AppReview> getSelectedAppReviews(final String ORDER_BY, int offset){
		List<Integer> selectedCategories = getSelectedCategories();
		return getAppReviewsForRecommendation(ORDER_BY, offset, selectedCategories);
	}
	
	/**
	 * Builds "category IN (...)" from the integers in the list, written into the SQL as their
	 * decimal text rather than bound. For categories [3, 7, 12] the clause is "category IN (3, 7,
	 * 12)" and the binds are only the offset and 50. An empty list returns an empty list without
	 * running a query.
	 */
	public List<AppReview> getAppReviewsForRecommendation(final String ORDER_BY, int offset, List<Integer> categories){
		List<AppReview> data;
		StringBuilder selctQueryBuilder = new StringBuilder();
		selctQueryBuilder.append("SELECT * FROM appReviews WHERE category IN (");
		int size = categories.size();
		if(size != 0){
			// Every id but the last is followed by ", "; the last one closes the parenthesis at
			// the next step, so a single id [5] gives "category IN (5)".
			for(int index = 0; index < size-1; index++){
				String category = String.valueOf(categories.get(index)) + ", ";
				selctQueryBuilder.append(category);
			}
			String category = String.valueOf(categories.get(size-1)) + ")";
			selctQueryBuilder.append(category);
			// The ordering term and both LIMIT placeholders are appended after the closing
			// parenthesis.
			String SELECT_APP_REVIEWS = selctQueryBuilder.append(" ORDER BY " + ORDER_BY + ",initialDatetime DESC, initialTime DESC LIMIT ?,?").toString();
			String limits[] = { Integer.toString(offset), Integer.toString(50) };
			Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APP_REVIEWS, limits);
			data = new ArrayList<>();
			if(cursor.getCount()>0){
				String title;
				long id;
				int rating;
				int cat;
				String price;
				String content;
				String initialDatetime;
				int initialTime;
				String pname;
				String iconSrc;
				String storeLink;
				long affiliateExpiration;
				boolean appOfDay;
				long lastGooglePlayUpdate;
				cursor.moveToFirst();
				do{
					title = cursor.getString(cursor.getColumnIndex("title"));
					content = cursor.getString(cursor.getColumnIndex("content"));
					pname = cursor.getString(cursor.getColumnIndex("pname"));
					initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
					initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
					price =  cursor.getString(cursor.getColumnIndex("price"));
					iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
					storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
					affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
					rating =  cursor.getInt(cursor.getColumnIndex("rating"));
					cat =  cursor.getInt(cursor.getColumnIndex("category"));
					id = cursor.getLong(cursor.getColumnIndex("id"));
					lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
					appOfDay = cursor.getInt(cursor.getColumnIndex("aod")) != 0;
					data.add(new AppReview(pname, title, id, cat, rating, price, appOfDay, content, 
							DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		else{
			data = new ArrayList<>();
		}
		
		return data;
	}
	
	/**
	 * Looks up one review by id and returns null when there is none. If several rows matched, only
	 * the first would be read. The reviewId argument is passed on instead of reading the id
	 * column.
	 */
	public AppReview getAppReview(long reviewId){
		AppReview review = null;
		final String SELECT_APP_REVIEW = "SELECT * FROM appReviews WHERE id = ?";
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APP_REVIEW, new String[]{Long.toString(reviewId)});
		if(cursor.getCount()>0){
			String title;
			int rating;
			String price;
			String content;
			String initialDatetime;
			int initialTime;
			String pname;
			String iconSrc;
			String storeLink;
			long affiliateExpiration;
			int category;
			boolean appOfDay;
			long lastGooglePlayUpdate;
			
			cursor.moveToFirst();
			
			title = cursor.getString(cursor.getColumnIndex("title"));
			content = cursor.getString(cursor.getColumnIndex("content"));
			initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
			initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
			price =  cursor.getString(cursor.getColumnIndex("price"));
			iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
			storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
			affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
			pname = cursor.getString(cursor.getColumnIndex("pname"));
			rating = cursor.getInt(cursor.getColumnIndex("rating"));
			category =  cursor.getInt(cursor.getColumnIndex("category"));
			lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
			// Here only the value 1 counts as app of the day, while the list readers accept any
			// non-zero value.
			appOfDay = cursor.getInt(cursor.getColumnIndex("aod")) == 1;
			review = new AppReview(pname, title, reviewId, category, rating, price, appOfDay, content, 
					 DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration);
		}
		cursor.close();
		return review;
	}
	
	/**
	 * True when at least one row has this id. The query selects whole rows, but only their count
	 * is used.
	 */
	public boolean isAppReviewInDatabase(long reviewId){
		boolean isInDatabase = false;
		final String SELECT_APP_REVIEW = "SELECT * FROM appReviews WHERE id = ?";
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APP_REVIEW, new String[]{Long.toString(reviewId)});
		if(cursor.getCount()>0){
			isInDatabase = true;
		}
		cursor.close();
		return isInDatabase;
	}
	
	/**
	 * Same existence check keyed on the package name. The = comparison is exact under SQLite's
	 * default collation, so the case must match.
	 */
	public boolean isAppReviewInDatabase(String pname){
		boolean isInDatabase = false;
		final String SELECT_APP_REVIEW = "SELECT * FROM appReviews WHERE pname = ?";
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APP_REVIEW, new String[]{pname});
		if(cursor.getCount()>0){
			isInDatabase = true;
		}
		cursor.close();
		return isInDatabase;
	}
	
	/**
	 * Searches review titles containing searchString. It is wrapped as "%text%" and bound, so it
	 * cannot change the SQL, but % and _ inside it still act as LIKE wildcards. SQLite's LIKE
	 * ignores case for ASCII letters by default, so "cam" matches "Camera". Java string
	 * concatenation turns a null searchString into the pattern "%null%".
	 */
	public List<AppReview> getMatchingReviews(String searchString, final String ORDER_BY, int offset){
		List<AppReview> data;
		final String SELECT_APP_REVIEW = "SELECT * FROM appReviews WHERE title LIKE ? ORDER BY " + ORDER_BY + ",initialDatetime DESC, initialTime DESC LIMIT ?,?";
		// Bind order follows the placeholders: the title pattern first, then offset and page size.
		String limits[] = { "%" + searchString + "%", Integer.toString(offset), Integer.toString(50) };
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APP_REVIEW, limits);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String title;
			long id;
			int rating;
			int cat;
			String price;
			String content;
			String initialDatetime;
			int initialTime;
			String pname;
			String iconSrc;
			String storeLink;
			long affiliateExpiration;
			boolean appOfDay;
			long lastGooglePlayUpdate;
			cursor.moveToFirst();
			do{
				title = cursor.getString(cursor.getColumnIndex("title"));
				content = cursor.getString(cursor.getColumnIndex("content"));
				pname = cursor.getString(cursor.getColumnIndex("pname"));
				initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
				initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
				price =  cursor.getString(cursor.getColumnIndex("price"));
				iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
				storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
				affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
				rating =  cursor.getInt(cursor.getColumnIndex("rating"));
				cat =  cursor.getInt(cursor.getColumnIndex("category"));
				id = cursor.getInt(cursor.getColumnIndex("id"));
				lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
				appOfDay = cursor.getInt(cursor.getColumnIndex("aod")) != 0;
				data.add(new AppReview(pname, title, id, cat, rating, price, appOfDay, content, 
						DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Title search limited to one category. The category is bound as text between the pattern and
	 * the limits, and the argument is reused for every returned review instead of reading the
	 * column.
	 */
	public List<AppReview> getMatchingCategoryReviews(String searchString, final String ORDER_BY, int offset, int category){
		List<AppReview> data;
		final String SELECT_CAT_APP_REVIEW = "SELECT * FROM appReviews WHERE title LIKE ? AND category= ? ORDER BY " + ORDER_BY + ",initialDatetime DESC, initialTime DESC LIMIT ?,?";
		String limits[] = { "%" + searchString + "%", Integer.toString(category), Integer.toString(offset), Integer.toString(50) };
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_CAT_APP_REVIEW, limits);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String title;
			long id;
			int rating;
			String price;
			String content;
			String initialDatetime;
			int initialTime;
			String pname;
			String iconSrc;
			String storeLink;
			long affiliateExpiration;
			boolean appOfDay;
			long lastGooglePlayUpdate;
			cursor.moveToFirst();
			do{
				title = cursor.getString(cursor.getColumnIndex("title"));
				content = cursor.getString(cursor.getColumnIndex("content"));
				pname = cursor.getString(cursor.getColumnIndex("pname"));
				initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
				initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
				price =  cursor.getString(cursor.getColumnIndex("price"));
				iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
				storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
				affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
				rating =  cursor.getInt(cursor.getColumnIndex("rating"));
				id = cursor.getInt(cursor.getColumnIndex("id"));
				lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
				appOfDay = cursor.getInt(cursor.getColumnIndex("aod")) != 0;
				data.add(new AppReview(pname, title, id, category, rating, price, appOfDay, content, 
						DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Title search limited to reviews with aod = 1; the aod column is still read per row.
	 */
	public List<AppReview> getMatchingAodReviews(String searchString, final String ORDER_BY, int offset){
		List<AppReview> data;
		final String SELECT_AOD_APP_REVIEW = "SELECT * FROM appReviews WHERE title LIKE ? AND aod = 1 ORDER BY " + ORDER_BY + ",initialDatetime DESC, initialTime DESC LIMIT ?,?";
		String limits[] = { "%" + searchString + "%", Integer.toString(offset), Integer.toString(50) };
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_AOD_APP_REVIEW, limits);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String title;
			long id;
			int rating;
			int category;
			String price;
			String content;
			String initialDatetime;
			int initialTime;
			String pname;
			String iconSrc;
			String storeLink;
			long affiliateExpiration;
			boolean appOfDay;
			long lastGooglePlayUpdate;
			cursor.moveToFirst();
			do{
				title = cursor.getString(cursor.getColumnIndex("title"));
				content = cursor.getString(cursor.getColumnIndex("content"));
				pname = cursor.getString(cursor.getColumnIndex("pname"));
				initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
				initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
				price =  cursor.getString(cursor.getColumnIndex("price"));
				iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
				storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
				affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
				rating =  cursor.getInt(cursor.getColumnIndex("rating"));
				category =  cursor.getInt(cursor.getColumnIndex("category"));
				id = cursor.getInt(cursor.getColumnIndex("id"));
				lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
				appOfDay = cursor.getInt(cursor.getColumnIndex("aod")) != 0;
				data.add(new AppReview(pname, title, id, category, rating, price, appOfDay, content, 
						DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Title search over the user's selected categories. If none is selected it falls back to
	 * CategoryManager's top categories, and if those are empty too it returns an empty list
	 * without querying. The list is typed List<?> so either source fits, and each element is
	 * written into the SQL through String.valueOf, so the values must print as category ids.
	 */
	public List<AppReview> getMatchingRecommendationsReviews(String searchString, final String ORDER_BY, int offset){
		List<AppReview> data = null;
		
		List<?> categories = getSelectedCategories();
		int size = categories.size();
		if(size == 0){
			CategoryManager manager = CategoryManager.getInstance(context);
			categories = manager.getTopCategories();
			size = categories.size();
			// Returning here means the IN list below always has at least one element.
			if(size == 0){
				return new ArrayList<>();
			}
		}
		
		StringBuilder selctQueryBuilder = new StringBuilder();
		selctQueryBuilder.append("SELECT * FROM appReviews WHERE title LIKE ? AND category IN (");
		for(int index = 0; index < size-1; index++){
			String category = String.valueOf(categories.get(index)) + ", ";
			selctQueryBuilder.append(category);
		}
		String category = String.valueOf(categories.get(size-1)) + ")";
		selctQueryBuilder.append(category);
		// The appended text starts with "ORDER BY" directly after the closing parenthesis; SQLite
		// reads ")ORDER" as two separate tokens, so the statement still parses.
		String SELECT_APP_REVIEWS = selctQueryBuilder
				.append("ORDER BY " + ORDER_BY + ",initialDatetime DESC, initialTime DESC LIMIT ?,?").toString();
		// Three binds: the title pattern, then offset and page size, matching the single LIKE
		// placeholder and the two LIMIT placeholders.
		String limits[] = { "%" + searchString + "%", Integer.toString(offset), Integer.toString(50) };
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APP_REVIEWS, limits);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String title;
			long id;
			int rating;
			int cat;
			String price;
			String content;
			String initialDatetime;
			int initialTime;
			String pname;
			String iconSrc;
			String storeLink;
			long affiliateExpiration;
			boolean appOfDay;
			long lastGooglePlayUpdate;
			cursor.moveToFirst();
			do{
				title = cursor.getString(cursor.getColumnIndex("title"));
				content = cursor.getString(cursor.getColumnIndex("content"));
				pname = cursor.getString(cursor.getColumnIndex("pname"));
				initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
				initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
				price =  cursor.getString(cursor.getColumnIndex("price"));
				iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
				storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
				affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
				rating =  cursor.getInt(cursor.getColumnIndex("rating"));
				cat =  cursor.getInt(cursor.getColumnIndex("category"));
				id = cursor.getInt(cursor.getColumnIndex("id"));
				lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
				appOfDay = cursor.getInt(cursor.getColumnIndex("aod")) != 0;
				data.add(new AppReview(pname, title, id, cat, rating, price, appOfDay, content, 
						DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}

	/**
	 * Delegates with the toplist's package-name list; the toplist object itself plays no further
	 * part in the query.
	 */
	public List<AppReview> getToplistReviews(Toplist toplist, final String ORDER_BY, int offset){
		return getToplistReviews(toplist.getPnamesList(), ORDER_BY, offset);
	}
	
	/**
	 * Loads the reviews whose package names appear in the list. Unlike the category queries, each
	 * name becomes its own "?" placeholder and is bound, so names with quotes need no escaping. An
	 * empty list returns an empty list without querying.
	 */
	public List<AppReview> getToplistReviews(List<String> pnames, final String ORDER_BY, int offset){
		List<AppReview> data;
		int size = pnames.size();
		if(size!=0){
			StringBuilder selectQueryBuilder = new StringBuilder();
			selectQueryBuilder.append("SELECT * FROM appReviews WHERE pname IN (");
			
			// Two slots beyond the names hold the LIMIT values. For pnames [a, b, c] the SQL is
			// "pname IN (?, ?, ?)" and the bind array is [a, b, c, offset, "50"].
			String limits[] = new String[size + 2];
			for(int i = 0; i < size-1; i++){
				selectQueryBuilder.append("?, ");
				limits[i] = pnames.get(i);
			}
			// The loop stops one short of the last name, so the closing "?)" and the last bind
			// slot are filled separately here.
			selectQueryBuilder.append("?)");
			limits[size-1] = pnames.get(size-1);
			limits[size] = Integer.toString(offset);
			limits[size+1] = Integer.toString(50);
			String SELECT_TOPLIST_REVIEWS = selectQueryBuilder.append(" ORDER BY " + ORDER_BY + ",initialDatetime DESC, initialTime DESC LIMIT ?,?").toString();
			Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_TOPLIST_REVIEWS, limits);
			data = new ArrayList<>();
			if(cursor.getCount()>0){
				String title;
				long id;
				int rating;
				int category;
				String price;
				String content;
				String initialDatetime;
				int initialTime;
				String pnameToAdd;
				String iconSrc;
				String storeLink;
				long affiliateExpiration;
				// The aod column is not read, so every review returned by this method reports
				// appOfDay as false.
				boolean appOfDay = false;
				long lastGooglePlayUpdate;
				cursor.moveToFirst();
				do{
					title = cursor.getString(cursor.getColumnIndex("title"));
					content = cursor.getString(cursor.getColumnIndex("content"));
					pnameToAdd = cursor.getString(cursor.getColumnIndex("pname"));
					initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
					initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
					price =  cursor.getString(cursor.getColumnIndex("price"));
					iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
					storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
					affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
					rating =  cursor.getInt(cursor.getColumnIndex("rating"));
					category =  cursor.getInt(cursor.getColumnIndex("category"));
					id = cursor.getLong(cursor.getColumnIndex("id"));
					lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
					data.add(new AppReview(pnameToAdd, title, id, category, rating, price, appOfDay, content, 
							DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		else{
			data = new ArrayList<>();
		}
		return data;
	}
	
	/**
	 * Imports toplists from the bundled toplists raw resource using the same read,
	 * strip-one-character and parse steps as the review import. Entries whose pnames text is "[]"
	 * are filtered out and the rest are passed to insertToplists. On a read or parse failure
	 * jsonArray stays null, the filter loop does not run, and an empty array is inserted, which
	 * writes no rows.
	 */
	public void insertToplistsFromTxtFile(){
		StringBuilder builder = new StringBuilder();
		JSONArray jsonArray = null;
		try{
			InputStream inputStream = context.getResources().openRawResource(R.raw.toplists);
			InputStreamReader inputReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader reader = new BufferedReader(inputReader);
			String line;
			try {
				while (( line = reader.readLine()) != null) {
					builder.append(line);
				}
				inputReader.close();
				reader.close();
				String string = builder.toString();
				if(!string.startsWith("[")){
					string = string.substring(1);
				}
				jsonArray = new JSONArray(string);
			} catch (IOException e) {
				e.printStackTrace();
				Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
	    		t.send(new HitBuilders.ExceptionBuilder()
	                    .setDescription(
	                            new StandardExceptionParser(MyApplication.getContext(), null)
	                                    .getDescription(Thread.currentThread().getName(), e))
	                    .setFatal(false)
	                    .build());		
			} catch (JSONException e) {
				e.printStackTrace();
				Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
	    		t.send(new HitBuilders.ExceptionBuilder()
	                    .setDescription(
	                            new StandardExceptionParser(MyApplication.getContext(), null)
	                                    .getDescription(Thread.currentThread().getName(), e))
	                    .setFatal(false)
	                    .build());		
			}
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
			Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
    		t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(MyApplication.getContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());	
		}
		catch(Resources.NotFoundException e){
			e.printStackTrace();
			Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
    		t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(MyApplication.getContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());	
		}
		JSONArray finalJsonArray = new JSONArray();
		// The null check sits in the loop condition, so a failed parse skips the loop instead of
		// throwing.
		for(int i = 0; jsonArray != null && i < jsonArray.length(); i++){
			JSONObject o;
			try {
				o = jsonArray.getJSONObject(i);
				// optString on a JSONArray value returns its JSON text, so an empty array gives
				// "[]" and that toplist is skipped. An array written with inner spaces, or a
				// missing key giving "", does not match and is kept.
				if((o.optString("pnames").equalsIgnoreCase("[]"))){
                    continue;
                }
				// Surviving objects are added to a new array by reference, so the insert step sees
				// exactly the parsed objects.
				finalJsonArray.put(o);
			} catch (JSONException e) {
				e.printStackTrace();
				Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
	    		t.send(new HitBuilders.ExceptionBuilder()
	                    .setDescription(
	                            new StandardExceptionParser(MyApplication.getContext(), null)
	                                    .getDescription(Thread.currentThread().getName(), e))
	                    .setFatal(false)
	                    .build());
			}
		}
		insertToplists(finalJsonArray);
	}
	
	/**
	 * Writes each toplist object as one replace in a single transaction. The package names stay in
	 * the JSON text form in which they arrive, and column positions are looked up again for every
	 * bind instead of once before the loop. A null array writes nothing.
	 */
	public void insertToplists(JSONArray jsonArray){
		SQLiteDatabase database = databaseHelper.getDatabase();
		InsertHelper insertHelper = new InsertHelper(database, "toplists");
		if(jsonArray != null){
			database.beginTransaction();
			try {
				for(int i=0; i< jsonArray.length(); i++) {
					JSONObject item;
	                try {
	                    item = jsonArray.getJSONObject(i);
	                    // Entries whose pnames text is "[]" are skipped here as well, so callers
	                    // other than insertToplistsFromTxtFile get the same filtering.
	                    if(item.optString("pnames").equalsIgnoreCase(null) || item.optString("pnames").equalsIgnoreCase("[]")){ continue; }
	                    insertHelper.prepareForReplace();
	                    
	                    // optLong gives 0 when "ID" is missing, so such entries share id 0.
	                    insertHelper.bind(insertHelper.getColumnIndex("id"), item.optLong("ID"));
	    				insertHelper.bind(insertHelper.getColumnIndex("title"), item.optString("title"));
	    				// The pnames value is stored as its JSON text and handed unchanged to the
	    				// Toplist constructor when read back.
	    				insertHelper.bind(insertHelper.getColumnIndex("pnames"), item.optString("pnames"));
						insertHelper.bind(insertHelper.getColumnIndex("initialDatetime"), item.optString("publisheddate"));
	    				insertHelper.bind(insertHelper.getColumnIndex("featuredimage"), item.optString("featuredimage"));
	    				
	    				insertHelper.execute();
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
	                    t.send(new HitBuilders.ExceptionBuilder()
	                            .setDescription(
	                                    new StandardExceptionParser(MyApplication.getContext(), null)
	                                            .getDescription(Thread.currentThread().getName(), e))
	                            .setFatal(false)
	                            .build());
	                }
				}
				database.setTransactionSuccessful();
			}
			finally {
				insertHelper.close();
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Returns one page of 50 toplists. The SQL sorts them by initialDatetime descending and does
	 * not use ORDER_BY; offset works as in the review queries.
	 */
	public List<Toplist> getToplists(final String ORDER_BY, int offset){
		List<Toplist> data;
		final String SELECT_TOPLISTS = "SELECT * FROM toplists ORDER BY initialDatetime DESC LIMIT ?,?";
		String limits[] = { Integer.toString(offset), Integer.toString(50) };
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_TOPLISTS, limits);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String title;
			String list;
			long id;
			String initialDatetime;
			String featuredImage;
			cursor.moveToFirst();
			do{
				title = cursor.getString(cursor.getColumnIndex("title"));
				list = cursor.getString(cursor.getColumnIndex("pnames"));
				initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
				featuredImage = cursor.getString(cursor.getColumnIndex("featuredimage"));
				id = cursor.getLong(cursor.getColumnIndex("id"));
				data.add(new Toplist(title, id, list, DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), featuredImage));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Toplist title search, sorted and paged like getToplists. The bound "%text%" pattern still
	 * treats % and _ inside searchString as wildcards.
	 */
	public List<Toplist> getMatchingToplists(String searchString, final String ORDER_BY, int offset){
		List<Toplist> data;
		final String SELECT_TOPLISTS = "SELECT * FROM toplists WHERE title LIKE ? ORDER BY initialDatetime DESC LIMIT ?,?";
		String limits[] = { "%" + searchString + "%", Integer.toString(offset), Integer.toString(50) };
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_TOPLISTS, limits);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String title;
			String list;
			long id;
			String initialDatetime;
			String featuredImage;
			cursor.moveToFirst();
			do{
				title = cursor.getString(cursor.getColumnIndex("title"));
				list = cursor.getString(cursor.getColumnIndex("pnames"));
				initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
				featuredImage = cursor.getString(cursor.getColumnIndex("featuredimage"));
				id = cursor.getLong(cursor.getColumnIndex("id"));
				data.add(new Toplist(title, id, list, DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), featuredImage));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}

	/**
	 * Replaces the whole offers table with the given array. Entries with an empty package name are
	 * skipped, icon URLs are rewritten, and each row's id is the element's position in the array.
	 * The delete runs before the null check and outside the transaction, so a null array still
	 * empties the table, and a failed insert batch leaves it empty.
	 */
	public void insertOffers(JSONArray jsonArray){
		SQLiteDatabase database = databaseHelper.getDatabase();
		database.delete("offers", null, null);
		InsertHelper insertHelper = new InsertHelper(database, "offers");
		if(jsonArray != null){
			database.beginTransaction();
			try {
				for(int i=0; i< jsonArray.length(); i++) {
					JSONObject item;
	                try {
	                    item = jsonArray.getJSONObject(i);
	                    // Only "" counts as empty here; a JSON null, which optString returns as
	                    // the text "null", is still inserted.
	                    if(item.optString("pname").equalsIgnoreCase("")){ continue; }
	                    insertHelper.prepareForReplace();
	                    
	                    // The id comes from the array index, not from the data. Skipped elements
	                    // leave gaps: if element 1 has no pname, the stored ids are 0, 2, 3 and so
	                    // on.
	                    insertHelper.bind(insertHelper.getColumnIndex("id"), i);
	                    insertHelper.bind(insertHelper.getColumnIndex("title"), item.optString("title"));
	                    insertHelper.bind(insertHelper.getColumnIndex("description"), item.optString("description"));
	                    insertHelper.bind(insertHelper.getColumnIndex("pname"), item.optString("pname"));
						insertHelper.bind(insertHelper.getColumnIndex("date"), item.optString("date"));
						insertHelper.bind(insertHelper.getColumnIndex("url"), item.optString("url"));
						
						String iconSrc = item.optString("iconSrc");
						// Everything after the last "=w" in the icon URL is replaced by 90. For
						// example "img=w300-h300" becomes "img=w90"; a URL without "=w", an empty
						// value or the text "null" is stored unchanged.
						if(iconSrc != null && !iconSrc.equalsIgnoreCase("") && !iconSrc.equalsIgnoreCase("null")){
							int posIcon = iconSrc.lastIndexOf("=w");
							if(posIcon != -1){
								// Moves past the two characters of "=w" so that the kept prefix
								// still ends with them.
								posIcon += 2;
								iconSrc = iconSrc.substring(0, posIcon) + 90;
							}
						}
	    				insertHelper.bind(insertHelper.getColumnIndex("iconSrc"), iconSrc);
	    				insertHelper.bind(insertHelper.getColumnIndex("oldPrice"), item.optString("oldPrice"));
	    				insertHelper.bind(insertHelper.getColumnIndex("newPrice"), item.optString("newPrice"));
	    				
	    				insertHelper.execute();
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
	                    t.send(new HitBuilders.ExceptionBuilder()
	                            .setDescription(
	                                    new StandardExceptionParser(MyApplication.getContext(), null)
	                                            .getDescription(Thread.currentThread().getName(), e))
	                            .setFatal(false)
	                            .build());
	                }
				}
				database.setTransactionSuccessful();
			}
			finally {
				insertHelper.close();
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Returns only the offers whose date column equals today's date as produced by
	 * DateHelper.getCurrentDateAsStringWithoutMinus. The value is written into the SQL without
	 * quotes, so SQLite reads it as a numeric literal and compares it with the stored date under
	 * the column's type rules. Offers of other days stay in the table but are not returned.
	 */
	public List<Offer> getOffers(){
		List<Offer> data;
		final String SELECT_OFFERS = "SELECT * FROM offers " +
				"WHERE date = " + DateHelper.getCurrentDateAsStringWithoutMinus()+ ";";
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_OFFERS, null);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String title;
			String description;
			String pname;
			String date;
			String regularPrice;
			String salePrice;
			String url;
			String iconSrc;
			cursor.moveToFirst();
			do{
				title = cursor.getString(cursor.getColumnIndex("title"));
				description = cursor.getString(cursor.getColumnIndex("description"));
				pname = cursor.getString(cursor.getColumnIndex("pname"));
				date = cursor.getString(cursor.getColumnIndex("date"));
				regularPrice = cursor.getString(cursor.getColumnIndex("oldPrice"));
				salePrice = cursor.getString(cursor.getColumnIndex("newPrice"));
				url = cursor.getString(cursor.getColumnIndex("url"));
				iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
				// The stored date string is parsed with the same DateHelper method used for review
				// dates, so offer dates must be stored in a format that method accepts.
				data.add(new Offer(pname, title, description, regularPrice, salePrice, DateHelper.getGregorianCalendarFromFormattedString(date), url, iconSrc));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Writes or replaces every category of the list in one transaction; isGame and selected are
	 * stored as 1 or 0. A null list writes nothing, and a RuntimeException from any element rolls
	 * back the whole list.
	 */
	public void insertCategories(List<Category> categories){
		SQLiteDatabase database = databaseHelper.getDatabase();
		InsertHelper insertHelper = new InsertHelper(database, "categories");
		if(categories != null){
			database.beginTransaction();
			try {
				for(Category category : categories){
					insertHelper.prepareForReplace();
					
					insertHelper.bind(insertHelper.getColumnIndex("id"), category.getCategoryId());
					insertHelper.bind(insertHelper.getColumnIndex("title"), category.getTitle());
					insertHelper.bind(insertHelper.getColumnIndex("count"), category.getCount());
					if(category.isGame()){
						insertHelper.bind(insertHelper.getColumnIndex("isGame"), 1);
					}
					else{
						insertHelper.bind(insertHelper.getColumnIndex("isGame"), 0);
					}
					// The selected flag written here is what getSelectedCategories reads with
					// selected = 1, so it drives the recommendation queries.
					if(category.isSelected()){
						insertHelper.bind(insertHelper.getColumnIndex("selected"), 1);
					}
					else{
						insertHelper.bind(insertHelper.getColumnIndex("selected"), 0);
					}
					
					insertHelper.execute();
				}
				database.setTransactionSuccessful();
			}
			finally {
				insertHelper.close();
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Single-category version of insertCategories, with its own transaction; a null category
	 * writes nothing.
	 */
	public void insertCategory(Category category){
		SQLiteDatabase database = databaseHelper.getDatabase();
		InsertHelper insertHelper = new InsertHelper(database, "categories");
		if(category != null){
			database.beginTransaction();
			try {
				insertHelper.prepareForReplace();
				
				insertHelper.bind(insertHelper.getColumnIndex("id"), category.getCategoryId());
				insertHelper.bind(insertHelper.getColumnIndex("title"), category.getTitle());
				insertHelper.bind(insertHelper.getColumnIndex("count"), category.getCount());
				if(category.isGame()){
					insertHelper.bind(insertHelper.getColumnIndex("isGame"), 1);
				}
				else{
					insertHelper.bind(insertHelper.getColumnIndex("isGame"), 0);
				}
				if(category.isSelected()){
					insertHelper.bind(insertHelper.getColumnIndex("selected"), 1);
				}
				else{
					insertHelper.bind(insertHelper.getColumnIndex("selected"), 0);
				}
				insertHelper.execute();
				database.setTransactionSuccessful();
			}
			finally {
				insertHelper.close();
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Returns every category sorted by title ascending. Any non-zero isGame or selected value is
	 * read as true, which matches the 1 or 0 written by the insert methods.
	 */
	public List<Category> getCategories(){
		List<Category> data;
		final String SELECT_CATEGORIES = "SELECT * FROM categories ORDER BY title ASC";
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_CATEGORIES, null);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String title;
			int categoryId;
			int count;
			int selected;
			boolean isGame;
			cursor.moveToFirst();
			do{
				categoryId = cursor.getInt(cursor.getColumnIndex("id"));
				title = cursor.getString(cursor.getColumnIndex("title"));
				count = cursor.getInt(cursor.getColumnIndex("count"));
				if(cursor.getInt(cursor.getColumnIndex("isGame")) != 0){
					isGame = true;
				}
				else{
					isGame = false;
				}
				selected = cursor.getInt(cursor.getColumnIndex("selected"));
				if(selected == 0){
					data.add(new Category(categoryId, title, count, false, isGame));
				}
				else{
					data.add(new Category(categoryId, title, count, true, isGame));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Looks up one category by id and returns null when none exists. The int is written into the
	 * SQL directly, which can only produce digits and a minus sign.
	 */
	public Category getCategory(int category){
		Category data = null;
		final String SELECT_CATEGORY = "SELECT * FROM categories WHERE id = " + category;
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_CATEGORY, null);
		if(cursor.getCount()>0){
			String title;
			int categoryId;
			int count;
			int selected;
			boolean isGame;
			cursor.moveToFirst();
			
			categoryId = cursor.getInt(cursor.getColumnIndex("id"));
			title = cursor.getString(cursor.getColumnIndex("title"));
			count = cursor.getInt(cursor.getColumnIndex("count"));
			selected = cursor.getInt(cursor.getColumnIndex("selected"));
			if(cursor.getInt(cursor.getColumnIndex("isGame")) != 0){
				isGame = true;
			}
			else{
				isGame = false;
			}
			if(selected == 0){
				data = new Category(categoryId, title, count, false, isGame);
			}
			else{
				data = new Category(categoryId, title, count, true, isGame);
			}
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Returns the ids of the categories stored with selected = 1, in title order. An empty list
	 * tells getSelectedAppReviews to return no reviews and getMatchingRecommendationsReviews to
	 * fall back to the top categories.
	 */
	public List<Integer> getSelectedCategories(){
		List<Integer> data;
		final String SELECT_CATEGORIES = "SELECT * FROM categories WHERE selected = 1 " + " ORDER BY title ASC";
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_CATEGORIES, null);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			do{
				data.add(cursor.getInt(cursor.getColumnIndex("id")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Returns the four newest reviews by initialDatetime and then initialTime, with no
	 * caller-supplied ordering and no offset. A table with fewer rows gives a shorter list, and an
	 * empty table gives an empty one.
	 */
	public List<AppReview> getWidgetReviews(){
		List<AppReview> data;
		final int NUMBER_OF_REVIEWS_IN_WIDGET = 4;
		final String SELECT_APP_REVIEWS = "SELECT * FROM appReviews ORDER BY initialDatetime DESC,initialDatetime DESC, initialTime DESC LIMIT "+ NUMBER_OF_REVIEWS_IN_WIDGET;
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APP_REVIEWS, null);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String title;
			long id;
			int rating;
			int category;
			String price;
			String content;
			String initialDatetime;
			int initialTime;
			String pname;
			String iconSrc;
			String storeLink;
			long affiliateExpiration;
			boolean appOfDay;
			long lastGooglePlayUpdate;
			cursor.moveToFirst();
			do{
				title = cursor.getString(cursor.getColumnIndex("title"));
				content = cursor.getString(cursor.getColumnIndex("content"));
				pname = cursor.getString(cursor.getColumnIndex("pname"));
				initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
				initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
				price =  cursor.getString(cursor.getColumnIndex("price"));
				iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
				storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
				affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
				rating =  cursor.getInt(cursor.getColumnIndex("rating"));
				category =  cursor.getInt(cursor.getColumnIndex("category"));
				id = cursor.getLong(cursor.getColumnIndex("id"));
				lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
				appOfDay = cursor.getInt(cursor.getColumnIndex("aod")) != 0;
				data.add(new AppReview(pname, title, id, category, rating, price, appOfDay, content, 
						DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Single newest review with the widget list's ordering, or null when the table is empty.
	 */
	public AppReview getWidgetReview(){
		AppReview data = null;
		final String SELECT_APP_REVIEW = "SELECT * FROM appReviews ORDER BY initialDatetime DESC,initialDatetime DESC, initialTime DESC LIMIT 1";
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APP_REVIEW, null);
		if(cursor.getCount()>0){
			String title;
			long id;
			int rating;
			int category;
			String price;
			String content;
			String initialDatetime;
			int initialTime;
			String pname;
			String iconSrc;
			String storeLink;
			long affiliateExpiration;
			boolean appOfDay;
			long lastGooglePlayUpdate;
			cursor.moveToFirst();
			
			title = cursor.getString(cursor.getColumnIndex("title"));
			content = cursor.getString(cursor.getColumnIndex("content"));
			pname = cursor.getString(cursor.getColumnIndex("pname"));
			initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
			initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
			price =  cursor.getString(cursor.getColumnIndex("price"));
			iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
			storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
			affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
			rating =  cursor.getInt(cursor.getColumnIndex("rating"));
			category =  cursor.getInt(cursor.getColumnIndex("category"));
			id = cursor.getLong(cursor.getColumnIndex("id"));
			lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
			appOfDay = cursor.getInt(cursor.getColumnIndex("aod")) != 0;
			data = new AppReview(pname, title, id, category, rating, price, appOfDay, content, 
					DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration);
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Returns the first row that SQLite produces for sticky = 0, or null when there is none. The
	 * query has no ORDER BY, so when several rows match, which one comes first is up to SQLite.
	 * None of the insert methods in this class bind the sticky column.
	 */
	public AppReview getHeaderViewAppReview(){
		AppReview data = null;
		final String SELECT_APP_REVIEW = "SELECT * FROM appReviews WHERE sticky = 0";
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_APP_REVIEW, null);
		if(cursor.getCount()>0){
			String title;
			long id;
			int rating;
			int category;
			String price;
			String content;
			String initialDatetime;
			int initialTime;
			String pname;
			String iconSrc;
			String storeLink;
			long affiliateExpiration;
			boolean appOfDay;
			long lastGooglePlayUpdate;
			cursor.moveToFirst();
			
			title = cursor.getString(cursor.getColumnIndex("title"));
			id = cursor.getLong(cursor.getColumnIndex("id"));
			content = cursor.getString(cursor.getColumnIndex("content"));
			initialDatetime = cursor.getString(cursor.getColumnIndex("initialDatetime"));
			initialTime = cursor.getInt(cursor.getColumnIndex("initialTime"));
			price =  cursor.getString(cursor.getColumnIndex("price"));
			iconSrc = cursor.getString(cursor.getColumnIndex("iconSrc"));
			storeLink = cursor.getString(cursor.getColumnIndex("storeLink"));
			affiliateExpiration = cursor.getLong(cursor.getColumnIndex("affiliate_expiration"));
			pname = cursor.getString(cursor.getColumnIndex("pname"));
			rating = cursor.getInt(cursor.getColumnIndex("rating"));
			category =  cursor.getInt(cursor.getColumnIndex("category"));
			lastGooglePlayUpdate = cursor.getLong(cursor.getColumnIndex(LAST_GOOGLE_PLAY_UPDATE));
			// As in getAppReview, only the value 1 counts as app of the day here.
			appOfDay = cursor.getInt(cursor.getColumnIndex("aod")) == 1;
			data = new AppReview(pname, title, id, category, rating, price, appOfDay, content, 
					 DateHelper.getGregorianCalendarFromFormattedString(initialDatetime), initialTime, iconSrc, lastGooglePlayUpdate, storeLink, affiliateExpiration);
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Pages friends' apps newest first by time and attaches the matching friend row by uid. The
	 * LEFT OUTER JOIN keeps apps whose friend is not stored; for those, name and pic_square come
	 * back as SQL NULL, which getString returns as null, while the friend id still comes from
	 * friendFbId.
	 */
	public List<FBFriendsApp> getFBFriendsApps(int offset){
		List<FBFriendsApp> data;
		String SELECT_FBFRIENDS_APPS = "SELECT friendsApps.pname, friendsApps.title, friendsApps.time, " +
				"friendsApps.price, friendsApps.reviewId, friendsApps.iconSrc, friendsApps.friendFbId, " +
				"FBfriends.name, FBfriends.pic_square  " +
				"FROM friendsApps LEFT OUTER JOIN FBfriends ON (friendFbId = uid) ORDER BY time DESC LIMIT ?,?";
		String limits[] = { Integer.toString(offset), Integer.toString(50) };
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_FBFRIENDS_APPS, limits);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String pname;
			String title;
			long reviewId;
			String iconSrc;
			String price;
			long time;
			FBFriend friend;
			// columns from FBFriends
			long id;
			String name;
			String pic_square;
			
			// Positions are resolved once before the loop. SQLite names a selected column
			// "table.column" after the bare column, so "pname" finds friendsApps.pname.
			int column_friendFbId = cursor.getColumnIndex("friendFbId");
			int column_pname = cursor.getColumnIndex("pname");
			int column_title = cursor.getColumnIndex("title");
			int column_time = cursor.getColumnIndex("time");
			int column_reviewId = cursor.getColumnIndex("reviewId");
			int column_iconSrc = cursor.getColumnIndex("iconSrc");
			int column_price = cursor.getColumnIndex("price");
			int column_name = cursor.getColumnIndex("name");
			int column_pic_square = cursor.getColumnIndex("pic_square");
			cursor.moveToFirst();
			
			do{
				pname = cursor.getString(column_pname);
				title = cursor.getString(column_title);
				reviewId = cursor.getLong(column_reviewId);
				time = cursor.getLong(column_time);
				iconSrc = cursor.getString(column_iconSrc);
				price =  cursor.getString(column_price);
				
				id = cursor.getLong(column_friendFbId);
				name = cursor.getString(column_name);
				pic_square =  cursor.getString(column_pic_square);
				
				friend = new FBFriend(id, name, pic_square);
				data.add(new FBFriendsApp(pname, friend, title, price, iconSrc, time, reviewId));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * One friend's apps, newest first, paged like the joined query. FBfriends is not joined, so
	 * every returned friend object carries the requested fbId with an empty name and picture.
	 */
	public List<FBFriendsApp> getFBSingleFriendApps(long fbId, int offset){
		List<FBFriendsApp> data;
		String SELECT_FBFRIENDS_APPS = "SELECT friendsApps.pname, friendsApps.title, friendsApps.time, " +
				"friendsApps.price, friendsApps.reviewId, friendsApps.iconSrc " +
				"FROM friendsApps WHERE friendFbId = ? ORDER BY time DESC LIMIT ?,?";
		
		// Binds in placeholder order: the friend id, then offset, then page size.
		String limits[] = { Long.toString(fbId), Integer.toString(offset), Integer.toString(50) };
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_FBFRIENDS_APPS, limits);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			String pname;
			String title;
			long reviewId;
			String iconSrc;
			String price;
			long time;
			FBFriend friend;
			
			int column_pname = cursor.getColumnIndex("pname");
			int column_title = cursor.getColumnIndex("title");
			int column_time = cursor.getColumnIndex("time");
			int column_reviewId = cursor.getColumnIndex("reviewId");
			int column_iconSrc = cursor.getColumnIndex("iconSrc");
			int column_price = cursor.getColumnIndex("price");
			
			// name and picture are not part of this query
			String name = "";
			String pic_square = "";
			
			cursor.moveToFirst();
			
			do{
				pname = cursor.getString(column_pname);
				title = cursor.getString(column_title);
				reviewId = cursor.getLong(column_reviewId);
				time = cursor.getLong(column_time);
				iconSrc = cursor.getString(column_iconSrc);
				price =  cursor.getString(column_price);
				
				friend = new FBFriend(fbId, name, pic_square);
				data.add(new FBFriendsApp(pname, friend, title, price, iconSrc, time, reviewId));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Writes each JSON element as a friendsApps row in one transaction. The friend id comes from
	 * the "uid" key. Elements are not filtered: missing keys become 0 or "" through the opt
	 * getters, and a non-object element is reported and skipped. A null array writes nothing.
	 */
	public void insertFBFriendsApps(JSONArray jsonArray){
		SQLiteDatabase database = databaseHelper.getDatabase();
		InsertHelper insertHelper = new InsertHelper(database, "friendsApps");
		if(jsonArray != null){
			JSONObject item;
			// column indices
			final int fbFriendId = insertHelper.getColumnIndex("friendFbId");
			final int pname = insertHelper.getColumnIndex("pname");
			final int title = insertHelper.getColumnIndex("title");
			final int reviewId = insertHelper.getColumnIndex("reviewId");
			final int time = insertHelper.getColumnIndex("time");
			final int iconSrc = insertHelper.getColumnIndex("iconSrc");
			final int price = insertHelper.getColumnIndex("price");
			database.beginTransaction();
			try {
				for(int i=0; i< jsonArray.length(); i++) {
	                try {
	                    // There is no skip check here, so an element that is an object but carries
	                    // no fields is still stored with default values.
	                    item = jsonArray.getJSONObject(i);
	                    insertHelper.prepareForReplace();
	                    
	                    insertHelper.bind(fbFriendId, item.optLong("uid"));
	                    insertHelper.bind(pname, item.optString("pname"));
	    				insertHelper.bind(title, item.optString("title"));
						insertHelper.bind(time, item.optLong("time"));
						insertHelper.bind(reviewId, item.optLong("reviewId"));
						String priceString = item.optString("price");
						if(priceString != null){
							insertHelper.bind(price, priceString);
						}
						String iconSrcString = item.optString("iconSrc");
						if(iconSrcString != null){
							insertHelper.bind(iconSrc, iconSrcString);
						}
	    				insertHelper.execute();
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
	                    t.send(new HitBuilders.ExceptionBuilder()
	                            .setDescription(
	                                    new StandardExceptionParser(MyApplication.getContext(), null)
	                                            .getDescription(Thread.currentThread().getName(), e))
	                            .setFatal(false)
	                            .build());
	                }
				}
				database.setTransactionSuccessful();
			}
			finally {
				insertHelper.close();
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Model-object version of insertFBFriendsApps: the same columns, bound from getters, replaced
	 * in one transaction. A null price or icon is left unbound, so that column gets the value the
	 * table stores when nothing is bound, not the previous row's value.
	 */
	public void insertFBFriendsApps(List<FBFriendsApp> data){
		SQLiteDatabase database = databaseHelper.getDatabase();
		InsertHelper insertHelper = new InsertHelper(database, "friendsApps");
		if(data != null){
			// column indices
			final int fbFriendId = insertHelper.getColumnIndex("friendFbId");
			final int pname = insertHelper.getColumnIndex("pname");
			final int title = insertHelper.getColumnIndex("title");
			final int time = insertHelper.getColumnIndex("time");
			final int iconSrc = insertHelper.getColumnIndex("iconSrc");
			final int price = insertHelper.getColumnIndex("price");
			final int reviewId = insertHelper.getColumnIndex("reviewId");
			
			database.beginTransaction();
			try {
				for(FBFriendsApp friendsApp : data) {
					insertHelper.prepareForReplace();
					
					// Reads the id through the friend object, so an element whose friend is null
					// throws NullPointerException and the whole batch is rolled back.
					insertHelper.bind(fbFriendId, friendsApp.getmFBFriend().getId());
					insertHelper.bind(pname, friendsApp.getmPname());
					insertHelper.bind(title, friendsApp.getTitle());
					insertHelper.bind(time, friendsApp.getmTime());
					insertHelper.bind(reviewId, friendsApp.getReviewId());
					String priceString = friendsApp.getmPrice();
					if(priceString != null){
						insertHelper.bind(price, priceString);
					}
					String iconSrcString = friendsApp.getmIconSrc();
					if(iconSrcString != null){
						insertHelper.bind(iconSrc, iconSrcString);
					}
					insertHelper.execute();
				}
				database.setTransactionSuccessful();
			}
			finally {
				insertHelper.close();
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Removes every friendsApps row, outside any transaction.
	 */
	public void deleteFBFriendsApps(){
		SQLiteDatabase database = databaseHelper.getDatabase();
		database.delete("friendsApps", null, null);
	}
	
	/**
	 * Removes one friend's apps whose time is strictly below maxTime. With maxTime 1000, a row
	 * with time 999 is deleted and one with time 1000 is kept.
	 */
	public void deleteFBFriendsApps(long fbId, long maxTime) {
		SQLiteDatabase database = databaseHelper.getDatabase();
		database.delete("friendsApps", 
				"friendFbId = ? AND time < ?",
						new String[] { Long.toString(fbId), Long.toString(maxTime) });
	}
	
	/**
	 * Returns every stored friend in the order SQLite yields, since no ORDER BY is given; an empty
	 * table gives an empty list.
	 */
	public List<FBFriend> getFBFriends() {
		List<FBFriend> data;
		String SELECT_FBFRIENDS = "SELECT * FROM FBfriends";
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_FBFRIENDS, null);
		data = new ArrayList<>();
		if(cursor.getCount()>0){
			long id;
			String name;
			String pic_square;
			
			final int fbFriendId_index = cursor.getColumnIndex("uid");
			final int fbFriendName_index = cursor.getColumnIndex("name");
			final int fbFriendSquarePic_index = cursor.getColumnIndex("pic_square");
			
			cursor.moveToFirst();
			do{
				id = cursor.getLong(fbFriendId_index);
				name = cursor.getString(fbFriendName_index);
				pic_square =  cursor.getString(fbFriendSquarePic_index);
				data.add(new FBFriend(id, name, pic_square));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Looks up one friend by uid and returns null when it is not stored. The long is written into
	 * the SQL directly, and the argument, not the column, becomes the friend's id.
	 */
	public FBFriend getFBFriend(long facebookId) {
		FBFriend data = null;
		String SELECT_FBFRIEND = "SELECT * FROM FBfriends WHERE uid = " + facebookId;
		Cursor cursor = databaseHelper.getDatabase().rawQuery(SELECT_FBFRIEND, null);
		if(cursor.getCount()>0){
			String name;
			String pic_square;
			
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex("name"));
			pic_square = cursor.getString(cursor.getColumnIndex("pic_square"));
			
			data = new FBFriend(facebookId, name, pic_square);
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Stores friends from JSON, replacing rows that have the same uid, and returns their ids as
	 * one comma-separated string in array order, for example "12,34,56". A null or empty array
	 * gives "". An id is added to the list before its row is written, and a duplicate uid appears
	 * twice in the string even though the replace leaves a single row.
	 */
	public String insertFBFriends(JSONArray jsonArray){
		SQLiteDatabase database = databaseHelper.getDatabase();
		StringBuilder fbFriendsStringBuilder = new StringBuilder();
		List<Long> fbFriendsIdList = new ArrayList<>();
		InsertHelper insertHelper = new InsertHelper(database, "FBfriends");
		if(jsonArray != null){
			JSONObject item;
			final int fbFriendId_index = insertHelper.getColumnIndex("uid");
			final int fbFriendName_index = insertHelper.getColumnIndex("name");
			final int fbFriendSquarePic_index = insertHelper.getColumnIndex("pic_square");
			database.beginTransaction();
			try {
				for(int i=0; i< jsonArray.length(); i++) {
	                try {
	                    item = jsonArray.getJSONObject(i);
	                    // optLong gives 0 for a missing uid, so such a friend is stored with id 0
	                    // and also appears as 0 in the returned string.
	                    fbFriendsIdList.add(item.optLong("uid"));
	                    insertHelper.prepareForReplace();
	                    insertHelper.bind(fbFriendId_index, item.optLong("uid"));
	                    insertHelper.bind(fbFriendName_index, item.optString("name"));
	                    insertHelper.bind(fbFriendSquarePic_index, item.optString("pic_square"));
	    				insertHelper.execute();
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    Tracker t = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.global_tracker);
	                    t.send(new HitBuilders.ExceptionBuilder()
	                            .setDescription(
	                                    new StandardExceptionParser(MyApplication.getContext(), null)
	                                            .getDescription(Thread.currentThread().getName(), e))
	                            .setFatal(false)
	                            .build());
	                }
				}
				database.setTransactionSuccessful();
			}
			finally {
				insertHelper.close();
				database.endTransaction();
			}
			// The first id is written bare and every later one gets a leading comma, so the string
			// neither starts nor ends with a separator.
			if(fbFriendsIdList.size() > 0){
				fbFriendsStringBuilder.append(fbFriendsIdList.get(0));
				for(int i=1; i<fbFriendsIdList.size(); i++){
					fbFriendsStringBuilder.append("," + fbFriendsIdList.get(i));
				}
			}
		}
		return fbFriendsStringBuilder.toString();
	}
	
	// writes all reviews as JSON files of up to 250 entries to the downloads folder
	public void writeAllReviews(){
		// Exports the whole appReviews table as JSON arrays with the keys that insertAppReviews
		// reads, 250 reviews per file. Files are named appreviews1.txt, appreviews2.txt and so on
		// in the public downloads folder, and the remainder goes into one last file. With 600
		// reviews there are three files of 250, 250 and 100; with exactly 500 there are two,
		// because the remainder is empty.
		List<AppReview> allReviews;
		allReviews = getAllAppReviews();
		// Read once so that the affiliate flags for all exported reviews refer to the same
		// country.
		Country userCountry = CountryHelper.getUserCountry(context);
		JSONArray jsonArray = new JSONArray();
		int index = 0;
		int counter = 0;
		for(AppReview review : allReviews){
			long id = review.getId();
			int rating = review.getRating();
			int category = review.getCategory();
			String title = review.getTitle();
			String content = review.getReviewHtml();
			String pname = review.getPname();
			// The long date is turned back into the string form that the importer stores as
			// publisheddate.
			String initialDatetime = DateHelper.getFormattedDateFromLong(review.getDatetime());
			int initialTime = review.getTime();
			String price = review.getPrice();
			// JSONObject.put with a null value removes the key, so null strings become "" to keep
			// every key present. For the store link it also keeps the length() calls below from
			// failing.
			if(price == null){
				price ="";
			}
			String iconSrc = review.getIconSrc();
			if(iconSrc == null){
				iconSrc ="";
			}
			String storeLink = review.getStoreLink();
			if(storeLink == null){
				storeLink ="";
			}
			long affiliate_expiration = review.getAffiliateExpiration();
			boolean appOfDay = review.isAppOfDay();
			int aod;
			if(appOfDay){
				aod = 1;
			}
			else{
				aod = 0;
			}
			JSONObject o = new JSONObject();
			try {
				o.put("ID", id);
				o.put("rating", rating);
				o.put("category", category);
				o.put("title", title);
				o.put("content", content);
				o.put("pname", pname);
				o.put("publisheddate", initialDatetime);
				o.put("publishedtime", initialTime);
				o.put("price", price);
				o.put("iconSrc", iconSrc);
				o.put("storeLink", storeLink);
				// The table keeps no affiliate flags. A stored store link has passed the filter
				// for the user's country, so that country's flag is exported as set.
				o.put("affiliate_de", userCountry == Country.GERMANY && storeLink.length() > 0);
				o.put("affiliate_at", userCountry == Country.AUSTRIA && storeLink.length() > 0);
				o.put("affiliate_ch", userCountry == Country.SWITZERLAND && storeLink.length() > 0);
				o.put("affiliate_expiration", affiliate_expiration);
				o.put("aod", aod);
				jsonArray.put(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The counter also advances for a review that was left out, so a file can hold fewer
			// than 250 entries.
			counter++;
			// Once 250 reviews have been collected, the batch is written under the next index and
			// a fresh array starts.
			if(counter >= 250){
				index++;
				File file;
				try {
					File path = Environment.getExternalStoragePublicDirectory(
				            Environment.DIRECTORY_DOWNLOADS);
					// The file index goes up before each write, so numbering starts at 1. Files
					// left by an earlier export with higher numbers than this run reaches are not
					// touched.
					file = new File(path, "appreviews"+ index +".txt");

					// The old file is deleted and recreated so that the appending FileWriter
					// starts from an empty file and holds only this batch.
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
					try {
						bw.append(jsonArray.toString());
					} finally {
						bw.close();
					}
				} catch (IOException e) {
					// An I/O failure is only printed, and the batch is still discarded in the next
					// step, so those reviews are missing from the export.
					e.printStackTrace();
				}
				jsonArray = new JSONArray();
				counter = 0;
			}
		}
		// Writes the last partial batch; nothing is written when the review count is a multiple of
		// 250 or the table is empty.
		if(jsonArray.length()>0){
			index++;
			File file;
			File path = Environment.getExternalStoragePublicDirectory(
		            Environment.DIRECTORY_DOWNLOADS);
			try {
				file = new File(path, "appreviews"+ index +".txt");

				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
				try {
					bw.append(jsonArray.toString());
				} finally {
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
