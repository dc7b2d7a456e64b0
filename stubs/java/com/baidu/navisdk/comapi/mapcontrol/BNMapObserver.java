/*
 * Stand-in for the Baidu navigation SDK's BNMapObserver: told by BNMapController of events on the
 * map.
 */
package com.baidu.navisdk.comapi.mapcontrol;

public interface BNMapObserver {

	/** A single tap on the map; the argument is its MotionEvent. */
	int EVENT_SINGLE_TAP = 1;

	void update(int event, Object arg);
}
