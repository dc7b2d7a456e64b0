/*
 * Stand-in for the Baidu location SDK's BDLocation: one fix as the platform gives it, the position
 * and accuracy radius (metres) of a LocationManager location and, when an address was asked for and
 * the Geocoder found one, its address line, province (admin area), city (locality), district
 * (sub-locality) and street (thoroughfare); parts the Geocoder lacks are null.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final Address address;

	BDLocation(Location location, Address address) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return address == null || address.getMaxAddressLineIndex() < 0 ? null : address.getAddressLine(0);
	}

	public String getProvince() {
		return address == null ? null : address.getAdminArea();
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	public String getDistrict() {
		return address == null ? null : address.getSubLocality();
	}

	public String getStreet() {
		return address == null ? null : address.getThoroughfare();
	}
}
