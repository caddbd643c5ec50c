/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.InfoWindow (map renderer, not rebuilt).
 * The view is shown in the MapView centred above the position, moved by yOffset pixels.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View mView;
	final LatLng mPosition;
	final int mYOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		mView = view;
		mPosition = position;
		mYOffset = yOffset;
	}
}
