/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions (map renderer, not rebuilt).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {

	public enum MarkerAnimateType {
		none, drop
	}

	LatLng mPosition;
	BitmapDescriptor mIcon;
	int mZIndex;
	boolean mDraggable;
	MarkerAnimateType mAnimateType = MarkerAnimateType.none;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	/** 替身地图不支持拖动，只记下设置 */
	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	/** drop：标记从上方落下 */
	public MarkerOptions animateType(MarkerAnimateType animateType) {
		mAnimateType = animateType;
		return this;
	}
}
