/*
 * Converts a point between Korean plane grids and longitude/latitude on either of two ellipsoids.
 * The caller fixes source and target with SetSrcType and SetDstType, then each Conv call runs up
 * to three steps in order: inverse transverse Mercator to degrees, a geocentric datum shift when
 * the two ellipsoid codes differ, and forward transverse Mercator back to metres. The four type
 * fields are the only state, so one instance serves one source/target pair at a time, and until
 * the setters run all four codes are 0.
 */
package com.talralia.projection;

import com.talralia.overlay.geo.Coordinate;

/**
 * 좌표 변환기. SetSrcType/SetDstType에 GeoEllips, GeoSystem 코드를 지정한 후 Conv로 변환한다.
 * x = 경도(도) 또는 동향(m), y = 위도(도) 또는 북향(m).
 * 횡메르카토르(TM) 투영과, 타원체가 다를 때 3변수 지심좌표 datum 변환을 사용한다.
 */
public class Projection {
	/**
	 * 타원체(GeoEllips 코드 순): 장반경, 편평률의 역수
	 */
	private static final double[][] ELLIPS = {
		{ 6377397.155, 299.1528128 },	// Bessel 1841
		{ 6378137.0, 298.257222101 } };	// GRS80 (WGS84)

	/**
	 * 좌표계(GeoSystem 코드 순): 중앙경선, 원점위도, 축척계수, 가산 동향, 가산 북향
	 */
	private static final double[][] SYSTEMS = {
		null,	// 경위도
		{ 125, 38, 1, 200000, 500000 },	// 서부 원점
		{ 127, 38, 1, 200000, 500000 },	// 중부 원점
		{ 129, 38, 1, 200000, 500000 },	// 동부 원점
		{ 128, 38, 0.9999, 400000, 600000 },	// KATEC
		{ 129, 0, 0.9996, 500000, 0 },	// UTM 52
		{ 123, 0, 0.9996, 500000, 0 },	// UTM 51
		{ 127.5, 38, 0.9996, 1000000, 2000000 } };	// UTM-K

	/**
	 * Bessel -> GRS80 지심좌표 이동량(m)
	 */
	private static final double[] SHIFT = { -146.43, 507.89, 681.46 };

	/**
	 * The codes index ELLIPS and SYSTEMS directly, so an ellipsoid code must lie in 0..1 and a
	 * system code in 0..7.
	 */
	private int srcEllips, srcSystem, dstEllips, dstSystem;

	public Projection() {
	}

	public void SetSrcType(int ellips, int system) {
		srcEllips = ellips;
		srcSystem = system;
	}

	public void SetDstType(int ellips, int system) {
		dstEllips = ellips;
		dstSystem = system;
	}

	public Coordinate Conv(Coordinate coord) {
		// Starts as the input itself, so a geographic source goes straight to the datum step in
		// degrees.
		double[] geo = { coord.getX(), coord.getY() };
		if (srcSystem != GeoSystem.kGeographic) {
			geo = inverseTm(coord.getX(), coord.getY(), srcEllips, srcSystem);
		}
		// The shift depends on the ellipsoid codes alone: two Bessel systems, or two GRS80 ones,
		// skip it even when their grids differ.
		if (srcEllips != dstEllips) {
			geo = shiftDatum(geo[0], geo[1], srcEllips);
		}
		if (dstSystem != GeoSystem.kGeographic) {
			geo = forwardTm(geo[0], geo[1], dstEllips, dstSystem);
		}
		return new Coordinate(geo[0], geo[1]);
	}

	/**
	 * 좌표계 변수. TM 원점의 가산 북향은 GRS80(2003년 이후)에서 600000m이다.
	 */
	private static double[] params(int ellips, int system) {
		// Cloned so the false northing set below never writes into the shared SYSTEMS row; Conv
		// reaches this only for non-geographic systems, whose rows are not null.
		double[] p = SYSTEMS[system].clone();
		// On GRS80 the TM origins take a false northing of 600000, so TM Mid puts the Seoul test
		// point near 551879 m instead of the Bessel value near 451581 m.
		if (system <= GeoSystem.kTmEast && ellips == GeoEllips.kGrs80) {
			p[4] = 600000;
		}
		return p;
	}

	/**
	 * 자오선 호장 (Snyder, Map Projections 3-21)
	 */
	private static double meridian(double a, double e2, double phi) {
		double e4 = e2 * e2, e6 = e4 * e2;
		// Distance along the meridian from the equator to phi, in the unit of a (metres), as a
		// series in e2 up to e6; forwardTm subtracts two of these and inverseTm inverts one.
		return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
				- (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
				- (35 * e6 / 3072) * Math.sin(6 * phi));
	}

