/*
 * Stand-in for the Baidu navigation SDK's map controller, what BNMapController.getMapController()
 * gives: no map is drawn, so it holds the status of the host's map (its centre, level and size in
 * pixels, which the host sets) and converts between pixels on that map and geo points: the centre
 * sits in the middle, level 18 is one metre a pixel and each level less doubles it.
 */
package com.baidu.nplatform.comapi.map;

import android.graphics.Point;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class MapController {

	private static final double METRES_PER_DEGREE = 111319.5;
	public GeoPoint center = new GeoPoint(0, 0);
	public int level = 18;
	public int width;
	public int height;

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		double lat = center.getLatitudeE6() / 1e6 - (y - height / 2.0) * metresPerPixel() / METRES_PER_DEGREE;
		double lng = center.getLongitudeE6() / 1e6 + (x - width / 2.0) * metresPerPixel() / metresPerLngDegree();
		return new GeoPoint((int) Math.round(lng * 1e6), (int) Math.round(lat * 1e6));
	}

	public Point getScreenPosByGeoPos(GeoPoint point) {
		double dLat = (point.getLatitudeE6() - center.getLatitudeE6()) / 1e6;
		double dLng = (point.getLongitudeE6() - center.getLongitudeE6()) / 1e6;
		return new Point((int) Math.round(width / 2.0 + dLng * metresPerLngDegree() / metresPerPixel()),
				(int) Math.round(height / 2.0 - dLat * METRES_PER_DEGREE / metresPerPixel()));
	}

	private double metresPerPixel() {
		return Math.pow(2, 18 - level);
	}

	private double metresPerLngDegree() {
		return METRES_PER_DEGREE * Math.cos(Math.toRadians(center.getLatitudeE6() / 1e6));
	}
}
