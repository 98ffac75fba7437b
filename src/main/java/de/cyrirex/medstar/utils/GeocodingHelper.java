/*
 * Turns the location saved on the application into one line of text through the platform Geocoder.
 */
package de.cyrirex.medstar.utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import de.cyrirex.medstar.MedStar;

import java.io.IOException;
import java.util.List;

public class GeocodingHelper {

	/**
	 * The street address of the location stored on MedStar, its lines joined by ", "; "" when
	 * there is no location or the geocoder knows no address for it.
	 */
	public static String addressString(Activity activity) throws IOException {
		Location location = ((MedStar) activity.getApplication()).getUserLocation();
		if (location == null) {
			return "";
		}
		// Asks for at most one match; an IOException from the geocoder is not caught and reaches
		// the caller.
		List<Address> addresses = new Geocoder(activity).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		if (addresses == null || addresses.isEmpty()) {
			return "";
		}
		Address address = addresses.get(0);
		StringBuilder sb = new StringBuilder();
		// The bound is inclusive because getMaxAddressLineIndex is the last index; it is -1 for an
		// address without lines, which gives "". Lines "A" and "B" give "A, B".
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(address.getAddressLine(i));
		}
		return sb.toString();
	}
}
