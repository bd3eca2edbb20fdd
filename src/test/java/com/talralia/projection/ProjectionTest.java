package com.talralia.projection;

import static org.junit.Assert.assertEquals;

import com.talralia.overlay.geo.Coordinate;

import org.junit.Test;

/**
 * Seoul (WGS84 126.977864 E, 37.566447 N) in each Korean system and back. The expected
 * values come from PROJ 9.1 (cs2cs from +datum=WGS84 to the system's tmerc/utm definition, with
 * +towgs84=-146.43,507.89,681.46 on Bessel).
 */
public class ProjectionTest {
	/**
	 * Seoul. The GRS80 TM Mid row is the centre MNTMapTest uses.
	 */
	private static final double LON = 126.977864, LAT = 37.566447;

	/** ellipsoid, system, easting, northing */
	private static final double[][] CASES = {
		{ 0, 1, 374921.417, 453423.787 },	// TM West, Bessel
		{ 0, 2, 198233.036, 451580.958 },	// TM Mid, Bessel
		{ 0, 3, 21544.098, 453499.034 },	// TM East, Bessel
		{ 0, 4, 309901.135, 552074.568 },	// KATEC, Bessel
		{ 1, 1, 374747.400, 553718.233 },	// TM West, GRS80
		{ 1, 2, 198044.350, 551879.151 },	// TM Mid, GRS80
		{ 1, 3, 21340.684, 553801.520 },	// TM East, GRS80
		{ 1, 5, 321412.147, 4159635.019 },	// UTM 52
		{ 1, 6, 851364.906, 4165156.318 },	// UTM 51
		{ 1, 7, 953889.122, 1952026.268 } };	// UTM-K

	@Test
	public void seoulConvertsToEachKoreanSystemAndBack() {
		Projection conv = new Projection();
		for (double[] c : CASES) {
			String name = "ellipsoid " + (int) c[0] + ", system " + (int) c[1];
			// Every row starts from WGS84 lon/lat, so the Bessel rows run through shiftDatum in
			// both directions.
			conv.SetSrcType(GeoEllips.kWgs84, GeoSystem.kGeographic);
			conv.SetDstType((int) c[0], (int) c[1]);
			Coordinate xy = conv.Conv(new Coordinate(LON, LAT));
			// Within 5 cm of the expected easting and northing.
			assertEquals(name + " easting", c[2], xy.getX(), 0.05);
			assertEquals(name + " northing", c[3], xy.getY(), 0.05);

			conv.SetSrcType((int) c[0], (int) c[1]);
			conv.SetDstType(GeoEllips.kWgs84, GeoSystem.kGeographic);
			Coordinate back = conv.Conv(xy);
			// 1e-7 degrees is about a centimetre on the ground.
			assertEquals(name + " longitude", LON, back.getX(), 1e-7);
			assertEquals(name + " latitude", LAT, back.getY(), 1e-7);
		}
	}
}
