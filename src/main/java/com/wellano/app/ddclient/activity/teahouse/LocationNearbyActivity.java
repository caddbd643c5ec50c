/*
 * Shows nearby teahouses as map markers under a three-column filter bar and opens a teahouse's
 * detail screen when its popup is tapped. Each place travels as one string
 * "id=name=averagePrice=address=lat=lng". These strings come from the "list" intent extra or from
 * dataAdapter, which rebuilds them from loaded maps. initOverlay turns them into markers whose
 * titles keep the whole string for the click handler to split again. Choosing a filter option
 * calls load, which changes the data source and refreshes it. Back returns each group's checked
 * option as "selectList", the same extra initListener reads to restore checked options.
 */
package com.wellano.app.ddclient.activity.teahouse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.custom.MyLoadViewFactory;
import com.wellano.app.ddclient.models.SearchKeyListDataSource;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCNormalHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationNearbyActivity extends BaseActivity {
	MapView mMapView;
	BaiduMap mBaiduMap;
	Button requestLocButton;
	boolean isFirstLoc = true;// 是否首次定位
	private InfoWindow mInfoWindow;
	private TextView tv_background, tv_location;
	LocationClient mLocClient;
	/**
	 * Registered with the location client in initView; its callbacks draw the markers once a fix
	 * carries an address.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	BitmapDescriptor mCurrentMarker;

	RadioGroup.OnCheckedChangeListener radioButtonListener;
	/**
	 * Each child is a ViewGroup whose first child is the header TextView; child i pairs with
	 * RadioGroup i of ll_search_list_items, so both containers must list filters in the same
	 * order.
	 */
	ViewGroup ll_search_list_head;
	ViewGroup ll_search_list_items;

	/**
	 * load changes its distance, price and sort fields before each refresh.
	 */
	SearchKeyListDataSource mDataSource;
	private MVCHelper<List<Map<String, Object>>> listViewHelper;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_location_nearby);
		ViewUtil.setHead(this, "我附近的");
		ViewUtil.setBackBtn(this);

		View view = findViewById(R.id.tv_main);
		MVCNormalHelper.setLoadViewFractory(new MyLoadViewFactory(this)); // 设置视图切换工厂
		listViewHelper = new MVCNormalHelper<List<Map<String, Object>>>(view);
		mDataSource = new SearchKeyListDataSource(LocationNearbyActivity.this,
				"");
		listViewHelper.setDataSource(mDataSource);
		listViewHelper.setAdapter(dataAdapter);

		// Caller-supplied place strings; they become markers only when the first fix with an
		// address reaches initOverlay.
		ArrayList<String> list = getIntent().getStringArrayListExtra("list");
		if (list != null) {
			this.list.addAll(list);
		}

		ll_search_list_head = (ViewGroup) findViewById(R.id.ll_search_list_head);
		ll_search_list_items = (ViewGroup) findViewById(R.id.ll_search_list_items);

		tv_background = (TextView) findViewById(R.id.tv_background);
		tv_location = (TextView) findViewById(R.id.tv_location);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.removeViewAt(1);
		mMapView.showScaleControl(false); // 去掉比例尺
		mMapView.showZoomControls(false); // 去掉缩放按钮
		// 禁止俯视、指南针、旋转等手势
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true); // 需要地址
		// Asks for a fix about every 1000 ms; onReceiveLocation stops the client after the first
		// fix that has an address.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 初始化当前MapView全部marker点的LatLng对象
		mLatLngList = new ArrayList<LatLng>();
		// 当点击marker点时，动态显示其相应信息
		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					public boolean onMarkerClick(Marker marker) {
						// Every marker added by initOverlay has its full record as title, split
						// here; for "7=Tea=45=Road=31.2=121.4", str[0] "7" is the id passed to
						// TeahouseActivity, str[1] the name, str[2] the price and str[3] the
						// address.
						if (!"".equals(marker.getTitle())) {
							final String[] str = marker.getTitle().split("=");
							LatLng ll = marker.getPosition();
							View view = LayoutInflater.from(
									getApplicationContext()).inflate(
									R.layout.item_popup, null);
							TextView tv_name = (TextView) view
									.findViewById(R.id.tv_name);
							TextView tv_distance = (TextView) view
									.findViewById(R.id.tv_distance);
							TextView tv_address = (TextView) view
									.findViewById(R.id.tv_address);
							tv_name.setText(str[1]);
							tv_distance.setText("均价￥"
									+ CommonUtil.getDouble2ValueStr(str[2]));
							tv_address.setText(str[3]);
							view.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// 去茶楼详情
									Intent intent = new Intent(
											LocationNearbyActivity.this,
											TeahouseActivity.class);
									intent.putExtra("id", str[0]);
									startActivity(intent);
								}
							});
							// The last argument is the window's vertical offset from the marker
							// position.
							mInfoWindow = new InfoWindow(view, ll, -47);
							mBaiduMap.showInfoWindow(mInfoWindow);
						}
						// Returning true consumes the click.
						return true;
					}
				});
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			public void onMapLoaded() {
			}
		});

	}

	@Override
	protected void initListener() {
		// Routes to onClick, which goes through onBackPressed so the selection result is set
		// before finishing.
		findViewById(R.id.head_left).setOnClickListener(this);

		// Restarting the client gives a new fix; the listener stops it again once an address
		// arrives.
		tv_location.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mLocClient != null) {
					mLocClient.start();
				}
			}
		});

		// Tapping header i highlights it with an up arrow and shows only RadioGroup i, with the
		// dimmed background behind it.
		for (int i = 0; i < ll_search_list_head.getChildCount(); i++) {
			final ViewGroup view = (ViewGroup) ll_search_list_head
					.getChildAt(i);
			final int j = i;
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cleanView(j, null);

					ll_search_list_items.setVisibility(View.VISIBLE);
					tv_background.setVisibility(View.VISIBLE);

					for (int m = 0; m < ll_search_list_items.getChildCount(); m++) {
						RadioGroup rg = (RadioGroup) ll_search_list_items
								.getChildAt(m);
						if (j == m) {
							rg.setVisibility(View.VISIBLE);
						} else {
							rg.setVisibility(View.GONE);
						}
					}
				}
			});
		}

		// Choosing an option in group n closes the dropdown, writes the option text into header n
		// and reloads with that filter.
		for (int i = 0; i < ll_search_list_items.getChildCount(); i++) {

			final int n = i;
			RadioGroup rg = (RadioGroup) ll_search_list_items.getChildAt(i);
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					ll_search_list_items.setVisibility(View.GONE);
					tv_background.setVisibility(View.GONE);

					// Looks up the checked button through the activity, so radio button ids must
					// be unique across the whole layout.
					RadioButton radioButton = (RadioButton) findViewById(group
							.getCheckedRadioButtonId());
					cleanView(n, radioButton.getText().toString());

					load(n, radioButton.getText().toString());
				}
			});
		}

		tv_background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index -1 matches no header, so every header goes back to normal colour and down
				// arrow.
				cleanView(-1, null);
				ll_search_list_items.setVisibility(View.GONE);
				tv_background.setVisibility(View.GONE);
			}
		});

		// 设置选择
		ArrayList<String> list = getIntent()
				.getStringArrayListExtra("selectList");
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String str = list.get(i);
				RadioGroup rg = (RadioGroup) ll_search_list_items.getChildAt(i);
				for (int m = 0; m < rg.getChildCount(); m++) {
					RadioButton rb = (RadioButton) rg.getChildAt(m);
					if (str.equals(rb.getText().toString())) {
						rb.setChecked(true);
					}
				}
			}
		}

	}
	
	private Drawable getDrawableById(int id) {
		Drawable drawable = getResources().getDrawable(id);
		// setCompoundDrawables uses the drawable's own bounds and shows nothing without them, so
		// they are set to the minimum size here.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}

	/**
	 * With str null, header j becomes active (main colour, up arrow) and the rest inactive. With
	 * str given, header j takes str as its text and every header is reset to inactive.
	 */
	private void cleanView(int j, String str) {
		for (int i = 0; i < ll_search_list_head.getChildCount(); i++) {
			TextView tv = (TextView) ((ViewGroup) ll_search_list_head
					.getChildAt(i)).getChildAt(0);
			if (str == null) {
				if (j == i) {
					tv.setTextColor(getResources().getColor(R.color.main_style));
					tv.setCompoundDrawables(null, null,
							getDrawableById(R.drawable.ic_arrow_up), null);
				} else {
					tv.setTextColor(getResources().getColor(R.color.text_main));
					tv.setCompoundDrawables(null, null,
							getDrawableById(R.drawable.ic_arrow_down), null);
				}
			} else {
				if (j == i) {
					tv.setText(str);
				}
				tv.setTextColor(getResources().getColor(R.color.text_main));
				tv.setCompoundDrawables(null, null,
						getDrawableById(R.drawable.ic_arrow_down), null);
			}
		}
	}

	@Override
	protected void initData() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			onBackPressed();
			break;
		// Finishes without setting a result, unlike head_left.
		case R.id.head_right:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// One entry per group, in group order, matching the order initListener uses to restore the
		// checks.
		ArrayList<String> selectList = new ArrayList<String>();

		for (int i = 0; i < ll_search_list_items.getChildCount(); i++) {
			RadioGroup rg = (RadioGroup) ll_search_list_items.getChildAt(i);
			RadioButton radioButton = (RadioButton) findViewById(rg
					.getCheckedRadioButtonId());

			selectList.add(radioButton.getText().toString());
		}

		Intent intent = new Intent();
		intent.putExtra("selectList", selectList);
		// Result code 1 carries the selection back to the caller.
		setResult(1, intent);
		finish();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Fixes without an address only move the location dot. The first one with an address
			// draws the markers, shows the address and stops further updates.
			if (location.getAddrStr() != null) {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				mLatLngList.add(ll);
				initOverlay(ll);
				tv_location.setText(location.getAddrStr());
				mLocClient.stop();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Place strings read by initOverlay; filled from the intent, then replaced by dataAdapter on
	 * each load.
	 */
	ArrayList<String> list = new ArrayList<String>();
	List<LatLng> mLatLngList = null;
	// marker图标
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_address_icon);

	/**
	 * Clears all overlays and stored positions first. With records, it adds one marker per record
	 * and fits the map to them. With none, it centres on ll at zoom 18, or leaves the map as is
	 * when ll is null, as dataAdapter passes.
	 */
	public void initOverlay(LatLng ll) {
		mBaiduMap.clear();
		mLatLngList.clear();
		if (list != null && list.size() > 0) {
			// add marker,每个地点的通过=分割依次为id=名字=均价=地址=纬度=经度
			for (String string : list) {
				// A record with fewer than six fields or a non-numeric coordinate throws here and
				// gets no marker; the others are still drawn.
				try {
					String[] str = string.split("=");
					LatLng llA = new LatLng(Double.parseDouble(str[4]),
							Double.parseDouble(str[5]));
					MarkerOptions ooA = new MarkerOptions().position(llA)
							.icon(bdA).zIndex(9).draggable(true);
					ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
					// 在mMapView中加入marker
					Marker mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
					// 以整条地点信息作为marker的标题，点击时解析显示
					mMarker.setTitle(string);
					mLatLngList.add(llA);
				} catch (Exception e) {
				}
			}

			zoomToSpan();
		} else {
			if (ll != null) {
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(18.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}
		}
	}

	// 清除所有Overlay
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	public void zoomToSpan() {
		// With no positions the map status is left unchanged; otherwise the bounds cover every
		// marker added by initOverlay.
		if (mLatLngList.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng latLng : mLatLngList) {
				builder.include(latLng);
			}
			mBaiduMap
					.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder
							.build()));
		}
	}

	@Override
	protected void onPause() {
		// Forwards the pause to the map view so it stops drawing with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * j is the filter group index: 0 distance, 1 price, 2 sort order.
	 */
	private void load(int j, String str) {
		if (j == 0) {
			if ("距离不限".equals(str)) {
				mDataSource.setDistance("0");
			} else {
				// "3km" becomes "3"; the unlimited option sends "0".
				mDataSource.setDistance(str.replace("km", ""));
			}
		} else if (j == 1) {
			if ("价格不限".equals(str)) {
				// Only the start is cleared here; the end keeps whatever value was set before.
				mDataSource.setPriceBegin(null);
			} else {
				// Drops the first character and splits on "~": "¥50~100" gives begin "50" and end
				// "100".
				String[] price = str.substring(1).split("~");
				mDataSource.setPriceBegin(price[0]);
				mDataSource.setPriceEnd(price[1]);
			}
		} else if (j == 2) {
			// Text matching none of the three options leaves the sequence unchanged, but the list
			// still refreshes.
			if ("智能排序".equals(str)) {
				mDataSource.setSequence("1");
			} else if ("距离优先".equals(str)) {
				mDataSource.setSequence("2");
			} else if ("好评优先".equals(str)) {
				mDataSource.setSequence("3");
			}
		}
		// The refreshed result reaches dataAdapter, which redraws the markers.
		listViewHelper.refresh();
	}

	// 数据源的显示
	private IDataAdapter<List<Map<String, Object>>> dataAdapter = new IDataAdapter<List<Map<String, Object>>>() {
		private List<Map<String, Object>> data;

		@Override
		public void notifyDataChanged(List<Map<String, Object>> newData,
				boolean isRefresh) {
			// isRefresh is ignored: each result replaces the markers instead of adding to them.
			this.data = newData;

			ArrayList<String> list = new ArrayList<String>();
			if (data != null) {
				for (Map<String, Object> map : data) {
					String id = CommonUtil.getMapStringValue(map, "id");
					String companyName = CommonUtil.getMapStringValue(map,
							"companyName");
					String averagePrice = CommonUtil.getMapStringValue(map,
							"averagePrice");
					String address = CommonUtil.getMapStringValue(map,
							"address");
					String lat = CommonUtil.getMapStringValue(map, "lat");
					String lng = CommonUtil.getMapStringValue(map, "lng");

					// Builds each record in the field order that initOverlay and the marker click
					// handler both split on.
					list.add(id + "=" + companyName + "=" + averagePrice + "="
							+ address + "=" + lat + "=" + lng);
				}
			}
			LocationNearbyActivity.this.list.clear();
			LocationNearbyActivity.this.list.addAll(list);
			// Passing null skips centring on the user's location; the map is fitted to the new
			// markers, or stays put when there are none.
			initOverlay(null);
		}

		@Override
		public boolean isEmpty() {
			// Only null counts as empty; an empty list does not.
			return data == null;
		}

		@Override
		public List<Map<String, Object>> getData() {
			return data;
		}
	};
}
