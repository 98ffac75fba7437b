/*
 * Stand-in for Google's maps library, which is not served here; a map renderer is not rebuilt.
 * It keeps the marker and camera it is given and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
