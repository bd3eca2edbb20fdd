/*
 * Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps); no map is drawn.
 * It keeps the camera (getCameraPosition) and the markers (getMarkers). snapshot draws the
 * fragment's plain view into a bitmap, handed to the callback in a post on the view's thread.
 * getMyLocation is the LocationManager's last known fix from the best enabled provider (null
 * while the location layer is off). A click on the fragment's view calls the OnMapClickListener
 * with the camera target.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final SupportMapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private OnMapClickListener onMapClickListener;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition());
		markers.add(marker);
		return marker;
	}

	/**
	 * Play services' GoogleMap has no such getter; this gives the kept list itself.
	 */
	public List<Marker> getMarkers() {
		return markers;
	}

	public void clear() {
		markers.clear();
	}

	// One plain view stands for every map type.
	public void setMapType(int type) {
	}

	/**
	 * Only sets a flag; Play services throws SecurityException without a location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Location getMyLocation() {
		if (!myLocationEnabled)
			return null;
		LocationManager manager = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
		String provider = manager.getBestProvider(new Criteria(), true);
		return provider == null ? null : manager.getLastKnownLocation(provider);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	void click() {
		if (onMapClickListener != null)
			onMapClickListener.onMapClick(camera.target);
	}

	public void snapshot(final SnapshotReadyCallback callback) {
		final View view = fragment.getView();
		view.post(new Runnable() {
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				callback.onSnapshotReady(bitmap);
			}
		});
	}
}
