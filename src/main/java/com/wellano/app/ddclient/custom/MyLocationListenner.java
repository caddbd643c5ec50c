/*
 * Takes the first usable location fix, stores its coordinates on the application object as a
 * LatLng, then stops the location client so later fixes are not recorded. A fix that is null or
 * has no city code is ignored, and the client keeps running.
 */
package com.wellano.app.ddclient.custom;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.wellano.app.ddclient.base.MyApplication;

public  class MyLocationListenner implements BDLocationListener {
	
	MyApplication myApplication;
	LocationClient mLocClient;
	public MyLocationListenner(MyApplication application,LocationClient locationClient){
    	this.myApplication = application;
    	this.mLocClient = locationClient;
    }
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		//获取当前位置
	   if (location == null)
		    return ;
	   else if(location.getCityCode()==null)
		    return ;
	   LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
	   myApplication.setmLatLng(mLatLng);
	   // The client is nulled after stopping, so a late callback cannot stop it again; a null
	   // client passed in is skipped.
	   if(mLocClient!=null){
		mLocClient.stop();
		mLocClient = null;
	   }   
	}

	public void onReceivePoi(BDLocation poiLocation) {
		   
	}
}
