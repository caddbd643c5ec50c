/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (location device, not rebuilt).
 * Made by LocationClient from an android.location.Location. There is no reverse geocoding here:
 * the address is "" and the city code a fixed stand-in code, both non-null for a real fix.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	/** 替身的城市编码：有定位结果时非空 */
	static final String CITY_CODE = "131";

	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private String mAddrStr;
	private String mCityCode;

	BDLocation(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		mRadius = location.getAccuracy();
		mAddrStr = "";
		mCityCode = CITY_CODE;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** 定位精度（米） */
	public float getRadius() {
		return mRadius;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public String getCityCode() {
		return mCityCode;
	}
}
