/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings (map renderer, not rebuilt).
 * The stand-in map has no gestures or compass to draw; the settings are only kept.
 */
package com.baidu.mapapi.map;

public class UiSettings {

	private boolean mOverlookingGesturesEnabled = true;
	private boolean mCompassEnabled = true;
	private boolean mRotateGesturesEnabled = true;

	UiSettings() {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		mOverlookingGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGesturesEnabled = enabled;
	}
}
