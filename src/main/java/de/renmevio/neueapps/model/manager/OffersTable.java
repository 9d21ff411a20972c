/*
 * Names the offers table, its columns and its create statement. Each row is one reduced-price app
 * with its old and new price, URL and icon.
 */
package de.renmevio.neueapps.model.manager;

public final class OffersTable {
        public static final String TABLE_NAME = "offers";
        public static final String ID = "id";
        public static final String PNAME = "pname";
        public static final String TITLE = "title";
        /**
         * Offer takes the day as a GregorianCalendar but keeps only its other fields.
         */
        public static final String DATE = "date";
        public static final String DESCRIPTION = "description";
        public static final String OLD_PRICE = "oldPrice";
        public static final String NEW_PRICE = "newPrice";
        /**
         * Offer keeps this value and returns it from getUrl.
         */
        public static final String URL = "url";
        public static final String ICON_SRC = "iconSrc";
        /**
         * Prices are text, so SQL compares them as strings, not numbers. The date column has
         * datetime affinity like appReviews.
         */
        public static final String TABLE_CREATE = "create table " + TABLE_NAME
                + " (" + ID
                + " integer primary key, " + PNAME
                + " text, " + TITLE
                + " text, " + DATE
                + " datetime, " + DESCRIPTION
                + " text, " + OLD_PRICE
                + " text, " + NEW_PRICE
                + " text, " + URL
                + " text, " + ICON_SRC + " text" + ");";
    }
