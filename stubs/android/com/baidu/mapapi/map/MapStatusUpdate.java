/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (map renderer, not rebuilt).
 * Either a new status or bounds to fit in the view.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

	final MapStatus mStatus;
	final LatLngBounds mBounds;

	MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
		mStatus = status;
		mBounds = bounds;
	}
}
