/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (location device, not rebuilt).
 */
package com.baidu.location;

public class LocationClientOption {

	boolean mOpenGps;
	String mCoorType = "gcj02";
	int mScanSpan;

	/** 是否使用 GPS */
	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/** 坐标类型；替身直接给出系统定位的坐标，不做转换 */
	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/** 定位间隔（毫秒） */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
