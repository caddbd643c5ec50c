/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions (map renderer, not rebuilt).
 * The stand-in map draws markers in the order they are added and cannot drag them: zIndex and
 * draggable are not kept.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {

	public enum MarkerAnimateType {
		drop
	}

	LatLng mPosition;
	BitmapDescriptor mIcon;
	MarkerAnimateType mAnimateType;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	/** drop：标记从上方落下 */
	public MarkerOptions animateType(MarkerAnimateType animateType) {
		mAnimateType = animateType;
		return this;
	}
}
