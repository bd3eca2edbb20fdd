/*
 * Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps): where
 * GoogleMap.moveCamera puts the camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
