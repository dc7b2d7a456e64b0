/*
 * Stand-in for the Baidu navigation SDK's RoutePlanModel: the route plan's via points and end point,
 * and the point-select node that says where the point being picked comes from (4: a tap on the map,
 * 0: none).
 */
package com.baidu.navisdk.model;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanModel {

	public static class PointSelectNode {

		public int from;

		public void setFrom(int from) {
			this.from = from;
		}
	}

	private final PointSelectNode pointSelectNode = new PointSelectNode();
	public final List<GeoPoint> viaPoints = new ArrayList<GeoPoint>();
	public GeoPoint endPoint;

	public PointSelectNode getPointSelectNode() {
		return pointSelectNode;
	}
}
