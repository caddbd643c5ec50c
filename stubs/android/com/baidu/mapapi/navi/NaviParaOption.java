/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.navi.NaviParaOption (map navigation, not rebuilt).
 * Navigation never starts here (no map app), so the points and names are not kept.
 */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {

	public NaviParaOption startPoint(LatLng startPoint) {
		return this;
	}

	public NaviParaOption endPoint(LatLng endPoint) {
		return this;
	}

	public NaviParaOption startName(String startName) {
		return this;
	}

	public NaviParaOption endName(String endName) {
		return this;
	}
}
