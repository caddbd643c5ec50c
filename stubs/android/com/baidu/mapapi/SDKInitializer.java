/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (map renderer, not rebuilt).
 * The stand-in MapView draws with plain views and needs no native engine or key check.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context ctx) {
		// 替身：没有地图引擎和授权需要初始化
	}
}
