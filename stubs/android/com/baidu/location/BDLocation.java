/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (location device, not rebuilt).
 * Made by LocationClient from an android.location.Location. There is no reverse geocoding here:
 * when the option asked for address data, the address is "" and the city code a fixed stand-in
 * code; otherwise both are null, as the SDK leaves them.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private Location mLocation;
	private boolean mHasAddress;

	BDLocation(Location location, boolean hasAddress) {
		mLocation = location;
		mHasAddress = hasAddress;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	/** 定位精度（米） */
	public float getRadius() {
		return mLocation.getAccuracy();
	}

	public String getAddrStr() {
		return mHasAddress ? "" : null;
	}

	/** 替身的城市编码：要了地址时非空 */
	public String getCityCode() {
		return mHasAddress ? "131" : null;
	}
}
