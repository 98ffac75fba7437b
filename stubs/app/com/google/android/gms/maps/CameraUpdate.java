/*
 * Stand-in for Google's maps library, which is not served here; a map renderer is not rebuilt.
 * It keeps the marker and camera it is given and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
