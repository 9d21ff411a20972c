package de.renmevio.neueapps.model.objects;

import java.util.GregorianCalendar;

/**
 * A row of the offers table: an app whose price is reduced on the given day. The package name
 * and the day are only used to select the row.
 */
public class Offer {
	private String title;
	private String description;
	private String oldPrice;
	private String newPrice;
	private String url;
	private String iconSrc;

	public Offer(String pname, String title, String description, String oldPrice, String newPrice,
			GregorianCalendar date, String url, String iconSrc) {
		this.title = title;
		this.description = description;
		this.oldPrice = oldPrice;
		this.newPrice = newPrice;
		this.url = url;
		this.iconSrc = iconSrc;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getNewPrice() {
		return newPrice;
	}

	public String getUrl() {
		return url;
	}

	public String getIconSrc() {
		return iconSrc;
	}
}
