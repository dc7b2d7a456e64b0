/*
 * Stand-in for the Baidu location SDK's BDLocationListener: what a LocationClient hands each fix to
 * (null when the platform has no fix). The app's listeners also define onReceivePoi without
 * @Override; nothing calls it.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
