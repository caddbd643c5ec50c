/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.model.LatLngBounds (map renderer, not rebuilt).
 */
package com.baidu.mapapi.model;

public class LatLngBounds {

	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public static class Builder {

		private double mNorth;
		private double mSouth;
		private double mEast;
		private double mWest;
		private boolean mEmpty = true;

		public Builder include(LatLng point) {
			if (mEmpty) {
				mNorth = mSouth = point.latitude;
				mEast = mWest = point.longitude;
				mEmpty = false;
			} else {
				mNorth = Math.max(mNorth, point.latitude);
				mSouth = Math.min(mSouth, point.latitude);
				mEast = Math.max(mEast, point.longitude);
				mWest = Math.min(mWest, point.longitude);
			}
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(mNorth, mEast), new LatLng(mSouth, mWest));
		}
	}
}
