/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MyLocationData (map renderer, not rebuilt).
 * The stand-in map shows my location as a plain dot: accuracy and direction are not kept.
 */
package com.baidu.mapapi.map;

public class MyLocationData {

	final double latitude;
	final double longitude;

	MyLocationData(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public static class Builder {

		private double mLatitude;
		private double mLongitude;

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(mLatitude, mLongitude);
		}
	}
}
