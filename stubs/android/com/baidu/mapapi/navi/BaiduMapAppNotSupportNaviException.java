/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException
 * (map navigation, not rebuilt). Unchecked.
 */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
