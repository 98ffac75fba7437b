/*
 * Stand-in for Google's maps library, which is not served here; a map renderer is not rebuilt.
 * It keeps the marker and camera it is given and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;

	public Marker(LatLng position) {
		this.position = position;
	}

	/**
	 * Moves nothing on screen, unlike the library.
	 */
	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
