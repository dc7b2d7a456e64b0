/*
 * Shows a point-picking layer over the route-guidance map. The constructor inflates the layer's
 * layout and a popup widget into the given container and hooks up the title buttons. d() shows the
 * layer and starts listening for map taps, e() hides it, and c() removes it and stops listening. A
 * map tap turns the screen position into a geo point, labels the popup by
 * RGCacheStatus.sPickPointType and marks a point as picked. h() and g() then pass the popup's
 * point on for types 1 and 2, and a(boolean) restyles the title bar for day or night.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.a.a;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class u extends h implements View.OnClickListener {

	/**
	 * 地图点选是否选择了点。
	 */
	private boolean pointPicked = false;

	/**
	 * One instance per object, so that deleteObserver in c() gets the same observer that d()
	 * added.
	 */
	private BNMapObserver mapObserver = new x(this);

	private View view;
	private Activity activity;
	private ViewGroup container;
	private com.baidu.navisdk.ui.routeguide.subview.widget.b popup;
	private RelativeLayout titleLayout;
	private TextView titleText;
	private ImageButton backButton;
	private ImageButton confirmButton;

	/**
	 * Forwards a map tap from the map observer.
	 */
	static void access$3300(u x0, MotionEvent x1) {
		x0.a(x1);
	}

	public u(Activity activity, ViewGroup container, b listener) {
		this.activity = activity;
		a_4 = listener;
		this.container = container;
		view = JarUtils.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view, null);
		this.container.addView(view);

		// The popup's view is added after the layer's own view, so by default it draws above the
		// layer in the container.
		popup = new com.baidu.navisdk.ui.routeguide.subview.widget.b(activity);
		popup.a(false);
		popup.a(BNMapController.getInstance().getMapController());
		this.container.addView(popup.d());

		// Views are looked up in the container, not in view, so these ids must be unique across
		// the whole container.
		titleLayout = (RelativeLayout) this.container.findViewById(R.id.pickpoint_title_layout);
		titleText = (TextView) this.container.findViewById(R.id.pickpoint_title_tv);

		backButton = (ImageButton) this.container.findViewById(R.id.btn_pickpoint_back);
		// The back and confirm buttons get their own listeners, and this class's onClick(View) is
		// not attached to any view here.
		backButton.setOnClickListener(new v(this));

		confirmButton = (ImageButton) this.container.findViewById(R.id.btn_confirm_pickpoint);
		confirmButton.setOnClickListener(new w(this));
	}

	@Override
	protected void d() {
		super.d();
		// Map taps reach a(MotionEvent) only while mapObserver is registered. c() is the only
		// place that removes it.
		BNMapController.getInstance().addObserver(mapObserver);

		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}

		a.b().b(4);
	}

	@Override
	protected void e() {
		super.e();
		if (view != null) {
			// INVISIBLE keeps the layer's space in the layout, unlike GONE.
			view.setVisibility(View.INVISIBLE);
		}

		a.b().b(3);
	}

	/**
	 * Detaches view and nulls it, so later d() and e() calls skip the visibility change. The
	 * observer is removed even if view was already gone.
	 */
	public void c() {
		if (container != null && view != null) {
			container.removeView(view);
			view = null;
		}
		BNMapController.getInstance().deleteObserver(mapObserver);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Nothing changes unless all four title views were found. Day mode uses the selector
	 * background and dark text 0xFF333333, and night mode uses the night background and light text
	 * 0xFFB2BDC1. Only the back button swaps its icon.
	 */
	public void a(boolean isDayStyle) {
		if (backButton != null && confirmButton!=null && titleLayout!=null && titleText!=null) {
			titleText.setTextColor(isDayStyle ? 0xFF333333 : 0xFFB2BDC1);
			backButton.setBackgroundDrawable(
					JarUtils.getResources().getDrawable(isDayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
							: R.drawable.nsdk_drawable_common_bg_prj_card_night));
			backButton.setImageDrawable(
					JarUtils.getResources().getDrawable(isDayStyle ? R.drawable.nsdk_drawable_common_ic_map_back
					: R.drawable.nsdk_drawable_common_ic_map_back_night));
			confirmButton.setBackgroundDrawable(
					JarUtils.getResources().getDrawable(isDayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
							: R.drawable.nsdk_drawable_common_bg_prj_card_night));

			titleLayout.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDayStyle
					? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
		}
	}

	private void a(MotionEvent event) {
		LogUtil.e("RouteGuide", "handleSingleClick START");

		// The casts drop the fraction of the touch coordinates, so a touch at 120.7 becomes pixel
		// 120.
		GeoPoint geoPt = BNMapController.getInstance().getGeoPosByScreenPos((int) event.getX(), (int) event.getY());

		// There is no null check on the result, so the model must already be registered with
		// NaviDataEngine under this key.
		RoutePlanModel routePlanModel = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
		routePlanModel.getPointSelectNode().setFrom(4);
		String strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);

		// A sPickPointType of 1 selects the via-point text and 2 the end-point text. Any other
		// value keeps the general pick-point text.
		if (RGCacheStatus.sPickPointType == 1) {
			strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
		} else if (RGCacheStatus.sPickPointType == 2) {
			strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
		}

		if (popup != null) {
			popup.a(geoPt, strPopupText, null, 0, true, null);
		}

		// Nothing in this class clears the flag, so after the first tap every h() call reaches
		// g().
		pointPicked = true;
	}

	/**
	 * Acts only when popup.b() is true. It calls popup.c(), takes popup.a() as the chosen point
	 * and hands it on for types 1 and 2. Any other type drops the point.
	 */
	final void g() {
		LogUtil.e("RouteGuide", "BNPoiSearcherObserver");

		if (popup != null && popup.b()) {
			popup.c();
			GeoPoint geoPt = popup.a();

			switch (RGCacheStatus.sPickPointType) {
			case 1:
				com.baidu.navisdk.ui.routeguide.a.b.a().a(geoPt);
				LogUtil.e("RouteGuide", "PICK_VIA_POINT");
				break;

			case 2:
				com.baidu.navisdk.ui.routeguide.a.b.a().b(geoPt);
				LogUtil.e("RouteGuide", "PICK_END_POINT ");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Keeps g() from running before any map tap has shown the popup.
	 */
	final void h() {
		if (pointPicked) {
			g();
		}
	}

	/**
	 * The back action drives the FSM with the back-button event first, then runs popup.c() if
	 * popup.b() holds.
	 */
	public void f() {
		RouteGuideFSM.getInstance().run("[返回]按钮点击");
		com.baidu.navisdk.ui.routeguide.a.c.a().l();
		com.baidu.navisdk.ui.routeguide.a.c.a().m();
		if (popup != null && popup.b()) {
    		popup.c();
		}
	}
}
