/*
 * Stand-in for the Baidu location SDK's LocationClient: there is no Baidu location service here, so
 * a fix is the newest last known location of the platform's LocationManager over its enabled
 * providers (GPS only when the option opens it), and, when the option asks for an address, the first
 * address the platform's Geocoder gives for it. With no fix the listeners get null. Fixes reach the
 * listeners on the main looper: one on start(), then one every scanSpan ms (1000 or more) until
 * stop(). The Geocoder is the one in the static field geocoder when a run set one (a Robolectric
 * Geocoder keeps its addresses per instance), else a new one.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static Geocoder geocoder;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(locate);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			if (option.openGps || !LocationManager.GPS_PROVIDER.equals(provider)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			}
		}
		if (best == null) {
			return null;
		}
		Address address = null;
		if (option.needAddress) {
			try {
				Geocoder coder = geocoder != null ? geocoder : new Geocoder(context);
				List<Address> found = coder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					address = found.get(0);
				}
			} catch (IOException e) {
				// The Geocoder could not answer: the fix goes out without an address.
			}
		}
		return new BDLocation(best, address);
	}
}
