/*
 * Lists four country constants; declaration order fixes each constant's ordinal.
 */
package de.renmevio.neueapps.model.objects.enums;

public enum Country {
	GERMANY,
	AUSTRIA,
	SWITZERLAND,
	OTHER
}
