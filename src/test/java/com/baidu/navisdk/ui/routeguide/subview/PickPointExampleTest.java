/*
 * Robolectric test that drives u through one full session inside a bare activity. It fixes the
 * map's centre and its 480x800 size and clears the FSM's recorded events. It then checks
 * visibility, the title colour for both values given to view.a, and the popup text for pick types
 * 1 and 2. After each confirm click it checks that the tapped screen position, converted by the
 * map controller, was stored as the latest via point or as the end point. Last, it taps, presses
 * back and checks the FSM event, the reset pick type and from field, the hidden popup, and the
 * view after e and c.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The navigation host's part for u, the pick-a-point view of route guidance: an activity with a
 * container holds u; the host shows it, styles it by night and day, hands map taps in through the map
 * observer, sets what the pick is for (1 via point, 2 end point) and confirms, then presses back.
 * Prints what u handed on. Run: mvn -q test -Dtest=PickPointExampleTest
 */
@RunWith(RobolectricTestRunner.class)
public class PickPointExampleTest {

    @Test
    public void pickViaAndEndPoints() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        MapController map = BNMapController.getInstance().getMapController();
        // A fixed centre and size make getGeoPosByScreenPos deterministic, so the asserts can
        // recompute the expected point from the same screen position.
        map.center = new GeoPoint(116404000, 39915000);
        map.width = 480;
        map.height = 800;
        RoutePlanModel plan = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
        // Cleared first because the FSM is a shared singleton; events left by earlier runs would
        // otherwise make events.get(0) check the wrong entry.
        RouteGuideFSM.getInstance().events.clear();

        // An empty anonymous b is enough, since the test observes results through the container,
        // the plan and the FSM.
        u view = new u(activity, container, new b() {
        });
        view.d();
        // The test expects the pick view at child index 0 of the container.
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        TextView title = container.findViewById(R.id.pickpoint_title_tv);
        view.a(false);
        // Printed before the assert, so a mismatch still shows the actual colour as eight hex
        // digits.
        System.out.printf("night title colour %08X%n", title.getCurrentTextColor());
        assertEquals(0xFFB2BDC1, title.getCurrentTextColor());
        view.a(true);
        assertEquals(0xFF333333, title.getCurrentTextColor());

        // The popup is taken to be the last child the container holds once u is built.
        TextView popup = (TextView) container.getChildAt(container.getChildCount() - 1);
        // The pick type is a static set before each tap, so the expected popup text follows it:
        // one text for 1 here, another for 2 at the second tap.
        RGCacheStatus.sPickPointType = 1;
        tap(340, 300);
        System.out.println("tap (340,300): popup \"" + popup.getText() + "\" at " + popup.getX() + "," + popup.getY());
        assertEquals("设为途经点", popup.getText().toString());
        container.findViewById(R.id.btn_confirm_pickpoint).performClick();
        // The latest via point is the last entry, so any earlier via points in the shared plan
        // don't affect the check.
        GeoPoint via = plan.viaPoints.get(plan.viaPoints.size() - 1);
        System.out.println("via point " + via.getLongitudeE6() + "," + via.getLatitudeE6());
        // Only latitude is compared here, and only longitude for the end point further down.
        assertEquals(map.getGeoPosByScreenPos(340, 300).getLatitudeE6(), via.getLatitudeE6());
        assertEquals(View.GONE, popup.getVisibility());

        RGCacheStatus.sPickPointType = 2;
        tap(100, 700);
        System.out.println("tap (100,700): popup \"" + popup.getText() + "\"");
        assertEquals("设为终点", popup.getText().toString());
        container.findViewById(R.id.btn_confirm_pickpoint).performClick();
        System.out.println("end point " + plan.endPoint.getLongitudeE6() + "," + plan.endPoint.getLatitudeE6());
        assertEquals(map.getGeoPosByScreenPos(100, 700).getLongitudeE6(), plan.endPoint.getLongitudeE6());

        // A fresh tap just before back, so the asserts that follow check what back leaves behind
        // even with the popup just triggered.
        tap(240, 400);
        container.findViewById(R.id.btn_pickpoint_back).performClick();
        System.out.println("back: FSM " + RouteGuideFSM.getInstance().events + ", pick type "
                + RGCacheStatus.sPickPointType + ", popup shown " + popup.isShown());
        assertEquals("[返回]按钮点击", RouteGuideFSM.getInstance().events.get(0));
        // Back is expected to reset the static pick type to 0 and the plan's select node from
        // field to 0.
        assertEquals(0, RGCacheStatus.sPickPointType);
        assertEquals(0, plan.getPointSelectNode().from);
        assertFalse(popup.isShown());
        // Kept before e and c are called, because the test then expects this same view to be
        // INVISIBLE after e and detached from its parent after c.
        View pickView = container.getChildAt(0);
        view.e();
        assertEquals(View.INVISIBLE, pickView.getVisibility());
        view.c();
        assertEquals(null, pickView.getParent());
    }

    /**
     * Delivers an EVENT_SINGLE_TAP through BNMapController's observers, carrying an ACTION_UP
     * MotionEvent at the given screen position, with both down time and event time set to now.
     */
    private static void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        BNMapController.getInstance().notifyObservers(BNMapObserver.EVENT_SINGLE_TAP,
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
