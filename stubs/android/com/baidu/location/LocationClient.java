/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (location device, not rebuilt).
 * Fixes come from android.location.LocationManager: start() posts the newest last known location
 * (GPS, network, passive) and asks the GPS and network providers for updates on the main looper.
 * Every fix goes to the registered listener on the main thread until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private Context mContext;
	private LocationClientOption mOption;
	private BDLocationListener mListener;
	private List<LocationListener> mProviderListeners = new ArrayList<LocationListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	public LocationClient(Context ctx) {
		mContext = ctx;
	}

	public void registerLocationListener(BDLocationListener listener) {
		// Only one listener is kept, so a second call replaces the first, unlike the Baidu SDK's
		// LocationClient, which keeps every registered listener.
		mListener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getAllProviders();

		Location last = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
			if (!providers.contains(provider)) {
				continue;
			}
			try {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
				// passive 只取上次位置：它会把 GPS、网络的每个新位置再报一遍
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					LocationListener listener = new LocationListener() {
						@Override
						public void onLocationChanged(Location location) {
							deliver(location);
						}
					};
					// mScanSpan goes straight to the system as the update interval, so a span
					// under 1000 ms still gives repeated fixes, while the Baidu SDK locates only
					// once for such a span.
					lm.requestLocationUpdates(provider, mOption.mScanSpan, 0, listener, Looper.getMainLooper());
					mProviderListeners.add(listener);
				}
			} catch (SecurityException e) {
				// 没有定位权限时与真实 SDK 一样收不到位置
			}
		}

		if (last != null) {
			final Location fix = last;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(fix);
				}
			});
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		for (LocationListener listener : mProviderListeners) {
			lm.removeUpdates(listener);
		}
		mProviderListeners.clear();
	}

	private void deliver(Location location) {
		mListener.onReceiveLocation(new BDLocation(location, mOption.mNeedAddress));
	}
}
