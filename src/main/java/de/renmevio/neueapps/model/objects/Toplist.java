package de.renmevio.neueapps.model.objects;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A row of the toplists table. The package names are kept as the JSON text of an array, as the
 * server sends them.
 */
public class Toplist {
	private String title;
	private String pnames;
	private String imageSrc;

	public Toplist(String title, long id, String pnames, GregorianCalendar initialDatetime, String imageSrc) {
		this.title = title;
		this.pnames = pnames;
		this.imageSrc = imageSrc;
	}

	public String getTitle() {
		return title;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	/**
	 * The package names of the toplist's apps, in the toplist's order.
	 */
	public ArrayList<String> getPnamesList() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(pnames);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
