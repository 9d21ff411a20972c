/*
 * Names the toplists table, its columns and its create statement; Toplist reads the title, the
 * pnames and the image source from such a row.
 */
package de.renmevio.neueapps.model.manager;

public final class ToplistsTable {
        public static final String TABLE_NAME = "toplists";
        public static final String ID = "id";
        public static final String TITLE = "title";
        /**
         * Has datetime affinity like the other tables' date columns.
         */
        public static final String INITIAL_DATETIME = "initialDatetime";
        /**
         * Holds the JSON text of an array of package names, which Toplist.getPnamesList parses in
         * order.
         */
        public static final String PNAMES = "pnames";
        public static final String REACTIONS = "reactions";
        public static final String IMAGE_SRC = "featuredimage";

        /**
         * All pnames share one text column. IMAGE_SRC maps to the column featuredimage.
         */
        public static final String TABLE_CREATE = "create table " + TABLE_NAME
                + " (" + ID
                + " integer primary key, " + TITLE
                + " text, " + INITIAL_DATETIME
                + " datetime, " + PNAMES
                + " text, " + REACTIONS
                + " integer, " + IMAGE_SRC
                + " text" + ");";
    }
