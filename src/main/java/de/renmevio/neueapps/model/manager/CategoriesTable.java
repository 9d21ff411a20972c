/*
 * Column names and the CREATE statement for the SQLite categories table: an integer primary key
 * id, a text title, and integer count, selected and isGame columns, the last two holding flags as
 * integers.
 */
package de.renmevio.neueapps.model.manager;

public final class CategoriesTable {
        public static final String TABLE_NAME = "categories";
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String COUNT = "count";
        public static final String SELECTED = "selected";
        public static final String IS_GAME = "isGame";
        public static final String TABLE_CREATE = "create table " + TABLE_NAME
                + " (" + ID + " integer primary key, " + TITLE + " text, "
                + COUNT + " integer, " + SELECTED + " integer, " + IS_GAME
                + " integer);";
    }
