/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the options LocationClient reads.
 * Coordinates are reported as the platform gives them, whatever coordinate type is asked for.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	/** Milliseconds between fixes; under 1000 means a single fix. */
	int scanSpan;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "all" asks for the address, as setIsNeedAddress(true) does. */
	public void setAddrType(String addrType) {
		needAddress = "all".equals(addrType);
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
