/*
 * Stand-in for Google Play services' MarkerOptions (com.google.android.gms.maps.model): only the
 * position of the marker GoogleMap.addMarker adds.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {
	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
