/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (map renderer, not rebuilt).
 * A FrameLayout that draws no map tiles. Children from the start: 0 the map area, 1 a small logo
 * (the app removes it with removeViewAt(1)), then the scale bar and the zoom controls. The map's
 * markers, info window and my-location dot are added as child views, placed by the map status in
 * onLayout; each marker view is clickable and calls BaiduMap's OnMarkerClickListener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	/** 比例尺的长度（像素） */
	private static final int SCALE_PIXELS = 100;

	private BaiduMap mMap;
	private float mDensity;
	private TextView mScaleView;
	private LinearLayout mZoomControls;
	private View mLocationView;
	private View mInfoWindowView;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap(this);
		mDensity = getResources().getDisplayMetrics().density;

		// 0：地图区域
		View mapArea = new View(context);
		mapArea.setBackgroundColor(0xFFF2EFE9);
		addView(mapArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 1：logo
		TextView logo = new TextView(context);
		logo.setText("地图");
		logo.setTextSize(10);
		logo.setTextColor(Color.GRAY);
		LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.BOTTOM);
		logoParams.setMargins(dp(6), 0, 0, dp(4));
		addView(logo, logoParams);

		// 比例尺
		mScaleView = new TextView(context);
		mScaleView.setTextSize(10);
		mScaleView.setTextColor(Color.DKGRAY);
		mScaleView.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams scaleParams = new LayoutParams(SCALE_PIXELS, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.BOTTOM);
		scaleParams.setMargins(dp(40), 0, 0, dp(4));
		addView(mScaleView, scaleParams);

		// 缩放控件
		mZoomControls = new LinearLayout(context);
		mZoomControls.setOrientation(LinearLayout.VERTICAL);
		mZoomControls.addView(zoomButton("+", 1));
		mZoomControls.addView(zoomButton("－", -1));
		LayoutParams zoomParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.BOTTOM);
		zoomParams.setMargins(0, 0, dp(8), dp(24));
		addView(mZoomControls, zoomParams);

		// 我的位置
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

	public void showScaleControl(boolean show) {
		mScaleView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showZoomControls(boolean show) {
		mZoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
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
		if (marker.mOptions.mIcon != null) {
			view.setImageResource(marker.mOptions.mIcon.mResId);
		}
		view.setMinimumWidth(dp(24));
		view.setMinimumHeight(dp(24));
		view.setClickable(true);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.onMarkerViewClick(marker);
			}
		});
		marker.mView = view;
		// 标记在信息窗下面
		int index = mInfoWindowView != null ? indexOfChild(mInfoWindowView) : getChildCount();
		addView(view, index, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		if (marker.mOptions.mAnimateType == MarkerOptions.MarkerAnimateType.drop) {
			view.setTranslationY(-dp(60));
			view.animate().translationY(0).setDuration(300);
		}
	}

	void addInfoWindowView(View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mInfoWindowView = view;
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void removeOverlayView(View view) {
		if (view == null) {
			return;
		}
		if (view == mInfoWindowView) {
			mInfoWindowView = null;
		}
		view.animate().cancel();
		removeView(view);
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
			if (marker.mView != null && marker.mOptions.mPosition != null) {
				int[] p = mMap.toScreen(marker.mOptions.mPosition, width, height);
				View v = marker.mView;
				int w = v.getMeasuredWidth();
				int h = v.getMeasuredHeight();
				v.layout(p[0] - w / 2, p[1] - h, p[0] - w / 2 + w, p[1]);
			}
		}

		// 信息窗：在位置上方居中，再按 yOffset 移动
		InfoWindow infoWindow = mMap.mInfoWindow;
		if (infoWindow != null && mInfoWindowView != null) {
			int[] p = mMap.toScreen(infoWindow.mPosition, width, height);
			int w = mInfoWindowView.getMeasuredWidth();
			int h = mInfoWindowView.getMeasuredHeight();
			int bottomY = p[1] + infoWindow.mYOffset;
			mInfoWindowView.layout(p[0] - w / 2, bottomY - h, p[0] - w / 2 + w, bottomY);
		}

		// 我的位置：圆点中心对准位置
		MyLocationData data = mMap.mMyLocationData;
		if (data != null && mLocationView.getVisibility() != View.GONE) {
			int[] p = mMap.toScreen(new LatLng(data.latitude, data.longitude), width, height);
			int w = mLocationView.getMeasuredWidth();
			int h = mLocationView.getMeasuredHeight();
			mLocationView.layout(p[0] - w / 2, p[1] - h / 2, p[0] - w / 2 + w, p[1] - h / 2 + h);
		}

		// 比例尺
		int metres = (int) Math.round(SCALE_PIXELS * mMap.metresPerPixel());
		String scale = metres >= 1000 ? (metres / 1000) + "公里" : metres + "米";
		if (!scale.equals(mScaleView.getText().toString())) {
			mScaleView.setText(scale);
		}
	}

	private TextView zoomButton(String text, final int amount) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextSize(18);
		button.setTextColor(Color.DKGRAY);
		button.setBackgroundColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(new LinearLayout.LayoutParams(dp(32), dp(32)));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.zoomBy(amount);
			}
		});
		return button;
	}

	private int dp(int value) {
		return (int) (value * mDensity + 0.5f);
	}
}
