/*
 * Stand-in for the Baidu navigation SDK's obfuscated class routeguide.a.b: hands a picked point on
 * to the route plan model, a(point) as a via point, b(point) as the end point.
 */
package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class b {

	private static final b instance = new b();

	public static b a() {
		return instance;
	}

	public void a(GeoPoint point) {
		model().viaPoints.add(point);
	}

	public void b(GeoPoint point) {
		model().endPoint = point;
	}

	static RoutePlanModel model() {
		return (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
	}
}
