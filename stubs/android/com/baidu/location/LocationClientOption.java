/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (location device, not rebuilt).
 * The stand-in always asks GPS and network (the app always opens GPS) and gives the system's
 * coordinates unconverted: only the scan span is kept.
 */
package com.baidu.location;

public class LocationClientOption {

	int mScanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/** 定位间隔（毫秒） */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
