/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (location device, not rebuilt).
 * Made by LocationClient from an android.location.Location. There is no reverse geocoding here:
 * the address is "" and the city code a fixed stand-in code, both non-null for a real fix.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private Location mLocation;

	BDLocation(Location location) {
		mLocation = location;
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
		return "";
	}

	/** 替身的城市编码：有定位结果时非空 */
	public String getCityCode() {
		return "131";
	}
}
