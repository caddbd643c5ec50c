/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (map renderer, not rebuilt).
 * Keeps the drawable resource id; the stand-in MapView loads it when a marker is shown.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}
}
