/*
 * Holds the appReviews table's name, its column names and the statement that creates it, so the
 * create statement and queries share one spelling per column. Each constant is the literal column
 * name. Where the constant's name differs from its column, as APP_OF_THE_DAY does from aod, SQL
 * sees only the string.
 */
package de.renmevio.neueapps.model.manager;

public final class AppReviewTable {
        public static final String TABLE_NAME = "appReviews";
        public static final String ID = "id";
        public static final String PNAME = "pname";
        public static final String INITIAL_DATETIME = "initialDatetime";
        /**
         * Integer column, separate from the datetime column initialDatetime; AppReview keeps it as
         * its time field.
         */
        public static final String INITIAL_TIME = "initialTime";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String CATEGORY = "category";
        /**
         * AppReview uses the rating as an index into six star images, so values from 0 to 5 are
         * expected.
         */
        public static final String RATING = "rating";
        public static final String REACTIONS = "reactions";
        /**
         * Stored as text, so SQL compares prices as strings, not numbers.
         */
        public static final String PRICE = "price";
        public static final String APP_OF_THE_DAY = "aod";
        public static final String ICON_SRC = "iconSrc";
        public static final String STORE_LINK = "storeLink";
        public static final String WALLPAPER_SRC = "wallpaperSrc";
        public static final String AFFILIATE_LINK_DE = "affiliate_de";
        public static final String AFFILIATE_LINK_AT = "affiliate_at";
        public static final String AFFILIATE_LINK_CH = "affiliate_ch";
        /**
         * The last column of the create statement; AppReview keeps it as a long.
         */
        public static final String AFFILIATE_EXPIRATION = "affiliate_expiration";
        public static final String STICKY = "sticky";
        public static final String LAST_GOOGLE_PLAY_UPDATE = "lastGooglePlayUpdate";
        /**
         * id is an integer primary key, which SQLite treats as the rowid. A column declared
         * datetime gets numeric affinity in SQLite. This statement creates only the columns it
         * lists, in this order.
         */
        public static final String TABLE_CREATE = "create table " + TABLE_NAME
                + " (" + ID
                + " integer primary key, " + PNAME
                + " text, " + INITIAL_DATETIME
                + " datetime, " + INITIAL_TIME
                + " integer, " + TITLE
                + " text, " + CONTENT
                + " text, " + CATEGORY
                + " integer, " + RATING
                + " integer, " + REACTIONS
                + " integer, " + PRICE
                + " text, " + APP_OF_THE_DAY
                + " integer, " + ICON_SRC
                + " text, " + STORE_LINK
                + " text, " + WALLPAPER_SRC
                + " text, " + LAST_GOOGLE_PLAY_UPDATE
                + " integer, " + AFFILIATE_EXPIRATION
                + " integer" + ");";
    }
