/*
 * Stand-in for the Baidu navigation SDK's BNMapController: the one map controller, with the
 * observers it tells of map events. There is no navigation map here: the host's map view hands its
 * events in through notifyObservers (e.g. a single tap with its MotionEvent), and pixels convert to
 * geo points through the map controller's status.
 */
package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

import java.util.ArrayList;
import java.util.List;

public class BNMapController {

	private static final BNMapController instance = new BNMapController();
	private final MapController mapController = new MapController();
	private final List<BNMapObserver> observers = new ArrayList<BNMapObserver>();

	public static BNMapController getInstance() {
		return instance;
	}

	public MapController getMapController() {
		return mapController;
	}

	public void addObserver(BNMapObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void deleteObserver(BNMapObserver observer) {
		observers.remove(observer);
	}

	public void notifyObservers(int event, Object arg) {
		for (BNMapObserver observer : new ArrayList<BNMapObserver>(observers)) {
			observer.update(event, arg);
		}
	}

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		return mapController.getGeoPosByScreenPos(x, y);
	}
}
