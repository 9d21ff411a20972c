/*
 * Opens the app's SQLite database at schema version 4 as one shared helper, whose writable
 * connection is opened once and handed out by getDatabase. onCreate builds the six tables for a
 * new database, and onUpgrade brings an older file up by chaining every step after the stored
 * version.
 */
package de.renmevio.neueapps.model.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AppDatabaseHelper extends SQLiteOpenHelper {

	private SQLiteDatabase database;
	/**
	 * Created on the first getInstance call; later calls return it and ignore the context they
	 * pass.
	 */
	private static AppDatabaseHelper instance;

	private AppDatabaseHelper(Context context) {
		super(context, "androidmagapp.sqlite", null, 4);
		// Opening here runs onCreate or onUpgrade at once, so all schema work happens inside the
		// first getInstance call.
		database = getWritableDatabase();
	}

	public static AppDatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new AppDatabaseHelper(context);

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String sql = "create table appReviews (id integer primary key, pname text, initialDatetime datetime, initialTime integer, title text, content text, category integer, rating integer,"
				+ " reactions integer, price text, aod integer, iconSrc text, storeLink text, wallpaperSrc text, lastGooglePlayUpdate integer, affiliate_expiration integer);";
		db.execSQL(sql);

		sql = "create table categories (id integer primary key, title text, count integer, selected integer, isGame integer);";
		db.execSQL(sql);

		sql = "create table toplists (id integer primary key, title text, initialDatetime datetime, pnames text, reactions integer, featuredimage text);";
		db.execSQL(sql);

		sql = "create table offers (id integer primary key, pname text, title text, date datetime, description text, oldPrice text,"
				+ " newPrice text, url text, iconSrc text);";
		db.execSQL(sql);

		// Keyed by friend id and time together, so one friend can have many rows but not two with
		// the same time.
		sql = "create table friendsApps (title text, friendFbId integer, time integer, reviewId integer, pname text, iconSrc text, price text, PRIMARY KEY (friendFbId,time));";
		db.execSQL(sql);

		sql = "create table FBfriends (uid integer primary key, name text, pic_square text);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// cases fall through to apply every later migration step
		switch (oldVersion) {
		case 1:
			// sql is declared here but scoped to the whole switch, and each later case assigns it
			// before use, so entering at case 2 or 3 still works. From version 1 the offers table
			// and storeLink column are added and toplists and appReviews are emptied before the
			// later steps run.
			String sql = "create table offers (id integer primary key, pname text, title text, date datetime, description text, oldPrice text,"
					+ " newPrice text, url text, iconSrc text);";
			db.execSQL(sql);

			sql = "ALTER TABLE appReviews ADD COLUMN storeLink TEXT;";
			db.execSQL(sql);

			db.delete("toplists", null, null);
			db.delete("appReviews", null, null);
		case 2:
			// A version 2 database gets only this column plus the version 3 tables; existing rows
			// read 0 for it.
			sql = "ALTER TABLE appReviews ADD COLUMN affiliate_expiration INTEGER DEFAULT 0;";
			db.execSQL(sql);
		// A version 3 database starts here and gains only the two friend tables; a stored version
		// outside 1 to 3 matches no case and changes nothing.
		case 3:
			sql = "create table friendsApps (title text, friendFbId integer, time integer, reviewId integer, pname text, iconSrc text, price text, PRIMARY KEY (friendFbId,time));";
			db.execSQL(sql);

			sql = "create table FBfriends (uid integer primary key, name text, pic_square text);";
			db.execSQL(sql);
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}
}
