/*
 * Defines list sections that carry an integer rating and builds six of them, rated 5 down to 0,
 * each labelled from localized string resources, in descending order.
 */
package de.renmevio.neueapps.model.objects.sections;

import android.content.Context;

import de.renmevio.neueapps.R;

import java.util.ArrayList;
import java.util.List;

public class RatingSection extends Section {
	private int rating;
	
	public RatingSection(String text, int rating) {
		super(text);
		this.rating = rating;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}
	
	/**
	 * Returns a list of all the RatingSections
	 */
	public static List<Section> getRatingSections(Context context) {
		// a) Add sections
		List<Section> sectionList = new ArrayList<Section>();
		// The top section joins two resource strings with " & " under the single value 5, so one
		// section covers both labels, while every other section takes exactly one label and its
		// own integer.
		sectionList.add(new RatingSection(context.getString(R.string.section_rating_five) + " & " + context.getString(R.string.section_rating_fourhalf), 5));
		sectionList.add(new RatingSection(context.getString(R.string.section_rating_four), 4));
		sectionList.add(new RatingSection(context.getString(R.string.section_rating_three), 3));
		sectionList.add(new RatingSection(context.getString(R.string.section_rating_two), 2));
		sectionList.add(new RatingSection(context.getString(R.string.section_rating_one), 1));
		sectionList.add(new RatingSection(context.getString(R.string.section_rating_zero), 0));
		
		return sectionList;
	}
}
