/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (location device, not rebuilt).
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
