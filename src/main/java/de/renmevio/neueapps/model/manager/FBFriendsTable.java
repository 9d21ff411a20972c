/*
 * Schema constants for the FBfriends table. Constant names differ from the column names: FB_ID
 * maps to "uid", the integer primary key, and PIC_SMALL maps to "pic_square".
 */
package de.renmevio.neueapps.model.manager;

public final class FBFriendsTable {
        public static final String TABLE_NAME = "FBfriends";
        public static final String FB_ID = "uid";
        public static final String NAME = "name";
        public static final String PIC_SMALL = "pic_square";
        public static final String TABLE_CREATE = "create table " + TABLE_NAME
                + " (" + FB_ID + " integer primary key, "
                + NAME + " text, " + PIC_SMALL + " text" + ");";
    }
