/*
 * Lists seven main-view constants; their declaration order fixes each constant's ordinal value.
 */
package de.renmevio.neueapps.model.objects.enums;

public enum CurrentMainView {
	CATEGORIES,
	AOD,
	LATEST_APPS,
	OFFERS,
	FRIENDS_APPS,
	RECOMMENDATIONS,
	TOPLISTS,
}
