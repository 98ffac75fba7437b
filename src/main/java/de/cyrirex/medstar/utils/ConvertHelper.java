/*
 * Formats a Location as degrees and decimal minutes for messages: mailBody wraps both coordinates
 * and an address in styled HTML, smsBody builds plain text, and both rely on the private strCoord
 * for each axis.
 */
package de.cyrirex.medstar.utils;

import android.location.Location;
import android.text.Html;
import android.text.Spanned;

import java.text.DecimalFormat;

public class ConvertHelper {

	/**
	 * Rounds to whole microdegrees first, then splits off whole degrees and turns the rest into
	 * minutes, e.g. 12.25 gives "12 15.000" for SMS or "12° 15.000′" otherwise.
	 */
	private static String strCoord(double coord, boolean isSms) {
        StringBuilder sb = new StringBuilder();
 
        int sign = (coord > 0 ? 1 : -1);
        double absMicrodegrees = Math.abs(Math.round(coord * 1000000));
        double absDegrees = absMicrodegrees / 1000000;
        double absWholeDegrees = Math.floor(absMicrodegrees / 1000000);
        int    grad = (int)(sign*absWholeDegrees);
        double dMinutes = (absDegrees - absWholeDegrees) * 60;
        // DecimalFormat uses the default locale, so the decimal separator may be a comma.
        DecimalFormat f = new DecimalFormat("#0.000");
        // The sign is carried by grad, but for values between 0 and -1 grad is 0, so the minus is
        // added by hand: -0.5 gives "-0 30.000".
        String degrees = (coord < 0 && grad == 0 ? "-" : "") + grad;

        if (isSms) {
        	sb.append(degrees);
        	sb.append(" ");
	        sb.append(f.format(dMinutes));
        } else {
	        sb.append(degrees);
			sb.append("\u00b0 ");
	        sb.append(f.format(dMinutes));
			sb.append("\u2032");
        }
        
        return sb.toString();
	}

	public static String strCoord(Location location, boolean isSms) {
		return "Latitude: " + strCoord(location.getLatitude(), isSms) + " Longitude: " + strCoord(location.getLongitude(), isSms);
	}

	public static Spanned mailBody(Location location, String address) {
		StringBuilder str = new StringBuilder();
		str.append("<p style=\"font-size:12px;font-weight:bold;color:#006633\">GPS coordinates</p>");
		str.append("<p style=\"font-size:12px;\">Latitude: ").append(strCoord(location.getLatitude(), false)).append("<br>Longitude: ").append(strCoord(location.getLongitude(), false));
		str.append("<br><br>Address: ").append(address).append("</p>");
		return Html.fromHtml(str.toString()); 
	}
	
	public static String smsBody(Location location, String address) {
		StringBuilder str = new StringBuilder();
		str.append("GPS coordinates: Latitude: ").append(strCoord(location.getLatitude(), true)).append(", Longitude: ").append(strCoord(location.getLongitude(), true));
		str.append(", Address: ").append(address);
		return str.toString();
	}
}