	/**
	 * 경위도(도) -> TM (Snyder 8-9, 8-10)
	 */
	private static double[] forwardTm(double lon, double lat, int ellips, int system) {
		double[] p = params(ellips, system);
		double a = ELLIPS[ellips][0], f = 1 / ELLIPS[ellips][1];
		// e2 is the first eccentricity squared, derived from the flattening; ep2 is the second
		// eccentricity squared.
		double e2 = f * (2 - f), ep2 = e2 / (1 - e2);
		double phi = Math.toRadians(lat);
		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
		double n = a / Math.sqrt(1 - e2 * sin * sin);
		double t = tan * tan, c = ep2 * cos * cos;
		// Longitude offset from the central meridian in radians, times cos(lat); for 126.977864 on
		// TM Mid (127) this is about -0.000306, and x = k0 * N * A is about -1956 m, giving an
		// easting near 198044.
		double A = Math.toRadians(lon - p[0]) * cos;
		double A2 = A * A;
		double x = p[2] * n * (A + (1 - t + c) * A2 * A / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * ep2) * A2 * A2 * A / 120);
		// The northing is the meridian arc measured from the origin latitude p[1] plus the series
		// term; the UTM rows have p[1] = 0, so there it is measured from the equator.
		double y = p[2] * (meridian(a, e2, phi) - meridian(a, e2, Math.toRadians(p[1]))
				+ n * tan * (A2 / 2 + (5 - t + 9 * c + 4 * c * c) * A2 * A2 / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * A2 * A2 * A2 / 720));
		// False easting and false northing are added only after scaling.
		return new double[] { x + p[3], y + p[4] };
	}

	/**
	 * TM -> 경위도(도) (Snyder 8-12 ~ 8-25)
	 */
	private static double[] inverseTm(double x, double y, int ellips, int system) {
		double[] p = params(ellips, system);
		double a = ELLIPS[ellips][0], f = 1 / ELLIPS[ellips][1];
		double e2 = f * (2 - f), ep2 = e2 / (1 - e2);
		// Removes the false northing and the scale factor, then adds the origin's arc, giving the
		// arc length from the equator.
		double m = meridian(a, e2, Math.toRadians(p[1])) + (y - p[4]) / p[2];
		double mu = m / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
		double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
		// Footpoint latitude: the latitude whose meridian arc equals m, reached from the
		// rectifying latitude mu by a series in e1.
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
				+ (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
		double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
		double c = ep2 * cos * cos, t = tan * tan;
		double n = a / Math.sqrt(1 - e2 * sin * sin);
		double r = a * (1 - e2) / Math.pow(1 - e2 * sin * sin, 1.5);
		// d is the scaled distance from the central meridian; latitude and longitude are both
		// series in d around the footpoint.
		double d = (x - p[3]) / (n * p[2]), d2 = d * d;
		double phi = phi1 - (n * tan / r) * (d2 / 2
				- (5 + 3 * t + 10 * c - 4 * c * c - 9 * ep2) * d2 * d2 / 24
				+ (61 + 90 * t + 298 * c + 45 * t * t - 252 * ep2 - 3 * c * c) * d2 * d2 * d2 / 720);
		double lam = (d - (1 + 2 * t + c) * d2 * d / 6
				+ (5 - 2 * c + 28 * t - 3 * c * c + 8 * ep2 + 24 * t * t) * d2 * d2 * d / 120) / cos;
		// lam is measured from the central meridian, so p[0] is added back.
		return new double[] { p[0] + Math.toDegrees(lam), Math.toDegrees(phi) };
	}

	/**
	 * 지심 직교좌표를 거쳐 타원체 from의 경위도를 다른 타원체의 경위도로 바꾼다.
	 */
	private static double[] shiftDatum(double lon, double lat, int from) {
		// +1 adds SHIFT when going from Bessel to GRS80; any other code subtracts it for the
		// reverse direction.
		int sign = from == GeoEllips.kBessel1984 ? 1 : -1;
		double a = ELLIPS[from][0], f = 1 / ELLIPS[from][1], e2 = f * (2 - f);
		double phi = Math.toRadians(lat), lam = Math.toRadians(lon);
		// Height is taken as 0, so the geocentric X, Y and Z come from N and the angles alone.
		double n = a / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
		double gx = n * Math.cos(phi) * Math.cos(lam) + sign * SHIFT[0];
		double gy = n * Math.cos(phi) * Math.sin(lam) + sign * SHIFT[1];
		double gz = n * (1 - e2) * Math.sin(phi) + sign * SHIFT[2];

		// 1 - from picks the other row of the two-row ELLIPS, so from must be 0 or 1.
		a = ELLIPS[1 - from][0];
		f = 1 / ELLIPS[1 - from][1];
		e2 = f * (2 - f);
		double r = Math.sqrt(gx * gx + gy * gy);
		// Starting guess, then exactly ten fixed-point steps of lat = atan2(Z + e2 * N * sin lat,
		// r), with no tolerance test; the height on the new ellipsoid is dropped.
		phi = Math.atan2(gz, r * (1 - e2));
		for (int i = 0; i < 10; i++) {
			n = a / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
			phi = Math.atan2(gz + e2 * n * Math.sin(phi), r);
		}
		return new double[] { Math.toDegrees(Math.atan2(gy, gx)), Math.toDegrees(phi) };
	}
}
