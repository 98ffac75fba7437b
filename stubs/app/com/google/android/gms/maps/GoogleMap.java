/*
 * Stand-in for Google's maps library, which is not served here; a map renderer is not rebuilt.
 * It keeps the marker and camera it is given and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	private CameraPosition cameraPosition = new CameraPosition(null, 2);

	/**
	 * Draws nothing, while the library puts the marker on the map.
	 */
	public final Marker addMarker(MarkerOptions options) {
		return new Marker(options.getPosition());
	}

	public final void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public final CameraPosition getCameraPosition() {
		return cameraPosition;
	}
}
