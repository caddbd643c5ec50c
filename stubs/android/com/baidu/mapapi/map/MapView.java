/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (map renderer, not rebuilt).
 * A FrameLayout that draws no map tiles. Children from the start: 0 the map area, 1 the logo's
 * place (the app removes it with removeViewAt(1)), 2 the my-location dot. The map's markers and
 * info window are added after them, placed by the map status in onLayout; each marker view is
 * clickable and calls BaiduMap's OnMarkerClickListener. There is no scale bar or zoom control
 * (the app hides both).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private BaiduMap mMap;
	private View mLocationView;

	/**
	 * This view takes no pan or pinch gestures, so the map moves only through setMapStatus, unlike
	 * the Baidu MapView, which the user can drag and zoom.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap(this);

		// 0：地图区域
		View mapArea = new View(context);
		mapArea.setBackgroundColor(0xFFF2EFE9);
		addView(mapArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 1：logo 的位置（应用总是把它去掉）
		addView(new View(context), new LayoutParams(0, 0));

		// 2：我的位置
		mLocationView = new View(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(0xFF3385FF);
		dot.setStroke(dp(2), Color.WHITE);
		mLocationView.setBackgroundDrawable(dot);
		mLocationView.setVisibility(View.GONE);
		addView(mLocationView, new LayoutParams(dp(14), dp(14)));

		// 挂到窗口上之后才执行：地图加载完成
		post(new Runnable() {
			@Override
			public void run() {
				mMap.onMapViewLoaded();
			}
		});
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** 替身没有比例尺（应用只传 false） */
	public void showScaleControl(boolean show) {
	}

	/** 替身没有缩放按钮（应用只传 false） */
	public void showZoomControls(boolean show) {
	}

	public void onResume() {
		// 替身：没有后台渲染需要恢复
	}

	public void onPause() {
		// 替身：没有后台渲染需要暂停
	}

	/** 释放地图：清除所有覆盖物 */
	public void onDestroy() {
		mMap.clear();
	}

	// ---------------- 供 BaiduMap 使用 ----------------

	void addMarkerView(final Marker marker) {
		ImageView view = new ImageView(getContext());
		view.setImageResource(marker.mOptions.mIcon.mResId);
		view.setMinimumWidth(dp(24));
		view.setMinimumHeight(dp(24));
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.onMarkerViewClick(marker);
			}
		});
		marker.mView = view;
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		if (marker.mOptions.mAnimateType == MarkerOptions.MarkerAnimateType.drop) {
			view.setTranslationY(-dp(60));
			view.animate().translationY(0).setDuration(300);
		}
	}

	void addInfoWindowView(View view) {
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void updateLocationView() {
		boolean show = mMap.mMyLocationEnabled && mMap.mMyLocationData != null;
		mLocationView.setVisibility(show ? View.VISIBLE : View.GONE);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		if (width <= 0 || height <= 0) {
			return;
		}
		mMap.fitPendingBounds(width, height);

		// 标记：图标底边中点对准位置
		for (Marker marker : mMap.mMarkers) {
			int[] p = mMap.toScreen(marker.mOptions.mPosition, width, height);
			View v = marker.mView;
			int w = v.getMeasuredWidth();
			int h = v.getMeasuredHeight();
			v.layout(p[0] - w / 2, p[1] - h, p[0] - w / 2 + w, p[1]);
		}

		// 信息窗：在位置上方居中，再按 yOffset 移动
		InfoWindow infoWindow = mMap.mInfoWindow;
		if (infoWindow != null) {
			int[] p = mMap.toScreen(infoWindow.mPosition, width, height);
			View v = infoWindow.mView;
			int w = v.getMeasuredWidth();
			int h = v.getMeasuredHeight();
			int bottomY = p[1] + infoWindow.mYOffset;
			v.layout(p[0] - w / 2, bottomY - h, p[0] - w / 2 + w, bottomY);
		}

		// 我的位置：圆点中心对准位置
		if (mLocationView.getVisibility() == View.VISIBLE) {
			MyLocationData data = mMap.mMyLocationData;
			int[] p = mMap.toScreen(new LatLng(data.latitude, data.longitude), width, height);
			int w = mLocationView.getMeasuredWidth();
			int h = mLocationView.getMeasuredHeight();
			mLocationView.layout(p[0] - w / 2, p[1] - h / 2, p[0] - w / 2 + w, p[1] - h / 2 + h);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
