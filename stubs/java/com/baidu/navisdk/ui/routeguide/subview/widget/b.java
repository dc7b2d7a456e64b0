/*
 * Stand-in for the Baidu navigation SDK's obfuscated widget subview.widget.b: the popup u shows at a
 * tapped map point. Its view (d()) is a TextView the host's container holds, placed at the point's
 * pixel position on the map controller's map; a(point, text, ...) shows it there, c() hides it,
 * b() tells whether it shows and a() gives its point.
 */
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

public class b {

	private final TextView view;
	private MapController mapController;
	private GeoPoint point;

	public b(Activity activity) {
		view = new TextView(activity);
		view.setVisibility(View.GONE);
	}

	/** Day (true) or night (false) text colour, the colours u's own a(boolean) uses. */
	public void a(boolean dayStyle) {
		view.setTextColor(dayStyle ? 0xFF333333 : 0xFFB2BDC1);
	}

	public void a(MapController controller) {
		mapController = controller;
	}

	public View d() {
		return view;
	}

	/**
	 * Shows (when show is true) the title, and the detail on a second line if there is one, with an
	 * icon drawable left of it (0: none) at the point; a tap on it goes to the listener.
	 */
	public void a(GeoPoint point, String title, String detail, int iconId, boolean show, View.OnClickListener listener) {
		this.point = point;
		view.setText(detail == null ? title : title + "\n" + detail);
		view.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		view.setOnClickListener(listener);
		Point at = mapController.getScreenPosByGeoPos(point);
		view.setX(at.x);
		view.setY(at.y);
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public boolean b() {
		return view.getVisibility() == View.VISIBLE;
	}

	public void c() {
		view.setVisibility(View.GONE);
	}

	public GeoPoint a() {
		return point;
	}
}
