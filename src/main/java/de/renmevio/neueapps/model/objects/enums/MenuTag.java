/*
 * Holds int tags 100 through 108, one per menu entry, as plain constants in a class rather than an
 * enum, so each value can be used directly wherever an int is expected.
 */
package de.renmevio.neueapps.model.objects.enums;

public class MenuTag {
	public static final int LATEST_APPS = 100;
	public static final int AOD = 101;
	public static final int RECOMMENDATIONS = 102;
	public static final int TOPLISTS = 103;
	public static final int CATEGORIES = 104;
	public static final int WEBSITE = 105;
	public static final int SETTINGS = 106;
	public static final int SEARCH = 107;
	public static final int MENU = 108;
}
