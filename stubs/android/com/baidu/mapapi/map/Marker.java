/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker (map renderer, not rebuilt).
 * Made by BaiduMap.addOverlay; the MapView shows it as a small clickable view, which carries
 * the title as its content description.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	final MarkerOptions mOptions;
	String mTitle;
	/** 地图上代表此标记的 view（MapView 设置） */
	View mView;

	Marker(MarkerOptions options) {
		mOptions = options;
	}

	public void setTitle(String title) {
		mTitle = title;
		mView.setContentDescription(title);
	}

	public String getTitle() {
		return mTitle;
	}

	public LatLng getPosition() {
		return mOptions.mPosition;
	}
}
