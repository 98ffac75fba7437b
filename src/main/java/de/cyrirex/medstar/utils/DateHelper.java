/*
 * Formats a date as locale-dependent date-time text, medium date with short time or, in the second
 * method, medium time that includes seconds; a null date formats the current moment instead.
 */
package de.cyrirex.medstar.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {
	public static String dateToString(Date date) {
		String res;
		
		if (date != null) {
		    res = DateFormat.getDateTimeInstance(
		            DateFormat.MEDIUM, 
		            DateFormat.SHORT
		            ).format(date);
		} else {
			// Null means now, so callers never get an empty string.
			Calendar cal = Calendar.getInstance();
			res = DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM, 
					DateFormat.SHORT
					).format(cal.getTime());
		}                
		
		return res;
	}
	
	public static String dateToStringWithSeconds(Date date) {
		String res;
		
		if (date != null) {
		    res = DateFormat.getDateTimeInstance(
		            DateFormat.MEDIUM, 
		            DateFormat.MEDIUM
		            ).format(date);
		} else {
			Calendar cal = Calendar.getInstance();
			res = DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM, 
					DateFormat.MEDIUM
					).format(cal.getTime());
		}                
		
		return res;
	}
}
