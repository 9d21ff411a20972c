/*
 * Converts dates between a long packed as yyyyMMdd, a "yyyy-MM-dd" string, Date and
 * GregorianCalendar. Date and calendar values become the long through SimpleDateFormat. The long
 * becomes a string or a calendar by integer division, and a string becomes the long again by
 * removing its dashes. shiftDateByDays parses a string, moves it by whole days and formats it
 * back. None of the methods keep state.
 */
package de.renmevio.neueapps.model.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateHelper {

	public static String getFormattedDateFromLong(long date) {
		final StringBuilder builder = new StringBuilder();
		// Jahr
		final long year = date / 10000l;
		builder.append(year);
		builder.append("-");

		// Monat
		final long month = (date - year * 10000l) / 100l;
		// Months and days are padded to two digits, so the string keeps the yyyy-MM-dd shape.
		if (month < 10) {
			builder.append("0");
		}
		builder.append(month);

		builder.append("-");
		
		//Tag
		final long day = (date - year * 10000l - month * 100l);
		if (day < 10) {
			builder.append("0");
		}
		builder.append(day);
		return builder.toString();
	}
	
	public static String getFormattedDatefromGregorianCalendar(GregorianCalendar cal)
	{
		return getFormattedDateFromLong(getLongFromGregorianCalender(cal));
	}
	
	public static String getFormattedDatefromDate(Date mDate)
	{
		return getFormattedDateFromLong(getLongFromDate(mDate));
	}
	
	public static long getLongfromFormattedDate(String date)
	{
		// Any character other than a dash or a digit makes Long.valueOf throw
		// NumberFormatException.
		return Long.valueOf(date.replace("-", ""));
	}
	
	public static long getLongFromDate(Date date)
	{
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.GERMAN).format(date));
	}
	
	public static long getLongFromGregorianCalender(GregorianCalendar cal)
	{
		return getLongFromDate(cal.getTime());
	}
	
	public static GregorianCalendar getGregorianCalendarFromLong(long date)
	{
		// Jahr
		final int year = (int)date / 10000;
		
		// Monat
		final int month = (int) (date - year * 10000) / 100;
		
		//Tag
		final int day = (int) (date - year * 10000 - month * 100);
	
		// Calendar months are zero-based, hence month-1.
		return new GregorianCalendar(year, month-1, day);
	}
	
	public static GregorianCalendar getGregorianCalendarFromFormattedString(String date)
	{
		return getGregorianCalendarFromLong(getLongfromFormattedDate(date));
	}

	public static String shiftDateByDays(String mCurrent, int days, boolean before) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
		GregorianCalendar gc =(GregorianCalendar) GregorianCalendar.getInstance();
		Date mDate = null;
		try {
			mDate = format.parse(mCurrent);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		gc.setTime(mDate);
		
		if(before)
		{
			// With before set to true the days are subtracted, so "2010-01-01" shifted by 1 gives
			// "2009-12-31"; the calendar carries the change across month and year boundaries.
			gc.add(GregorianCalendar.DAY_OF_MONTH, -days);
		}
		else
		{
			gc.add(GregorianCalendar.DAY_OF_MONTH, days);
		}
		
		return getFormattedDatefromGregorianCalendar(gc);
		
	}

	public static long getCurrentDateAsLong() {
		return getLongFromDate(new Date());
	}

	public static String getCurrentDateAsFormattedString() {
		return getFormattedDatefromDate(new Date());
	}

	/**
	 * Gives the same digits as getCurrentDateAsLong, rebuilt as a string with zero padding so
	 * month and day always take two characters each.
	 */
	public static String getCurrentDateAsStringWithoutMinus() {
		
		Long currentDate = getCurrentDateAsLong();
		final StringBuilder builder = new StringBuilder();
		// Jahr
		
		final long year = currentDate / 10000l;
		builder.append(year);

		// Monat
		final long month = (currentDate - year * 10000l) / 100l;
		if (month < 10) {
			builder.append("0");
		}
		builder.append(month);
		
		//Tag
		final long day = (currentDate - year * 10000l - month * 100l);
		if (day < 10) {
			builder.append("0");
		}
		builder.append(day);
		return builder.toString();

	}
}
