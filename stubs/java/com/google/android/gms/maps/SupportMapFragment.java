/*
 * Stand-in for Google Play services' SupportMapFragment (com.google.android.gms.maps). The map
 * renderer is not rebuilt: the fragment (a support-v4 Fragment) shows a plain view in a map-like
 * colour, and getMap gives the GoogleMap stand-in that keeps camera and markers. A tap on the
 * view (getView) is a map click at the camera target.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.parseColor("#e5e3df"));
		return view;
	}

	// getView is the frame support-v4 wraps around the view made above.
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getMap().click();
			}
		});
	}

	/**
	 * Never null here, unlike Play services before the fragment's view exists.
	 */
	public GoogleMap getMap() {
		if (map == null)
			map = new GoogleMap(this);
		return map;
	}
}
