/*
 * Names the friendsApps table, its columns and its create statement. Each row is one app of one
 * friend at one time, holding the friend's id and a review id.
 */
package de.renmevio.neueapps.model.manager;

public final class FBFriendsAppsTable {
        public static final String TABLE_NAME = "friendsApps";
        public static final String TITLE = "title";
        public static final String FRIEND_FB_ID = "friendFbId";
        /**
         * Install time in milliseconds, as FBFriendsApp keeps it; together with friendFbId it
         * forms the key.
         */
        public static final String TIME = "time";
        public static final String REVIEW_ID = "reviewId";
        public static final String PNAME = "pname";
        public static final String ICON_SRC = "iconSrc";
        public static final String PRICE = "price";
        /**
         * There is no id column. The composite key (friendFbId, time) allows only one row per
         * friend and time value.
         */
        public static final String TABLE_CREATE = "create table " + TABLE_NAME
                + " (" + TITLE
                + " text, " + FRIEND_FB_ID
                + " integer, " + TIME
                + " integer, " + REVIEW_ID
                + " integer, " + PNAME
                + " text, " + ICON_SRC
                + " text, " + PRICE
                + " text, PRIMARY KEY (" + FRIEND_FB_ID
                + "," + TIME
                + ")" + ");";
    }
