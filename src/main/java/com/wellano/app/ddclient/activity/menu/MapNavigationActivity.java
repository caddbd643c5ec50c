/*
 * Shows places from a search data source as markers on a Baidu map, lets the user filter them
 * through dropdown radio groups, and hands a route from the current location to the Baidu Map app.
 * Rows reach dataAdapter, which flattens each one into an '=' joined string in list; initOverlay
 * parses those strings back into markers and zoomToSpan fits the camera to them. The location
 * listener records the start point once a fix with an address arrives and then stops the client,
 * while initOverlay sets the end point to the last marker it parsed. On back, the checked label of
 * each radio group is returned as selectList, which initListener reads on the next start to
 * restore the filters. initListener reads views that initView looks up, so initView has to run
 * first.
 */
package com.wellano.app.ddclient.activity.menu;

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
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.teahouse.TeahouseActivity;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.custom.MyLoadViewFactory;
import com.wellano.app.ddclient.models.SearchKeyListDataSource;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCNormalHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapNavigationActivity extends BaseActivity {

	/**
	 * The header row holds one clickable ViewGroup per filter whose first child is its TextView,
	 * and the items container holds one RadioGroup per filter at the same index, so header i and
	 * group i always belong together.
	 */
	ViewGroup ll_search_list_head, ll_search_list_items;
	/**
	 * Dimming layer shown while a filter's options are open; tapping it closes them.
	 */
	private TextView tv_background;
	/**
	 * Shows the address of the last usable fix; tapping it restarts location updates after the
	 * listener stopped them.
	 */
	private TextView tv_location;

	// 地图相关
	MapView mMapView;
	BaiduMap mBaiduMap;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Popup for the most recently tapped marker; each tap builds a new one.
	 */
	private InfoWindow mInfoWindow;
	// UI相关
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	Button requestLocButton;

	/**
	 * startLatLng comes from a fix that carried an address, endLatLng from the last marker
	 * initOverlay placed; navigation refuses to start while endLatLng is null.
	 */
	LatLng startLatLng, endLatLng;
	String startTitle, endTitle;

	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;

	/**
	 * Positions of the markers placed by initOverlay, which clears and refills it; zoomToSpan
	 * frames these points.
	 */
	List<LatLng> mLatLngList = null;// 所有坐标
	boolean isFirstLoc = true; // 是否首次定位

	// UI相关
	private MVCHelper<List<Map<String, Object>>> listViewHelper;
	SearchKeyListDataSource mDataSource;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_map_navigation);

		// The same extra later becomes endTitle, the destination name passed to navigation.
		String name = getIntent().getStringExtra("name");
		ViewUtil.setHead(this, name);
		ViewUtil.setBackBtn(this);

		// *********************** 列表 ********************************************
		View view = findViewById(R.id.tv_main);

		// The factory is set on MVCNormalHelper itself rather than on this helper instance.
		MVCNormalHelper.setLoadViewFractory(new MyLoadViewFactory(this));

		listViewHelper = new MVCNormalHelper<List<Map<String, Object>>>(view);
		// Starts with an empty search key; load() later adjusts its distance, price and sequence
		// filters before refreshing.
		mDataSource = new SearchKeyListDataSource(this, "");
		listViewHelper.setDataSource(mDataSource);

		// Loaded rows go to dataAdapter, which turns them into map markers instead of list rows.
		listViewHelper.setAdapter(dataAdapter);

		// ***********************结束前初始地图设置********************************************

		ArrayList<String> list = getIntent().getStringArrayListExtra("list");
		// Entries from the starting intent seed list in the same '=' joined layout, and are drawn
		// the first time initOverlay runs unless new data replaces them first.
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

		// 移除地图的第二个子控件
		mMapView.removeViewAt(1);

		// 不显示比例尺和缩放控件
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);

		// UiSettings
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		// 不显示俯视图
		mUiSettings.setOverlookingGesturesEnabled(false);
		// 不显示指南针
		mUiSettings.setCompassEnabled(false);
		// With rotation, overlooking and compass all off, the map stays flat and north-up.
		mUiSettings.setRotateGesturesEnabled(false);

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(this);
		// The listener is registered before start() so the first fix is not missed.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true); // 需要地址，作为导航起点
		// Asks for a fix every 1000 ms; the listener stops the client after the first fix with an
		// address, so repeats continue only while no address is known.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 所有经纬度点
		mLatLngList = new ArrayList<LatLng>();

		// Each marker title holds the row string set in initOverlay, whose fields 0 to 3 are id,
		// company name, average price and address.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (!"".equals(marker.getTitle())) {
					// A marker only exists if fields 4 and 5 parsed as numbers, so this split
					// always yields at least six parts and indexes 1 to 3 are present.
					final String[] str = marker.getTitle().split("=");
					LatLng ll = marker.getPosition();
					View view = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.item_popup, null);
					TextView tv_name = (TextView) view
							.findViewById(R.id.tv_name);
					TextView tv_distance = (TextView) view
							.findViewById(R.id.tv_distance);
					TextView tv_address = (TextView) view
							.findViewById(R.id.tv_address);
					tv_name.setText(str[1]);
					tv_distance.setText("均价￥"
							+ CommonUtil.getDouble2ValueStr(str[2]));
					tv_distance.setVisibility(View.GONE);
					tv_address.setText(str[3]);

					// Tapping the popup opens TeahouseActivity with the row id from field 0.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MapNavigationActivity.this,
									TeahouseActivity.class);
							intent.putExtra("id", str[0]);
							startActivity(intent);
						}
					});

					mInfoWindow = new InfoWindow(view, ll, -47);
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				// Returning true consumes the click so the map does not handle it further.
				return true;
			}
		});

		// 当地图加载完毕
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {

			}
		});
	}

	@Override
	protected void initListener() {
		// Routed to onClick, which calls onBackPressed so the selections are returned.
		findViewById(R.id.head_left).setOnClickListener(this);

		tv_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLocClient != null) {
					mLocClient.start(); // 开启定位
				}
			}
		});

		// Tapping header j highlights it through cleanView with null text, shows the dimmer and
		// RadioGroup j, and hides every other group.
		for (int i = 0; i < ll_search_list_head.getChildCount(); i++) {
			final int j = i;
			ViewGroup view = (ViewGroup) ll_search_list_head.getChildAt(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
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
		// Picking an option closes the panel, writes its label into header n and reloads with that
		// filter; RadioGroup also fires this for programmatic checks such as the restore below.
		for (int i = 0; i < ll_search_list_items.getChildCount(); i++) {
			final int n = i;
			RadioGroup rg = (RadioGroup) ll_search_list_items.getChildAt(i);
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					ll_search_list_items.setVisibility(View.GONE);
					tv_background.setVisibility(View.GONE);
					RadioButton radioButton = (RadioButton) findViewById(group
							.getCheckedRadioButtonId());
					cleanView(n, radioButton.getText().toString());
					load(n, radioButton.getText().toString());
				}
			});
		}
		// Index -1 matches no header, so every header returns to its normal color and down arrow.
		tv_background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanView(-1, null);
				ll_search_list_items.setVisibility(View.GONE);
				tv_background.setVisibility(View.GONE);
			}
		});

		// ****************************************************************************************

		ArrayList<String> list = getIntent().getStringArrayListExtra(
				"selectList");
		// Restores earlier filters: entry i is compared with each label of RadioGroup i, and every
		// match fires the listener above, updating the header and calling load(). It must run
		// after the listeners are attached, and selectList may not have more entries than there
		// are RadioGroups.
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

		// ****************************************************************************************
	}

	@Override
	protected void initData() {

	}

	/**
	 * setCompoundDrawables draws nothing without bounds, so bounds are set to the drawable's
	 * minimum size.
	 */
	private Drawable getDrawableById(int id) {
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}

	/**
	 * With text null, header index is being opened and gets the accent color and up arrow while
	 * the rest are reset; index -1 resets all of them. With text set, header index shows that text
	 * and every header returns to the normal color and down arrow.
	 */
	private void cleanView(int index, String text) {
		for (int i = 0; i < ll_search_list_head.getChildCount(); i++) {
			TextView tv = (TextView) ((ViewGroup) ll_search_list_head
					.getChildAt(i)).getChildAt(0);
			if (text == null) {
				if (index == i) {
					tv.setTextColor(getResources().getColor(R.color.main_style));
					tv.setCompoundDrawables(null, null,
							getDrawableById(R.drawable.ic_arrow_up), null);
				} else {
					tv.setTextColor(getResources().getColor(R.color.text_main));
					tv.setCompoundDrawables(null, null,
							getDrawableById(R.drawable.ic_arrow_down), null);
				}
			} else {
				if (index == i) {
					tv.setText(text);
				}
				tv.setTextColor(getResources().getColor(R.color.text_main));
				tv.setCompoundDrawables(null, null,
						getDrawableById(R.drawable.ic_arrow_down), null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			onBackPressed();
			break;

		case R.id.head_right_text:
			// 没有解析出茶馆的坐标时没有终点
			if (endLatLng == null) {
				AlertUtil.showErrorMessage(this, "没有茶馆的位置，无法导航");
				break;
			}
			NaviParaOption para = new NaviParaOption().startPoint(startLatLng)
					.endPoint(endLatLng).startName(startTitle)
					.endName(endTitle);
			// Without a supporting Baidu Map app no navigation opens and the user is told so.
			try {
				BaiduMapNavigation.openBaiduMapNavi(para, this);
			} catch (BaiduMapAppNotSupportNaviException e) {
				e.printStackTrace();
				AlertUtil.showErrorMessage(this, "请先安装最新版百度地图");
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Collects the checked label of each RadioGroup in group order, the same shape
		// initListener reads back from selectList.
		ArrayList<String> selectList = new ArrayList<String>();
		for (int m = 0; m < ll_search_list_items.getChildCount(); m++) {
			RadioGroup group = (RadioGroup) ll_search_list_items.getChildAt(m);
			RadioButton radioButton = (RadioButton) findViewById(group
					.getCheckedRadioButtonId());
			selectList.add(radioButton.getText().toString());
		}
		Intent intent = new Intent();
		intent.putExtra("selectList", selectList);
		// The caller receives the labels with result code 1.
		setResult(1, intent);

		finish();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// 我的定位
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);

			// Only a fix with an address is used: it becomes the navigation start, markers are
			// redrawn, the navigate button is shown and updates stop until tv_location restarts
			// them.
			if (location.getAddrStr() != null) {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());

				startTitle = location.getAddrStr();
				startLatLng = ll;
				mLatLngList.add(ll);

				initOverlay();

				ViewUtil.setRightTextBtn(MapNavigationActivity.this, "导航",
						MapNavigationActivity.this);

				if (location.getAddrStr() != null) {
					tv_location.setText(location.getAddrStr());
				}

				mLocClient.stop();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// *************************************************************************************************
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_address_icon);
	/**
	 * Each entry is one row as id=companyName=averagePrice=address=lat=lng; dataAdapter writes it,
	 * and initOverlay and the marker click read it.
	 */
	ArrayList<String> list = new ArrayList<String>();

	private IDataAdapter<List<Map<String, Object>>> dataAdapter = new IDataAdapter<List<Map<String, Object>>>() {
		private List<Map<String, Object>> data;

		// 将数据转换为地图上的标记点
		@Override
		public void notifyDataChanged(List<Map<String, Object>> data,
				boolean isRefresh) {
			this.data = data;

			// For example, a row with id 7, companyName A, averagePrice 30, address B, lat 30.5
			// and lng 114.3 becomes "7=A=30=B=30.5=114.3".
			ArrayList<String> list = new ArrayList<String>();
			if (data != null) {
				for (Map<String, Object> map : data) {
					String id = CommonUtil.getMapStringValue(map, "id");
					String companyName = CommonUtil.getMapStringValue(map,
							"companyName");
					String averagePrice = CommonUtil.getMapStringValue(map,
							"averagePrice");
					String address = CommonUtil
							.getMapStringValue(map, "address");
					String lat = CommonUtil.getMapStringValue(map, "lat");
					String lng = CommonUtil.getMapStringValue(map, "lng");

					list.add(id + "=" + companyName + "=" + averagePrice + "="
							+ address + "=" + lat + "=" + lng);
				}
			}
			// The list is replaced whatever isRefresh says, so only the rows of the latest
			// delivery are drawn.
			MapNavigationActivity.this.list.clear();
			MapNavigationActivity.this.list.addAll(list);

			initOverlay();
		}

		@Override
		public boolean isEmpty() {
			// Only a null data set counts as empty; an empty list does not.
			return data == null;
		}

		@Override
		public List<Map<String, Object>> getData() {
			return data;
		}
	};

	/**
	 * 添加所有Marker点
	 */
	public void initOverlay() {
		// Clears every overlay, including an open info window, before markers are rebuilt from
		// list.
		mBaiduMap.clear();

		mLatLngList.clear();

		if (list != null && list.size() > 0) {
			for (String string : list) {
				// A row whose lat or lng is missing or not a number throws here and is skipped
				// without a marker.
				try {
					final String[] str = string.split("=");
					LatLng llA = new LatLng(Double.parseDouble(str[4]),
							Double.parseDouble(str[5]));

					// 图标
					MarkerOptions ooA = new MarkerOptions().position(llA)
							.icon(bdA).zIndex(9).draggable(true);
					// 掉下动画
					ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
					// 添加到地图中
					Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
					// The whole row is kept as the title so the click handler can rebuild the
					// popup from it.
					mMarker.setTitle(string);

					// 保存到列表中
					mLatLngList.add(llA);

					// Each parsed row overwrites the destination, so navigation targets the last
					// marker while its name is always the intent's name extra.
					endTitle = getIntent().getStringExtra("name");
					endLatLng = llA;
				} catch (Exception e) {
				}
			}
			// 缩放地图
			zoomToSpan();
		}
	}

	/**
	 * 清除所有Overlay
	 * 
	 * @param view
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	/**
	 * 缩放地图，使所有Overlay都在合适的视野内
	 */
	public void zoomToSpan() {
		// When no marker parsed, the camera is left unchanged.
		if (mLatLngList.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng latLng : mLatLngList) {
				builder.include(latLng);
			}
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLngBounds(builder.build()));
		}
	}

	@Override
	protected void onPause() {
		// The map view is told about pause and resume so it follows the activity lifecycle.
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

	// *************************************************************************************************

	private void load(int index, String text) {
		// Index 0 is distance: the no-limit label sends "0", and a label such as "5km" sends "5".
		if (index == 0) {
			if ("距离不限".equals(text)) {
				mDataSource.setDistance("0");
			} else {
				mDataSource.setDistance(text.replace("km", ""));
			}

		} else if (index == 1) {
			if ("价格不限".equals(text)) {
				mDataSource.setPriceBegin(null);
			} else {
				// The first character is dropped and the rest split on '~', so a label like
				// X50~100 gives begin 50 and end 100; the no-limit label sets only the begin to
				// null.
				String[] price = text.substring(1).split("~");
				mDataSource.setPriceBegin(price[0]);
				mDataSource.setPriceEnd(price[1]);
			}

		} else if (index == 2) {
			// Sequence codes 1, 2 and 3 follow the three sort labels; any other label leaves the
			// sequence as it was.
			if ("智能排序".equals(text)) {
				mDataSource.setSequence("1");
			} else if ("距离优先".equals(text)) {
				mDataSource.setSequence("2");
			} else if ("好评优先".equals(text)) {
				mDataSource.setSequence("3");
			}
		}

		// The refreshed rows arrive in dataAdapter, which redraws the markers.
		listViewHelper.refresh();
	}
}
