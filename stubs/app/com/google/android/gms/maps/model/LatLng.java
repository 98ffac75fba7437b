/*
 * Stand-in for Google's maps library, which is not served here; a map renderer is not rebuilt.
 * It keeps the marker and camera it is given and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Values are stored unclamped and unwrapped, unlike the library.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
