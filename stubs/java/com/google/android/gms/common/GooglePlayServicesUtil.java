/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common),
 * which no registry here serves. The maps here are the plain stand-ins in com.google.android.gms.maps,
 * which need no service, so the answer is always 0 (ConnectionResult.SUCCESS: available).
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/**
	 * Always 0 here; Play services checks the device and may report it missing.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
