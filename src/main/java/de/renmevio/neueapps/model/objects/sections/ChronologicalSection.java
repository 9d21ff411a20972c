/*
 * Defines list sections that carry a date value and builds a fixed sequence of 27 of them, newest
 * first, each labelled from a localized string resource. One GregorianCalendar starts at the
 * current time and is moved back step by step. After each step, DateHelper converts its position
 * and the result is stored with the label. The steps add up, so every date depends on all the
 * steps before it.
 */
package de.renmevio.neueapps.model.objects.sections;

import android.content.Context;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.helper.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ChronologicalSection extends Section {
	/**
	 * Value from DateHelper.getLongFromGregorianCalender for this section's calendar position; it
	 * is set in the constructor and changes only through setDate.
	 */
	private long date;
	
	/**
	 * Stores the label through Section and keeps the date exactly as given, with no range or
	 * ordering check.
	 */
	public ChronologicalSection(String text, long date) {
		super(text);
		this.date = date;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
	
	/**
	 * Returns a list of all the ChronologicalSections
	 */
	public static List<Section> getChronologicalSections(Context context) {
		// a) Init date
		GregorianCalendar gc = new GregorianCalendar();
		
		// b) Add sections
		List<Section> sectionList = new ArrayList<Section>();
		// 0 days ago
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_heute), DateHelper.getLongFromGregorianCalender(gc)));
		// 1 day ago
		gc.add(Calendar.DAY_OF_MONTH, -1);
		// The shared calendar has already been moved back one day, so this section is today minus
		// 1. Calendar.add with a negative DAY_OF_MONTH carries across month and year boundaries,
		// for example from March 1 to the last day of February.
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_gestern), DateHelper.getLongFromGregorianCalender(gc)));
		// 2 days ago
		gc.add(Calendar.DAY_OF_MONTH, -1);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vorgestern), DateHelper.getLongFromGregorianCalender(gc)));
		// 3 days ago
		gc.add(Calendar.DAY_OF_MONTH, -1);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor3tagen), DateHelper.getLongFromGregorianCalender(gc)));
		// 4 days ago
		gc.add(Calendar.DAY_OF_MONTH, -1);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor4tagen), DateHelper.getLongFromGregorianCalender(gc)));
		// 5 days ago
		gc.add(Calendar.DAY_OF_MONTH, -1);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor5tagen), DateHelper.getLongFromGregorianCalender(gc)));
		// 6 days ago
		gc.add(Calendar.DAY_OF_MONTH, -1);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor6tagen), DateHelper.getLongFromGregorianCalender(gc)));
		// 7 days ago
		gc.add(Calendar.DAY_OF_MONTH, -1);
		// After seven single-day steps the calendar stands at today minus 7 days.
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor7tagen), DateHelper.getLongFromGregorianCalender(gc)));
		// Weeks
		gc.add(Calendar.DAY_OF_MONTH, -7);
		// The -7 step counts from the 7-day position, so section_vor1woche gets today minus 14
		// days, section_vor2wochen minus 21 and section_vor3wochen minus 28.
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor1woche), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.DAY_OF_MONTH, -7);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor2wochen), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.DAY_OF_MONTH, -7);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor3wochen), DateHelper.getLongFromGregorianCalender(gc)));
		// This step is 30 days rather than 7, so section_vor4wochen lands at today minus 58 days.
		gc.add(Calendar.DAY_OF_MONTH, -30);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor4wochen), DateHelper.getLongFromGregorianCalender(gc)));
		
		// Month
		gc.add(Calendar.DAY_OF_MONTH, -30);
		// Each month section moves a further 30 days: section_vor2monaten lands at minus 88 days,
		// section_vor6monaten at minus 208 and section_vor11monaten at minus 358. Changing or
		// removing any earlier step shifts every later date.
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor2monaten), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.DAY_OF_MONTH, -30);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor3monaten), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.DAY_OF_MONTH, -30);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor4monaten), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.DAY_OF_MONTH, -30);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor5monaten), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.DAY_OF_MONTH, -30);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor6monaten), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.DAY_OF_MONTH, -30);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor7monaten), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.DAY_OF_MONTH, -30);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor8monaten), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.DAY_OF_MONTH, -30);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor9monaten), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.DAY_OF_MONTH, -30);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor10monaten), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.DAY_OF_MONTH, -30);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor11monaten), DateHelper.getLongFromGregorianCalender(gc)));
		
		// Year
		gc.add(Calendar.YEAR, -1);
		// Calendar.YEAR steps keep the month and day of the 358-day position, so
		// section_vor2jahren is one year before it and section_vor6jahren five years before it. A
		// February 29 position moves to February 28 in a non-leap year.
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor2jahren), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.YEAR, -1);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor3jahren), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.YEAR, -1);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor4jahren), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.YEAR, -1);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor5jahren), DateHelper.getLongFromGregorianCalender(gc)));
		gc.add(Calendar.YEAR, -1);
		sectionList.add(new ChronologicalSection(context.getString(R.string.section_vor6jahren), DateHelper.getLongFromGregorianCalender(gc)));
		
		// 27 sections in all: 8 daily, 4 weekly, 10 monthly and 5 yearly, ordered from the newest
		// date to the oldest.
		return sectionList;
	}
}
