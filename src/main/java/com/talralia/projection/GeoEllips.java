/*
 * Integer codes naming reference ellipsoids; kGrs80 and kWgs84 share code 1.
 */
package com.talralia.projection;

public class GeoEllips {
	public static final int kBessel1984		= 0;
	public static final int kGrs80			= 1;
	public static final int kWgs84			= 1;
}
