/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (map renderer, not rebuilt).
 * Keeps the markers, the info window, my-location data and the map status (centre and zoom);
 * the MapView that owns it shows them as plain views placed by that status. A marker's view is
 * clickable and calls the OnMarkerClickListener. The OnMapLoadedCallback set by then (the app
 * sets it in onCreate) is called once, after the MapView is attached.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private static final float MIN_ZOOM = 3.0f;
	private static final float MAX_ZOOM = 21.0f;
	/** 一度纬度约 111 公里 */
	private static final double METRES_PER_DEGREE = 111320.0;

	private final MapView mMapView;
	private final UiSettings mUiSettings = new UiSettings();
	final List<Marker> mMarkers = new ArrayList<Marker>();
	InfoWindow mInfoWindow;
	boolean mMyLocationEnabled;
	MyLocationData mMyLocationData;

	// 地图状态：SDK 默认的中心点（北京）和缩放级别
	private LatLng mTarget = new LatLng(39.914935, 116.403119);
	private float mZoom = 12.0f;
	/** 等 view 有了大小才能算出缩放级别的 bounds */
	private LatLngBounds mPendingBounds;

	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMapLoadedCallback mOnMapLoadedCallback;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mMapView.updateLocationView();
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		mMapView.updateLocationView();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mOnMapLoadedCallback = callback;
	}

	/** 清除所有标记和信息窗（我的位置图层不受影响） */
	public void clear() {
		for (Marker marker : mMarkers) {
			mMapView.removeView(marker.mView);
		}
		mMarkers.clear();
		if (mInfoWindow != null) {
			mMapView.removeView(mInfoWindow.mView);
			mInfoWindow = null;
		}
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		mMapView.addMarkerView(marker);
		return marker;
	}

	/** 同一时间只显示一个信息窗 */
	public void showInfoWindow(InfoWindow infoWindow) {
		if (mInfoWindow != null) {
			mMapView.removeView(mInfoWindow.mView);
		}
		mInfoWindow = infoWindow;
		mMapView.addInfoWindowView(infoWindow.mView);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.mBounds != null) {
			mPendingBounds = update.mBounds;
		} else {
			mPendingBounds = null;
			mTarget = update.mStatus.target;
			// The zoom is stored as given, without the 3 to 21 clamp used when fitting bounds,
			// whereas the Baidu map keeps a set zoom within its level range.
			mZoom = update.mStatus.zoom;
		}
		mMapView.requestLayout();
	}

	/** 替身没有动画，直接移到新状态 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	// ---------------- 供 MapView 使用 ----------------

	void onMapViewLoaded() {
		mOnMapLoadedCallback.onMapLoaded();
	}

	void onMarkerViewClick(Marker marker) {
		mOnMarkerClickListener.onMarkerClick(marker);
	}

	/** 在 width x height 的 view 里算出 bounds 对应的中心和缩放级别（留一成边距） */
	void fitPendingBounds(int width, int height) {
		if (mPendingBounds == null) {
			return;
		}
		LatLng ne = mPendingBounds.northeast;
		LatLng sw = mPendingBounds.southwest;
		mPendingBounds = null;
		mTarget = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
		double cos = Math.cos(Math.toRadians(mTarget.latitude));
		double metresPerPixel = Math.max(
				(ne.latitude - sw.latitude) * METRES_PER_DEGREE / (height * 0.9),
				(ne.longitude - sw.longitude) * METRES_PER_DEGREE * cos / (width * 0.9));
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, (float) (18 - Math.log(metresPerPixel) / Math.log(2))));
	}

	/** 经纬度在 width x height 的 view 中的像素位置 {x, y} */
	int[] toScreen(LatLng point, int width, int height) {
		// Points are placed by a flat scale of 2^(18 - zoom) metres per pixel, with longitude
		// shrunk by the cosine of the centre latitude, rather than by the Baidu map's Mercator
		// projection, so distant points can sit slightly off from where the SDK would draw them.
		double metresPerPixel = Math.pow(2, 18 - mZoom);
		double cos = Math.cos(Math.toRadians(mTarget.latitude));
		double x = width / 2.0 + (point.longitude - mTarget.longitude) * METRES_PER_DEGREE * cos / metresPerPixel;
		double y = height / 2.0 - (point.latitude - mTarget.latitude) * METRES_PER_DEGREE / metresPerPixel;
		return new int[] { (int) Math.round(x), (int) Math.round(y) };
	}
}
