/*
 * Small formatting helpers for dates and times whose output does not depend on the device locale.
 */
package com.lorlanix.deliva.community.utilities;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class DateTimeUtilities {

	/**
	 * Short month name of a 0-based month, e.g. 2 gives "Mar".
	 */
	public static String convertMonthToString(int month) {
		// Valid input is 0 to 11, as Calendar.MONTH gives. Locale.ENGLISH keeps the names English
		// on every device.
		return DateFormatSymbols.getInstance(Locale.ENGLISH).getShortMonths()[month];
	}

	/**
	 * Pads to two digits, e.g. 7 gives "07", so "HH:mm" texts compare as strings.
	 */
	public static String addPrefix(int value) {
		return (value < 10 ? "0" : "") + value;
	}

}
