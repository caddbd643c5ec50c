/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (location device, not rebuilt).
 * The stand-in always asks GPS and network (the app always opens GPS) and gives the system's
 * coordinates unconverted: only the scan span and whether address data is asked for are kept.
 */
package com.baidu.location;

public class LocationClientOption {

	int mScanSpan;
	boolean mNeedAddress;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/** 是否需要地址（地址、城市编码）；不需要时结果里没有地址 */
	public void setIsNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
	}

	/** 定位间隔（毫秒） */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
