/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings (map renderer, not rebuilt).
 * The stand-in map has no gestures or compass, so there is nothing to switch off.
 */
package com.baidu.mapapi.map;

public class UiSettings {

	UiSettings() {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
