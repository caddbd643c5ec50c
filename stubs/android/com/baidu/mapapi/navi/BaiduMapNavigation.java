/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.navi.BaiduMapNavigation (map navigation, not rebuilt).
 * Navigation needs the external map app, which is never present here: the call always ends the
 * way it does on a phone without that app.
 */
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

	public static void openBaiduMapNavi(NaviParaOption para, Context ctx) {
		throw new BaiduMapAppNotSupportNaviException("BaiduMap app is not installed or does not support navigation");
	}
}
