/*
 * Shows keyword search results as markers on a map next to the device's position, and lets the
 * user filter them by distance, price and sort order through header tabs that open radio groups.
 * initView binds a list helper to a data source built from the "key" extra, sets up the map, and
 * starts a location client that reports every second. The data adapter flattens each result into
 * an "="-joined string in the shared list, and initOverlay parses those strings back into markers
 * whose title holds the whole string. Tapping a marker opens a popup that leads to
 * TeahouseActivity with the result id. Back press returns each group's checked label as
 * "selectList" with result code 1.
 */
package com.wellano.app.ddclient.activity.teahouse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.wellano.app.ddclient.base.MyApplication;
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

public class LocationActivity extends BaseActivity
{
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Registered with the location client in initView before start, so every fix reaches
	 * onReceiveLocation.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	BaiduMap mBaiduMap;
	// UI相关

	MapView mMapView;
	BitmapDescriptor mCurrentMarker;

	/**
	 * Points fitted by zoomToSpan; initOverlay empties it and refills it with one point per parsed
	 * marker.
	 */
	List<LatLng> mLatLngList = null;
	boolean isFirstLoc = true;
	private EditText edit_goods_selecter;
	private TextView searchView;
	/**
	 * One icon shared by every marker that initOverlay adds.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_address_icon);
	Button requestLocButton;
	/**
	 * Child i of the head row is the tab for RadioGroup i in the items container, and cleanView
	 * and the listeners depend on that matching index order.
	 */
	ViewGroup ll_search_list_head, ll_search_list_items;
	/**
	 * Backdrop shown while a radio group is open; tapping it closes the panel without changing any
	 * filter.
	 */
	private TextView tv_background;

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_location);
		View view = findViewById(R.id.tv_main);
		MVCNormalHelper.setLoadViewFractory(new MyLoadViewFactory(this));
		// The helper loads through mDataSource and hands each result to dataAdapter, which redraws
		// the markers.
		listViewHelper = new MVCNormalHelper<List<Map<String, Object>>>(view);
		mDataSource = new SearchKeyListDataSource(this, getIntent().getStringExtra("key"));
		listViewHelper.setDataSource(mDataSource);
		listViewHelper.setAdapter(dataAdapter);
		// Strings from the "list" extra go into the same list that initOverlay parses, so they
		// must use the id=name=price=address=lat=lng form.
		ArrayList<String> list = getIntent().getStringArrayListExtra("list");
		if (list != null)
		{
			this.list.addAll(list);
		}
		edit_goods_selecter = (EditText) findViewById(R.id.head_center);
		searchView = (TextView) findViewById(R.id.head_right_text);
		edit_goods_selecter.setText(this.getIntent()
				.getStringExtra("key"));
		ll_search_list_head = (ViewGroup) findViewById(R.id.ll_search_list_head);
		ll_search_list_items = (ViewGroup) findViewById(R.id.ll_search_list_items);
		tv_background = (TextView) findViewById(R.id.tv_background);
		tv_location = (TextView) findViewById(R.id.tv_location);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 隐藏百度的LOGO
		mMapView.removeViewAt(1);
		// 隐藏比例尺控件
		mMapView.showScaleControl(false);
		// 隐藏缩放控件
		mMapView.showZoomControls(false);
		// 获取地图控制器
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		// 禁止俯视手势
		mUiSettings.setOverlookingGesturesEnabled(false);
		// 隐藏百度地图指南针
		mUiSettings.setCompassEnabled(false);
		// 禁止旋转
		mUiSettings.setRotateGesturesEnabled(false);
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true); // 需要地址
		// Asks for a fix every 1000 ms; the listener stops the client once a fix has an address.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLatLngList = new ArrayList<LatLng>();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(final Marker marker)
			{
				// The title is the string set in initOverlay: field 0 is the id, 1 the name, 2 the
				// average price, 3 the address. For "7=Green=35=Main St=30.1=120.2" the popup
				// shows Green, the price 35 formatted by CommonUtil, and Main St.
				if(!"".equals(marker.getTitle())){
				final String[] str = marker.getTitle().split("=");
				// 获得marker的经纬度
				final LatLng ll = marker.getPosition();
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
				tv_distance.setText("均价￥" + CommonUtil.getDouble2ValueStr(str[2]));
				tv_address.setText(str[3]);
				// 为弹出的 InfoWindow 添加点击事件
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(
								LocationActivity.this,
								TeahouseActivity.class);
						intent.putExtra("id", str[0]);
						startActivity(intent);
					}
				});
				// 显示 InfoWindow

				mInfoWindow = new InfoWindow(view, ll, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);
				}
				// Returning true consumes the tap, even for markers with an empty title that show
				// no popup.
				return true;
			}
		});
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()
		{
			@Override
			public void onMapLoaded()
			{
			}
		});
	}
	
	@Override
	protected void initListener()
	{
		findViewById(R.id.head_left).setOnClickListener(this);
		tv_location.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mLocClient != null)
				{
					// The client stops after its first fix with an address, so tapping the
					// location label restarts it to refresh the map and address text.
					mLocClient.start();
				}
			}
		});
		edit_goods_selecter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes any SearchKeyListActivity held in the application's activity list, then
				// finishes this screen without setting a result, unlike onBackPressed.
				List<Activity> list = MyApplication.getApplication()
						.getLinkList();
				for (Activity activity : list)
				{
					if (activity instanceof SearchKeyListActivity)
					{
						activity.finish();
					}
				}
				ViewUtil.colseSoftInput(LocationActivity.this);
				finish();
			}
		});
		// 初始化选择监听
		for (int i = 0; i < ll_search_list_head.getChildCount(); i++)
		{
			ViewGroup view = (ViewGroup) ll_search_list_head
					.getChildAt(i);
			// Final copy of the loop index, so each tab's listener opens its own group.
			final int j = i;
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// With null text, cleanView highlights tab j with an up arrow and resets the
					// others. Only group j is then made visible.
					cleanView(j, null);
					ll_search_list_items.setVisibility(View.VISIBLE);
					tv_background.setVisibility(View.VISIBLE);
					for (int m = 0; m < ll_search_list_items
							.getChildCount(); m++)
					{
						RadioGroup rg = (RadioGroup) ll_search_list_items
								.getChildAt(m);
						if (j == m)
						{
							rg.setVisibility(View.VISIBLE);
						}
						else
						{
							rg.setVisibility(View.GONE);
						}
					}
				}
			});
		}
		for (int i = 0; i < ll_search_list_items.getChildCount(); i++)
		{
			final int n = i;
			RadioGroup rg = (RadioGroup) ll_search_list_items
					.getChildAt(i);
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					// A choice closes the panel, writes the chosen label onto tab n, and reloads
					// with the new filter.
					ll_search_list_items.setVisibility(View.GONE);
					tv_background.setVisibility(View.GONE);
					// The checked id is looked up across the whole activity, so radio button ids
					// must be unique in the layout.
					RadioButton radioButton = (RadioButton) findViewById(group
							.getCheckedRadioButtonId());
					cleanView(n, radioButton.getText().toString());
					load(n, radioButton.getText().toString());
				}
			});
		}
		tv_background.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cleanView(-1, null);
				ll_search_list_items.setVisibility(View.GONE);
				tv_background.setVisibility(View.GONE);
			}
		});
		// Restores earlier choices by position: entry i is matched by text against the buttons of
		// group i. The check listeners are already set, so each match also runs cleanView and
		// load, which refreshes the data.
		ArrayList<String> list = getIntent().getStringArrayListExtra(
				"selectList");
		if (list != null && list.size() > 0)
		{
			for (int i = 0; i < list.size(); i++)
			{
				String str = list.get(i);
				RadioGroup rg = (RadioGroup) ll_search_list_items
						.getChildAt(i);
				for (int m = 0; m < rg.getChildCount(); m++)
				{
					RadioButton rb = (RadioButton) rg.getChildAt(m);
					if (str.equals(rb.getText().toString()))
					{
						rb.setChecked(true);
					}
				}
			}
		}
	}
	
	@Override
	protected void initData()
	{
	}

	/**
	 * setCompoundDrawables draws only within the bounds it is given, so the bounds are set here to
	 * the drawable's minimum size.
	 */
	private Drawable getDrawableById(int id)
	{
		Drawable drawable = getResources().getDrawable(id);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}

	/**
	 * With null text, this marks tab index as open and resets the others; -1 resets them all. With
	 * text, it writes the text onto tab index and resets every tab's colour and arrow.
	 */
	private void cleanView(int index, String text)
	{
		for (int i = 0; i < ll_search_list_head.getChildCount(); i++)
		{
			ViewGroup vg = (ViewGroup) ll_search_list_head
					.getChildAt(i);
			TextView tv = (TextView) vg.getChildAt(0);
			if (text == null)
			{
				if (index == i)
				{
					tv.setTextColor(getResources().getColor(
							R.color.main_style));
					tv.setCompoundDrawables(null, null,
							getDrawableById(R.drawable.ic_arrow_up), null);
				}
				else
				{
					tv.setTextColor(getResources().getColor(
							R.color.text_main));
					tv.setCompoundDrawables(null, null,
							getDrawableById(R.drawable.ic_arrow_down), null);
				}
			}
			else
			{
				if (index == i)
				{
					tv.setText(text);
				}
				tv.setTextColor(getResources().getColor(R.color.text_main));
				tv.setCompoundDrawables(null, null, getDrawableById(R.drawable.ic_arrow_down), null);
			}
		}
	}

	private MVCHelper<List<Map<String, Object>>> listViewHelper;
	SearchKeyListDataSource mDataSource;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	private TextView tv_location;
	private InfoWindow mInfoWindow;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.head_left:
			onBackPressed();
			break;
		case R.id.head_right:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each group needs a checked button here, because its checked id is resolved to a view whose
	 * text is read.
	 */
	@Override
	public void onBackPressed()
	{
		ArrayList<String> selectList = new ArrayList<String>();
		for (int m = 0; m < ll_search_list_items.getChildCount(); m++)
		{
			RadioGroup rg = (RadioGroup) ll_search_list_items
					.getChildAt(m);
			RadioButton radioButton = (RadioButton) findViewById(rg
					.getCheckedRadioButtonId());
			selectList.add(radioButton.getText().toString());
		}
		Intent intent = new Intent();
		intent.putExtra("selectList", selectList);
		// The list keeps group order, the same order initListener reads from the "selectList"
		// extra, so the caller can pass it back to restore the filters.
		setResult(1, intent);
		finish();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The direction is fixed at 100; only accuracy and position come from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Fixes without an address are shown only as the location dot, and the client keeps
			// running. The first fix with an address redraws the overlay, shows the address and
			// stops the client.
			if (location.getAddrStr() != null)
			{
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				mLatLngList.add(ll);
				initOverlay(ll);
				tv_location.setText(location.getAddrStr());
				mLocClient.stop();
			}
		}

		public void onReceivePoi(BDLocation poiLocation)
		{
		}
	}

	/**
	 * Result strings shared between the intent extra, dataAdapter and initOverlay; each entry
	 * becomes one marker.
	 */
	ArrayList<String> list = new ArrayList<String>();

	private IDataAdapter<List<Map<String, Object>>> dataAdapter = new IDataAdapter<List<Map<String, Object>>>()
	{
		private List<Map<String, Object>> data;

		@Override
		public void notifyDataChanged(
				List<Map<String, Object>> data, boolean isRefresh)
		{
			// Each load replaces the whole list, whatever the value of isRefresh. initOverlay is
			// passed null, so an empty result leaves a cleared map with no re-centring.
			this.data = data;
			List<String> list = new ArrayList<String>();
			if (data != null)
			{
				for (Map<String, Object> map : data)
				{
					String id = CommonUtil.getMapStringValue(map, "id");
					String companyName = CommonUtil.getMapStringValue(map,
							"companyName");
					String averagePrice = CommonUtil.getMapStringValue(map,
							"averagePrice");
					String address = CommonUtil.getMapStringValue(map,
							"address");
					String lat = CommonUtil.getMapStringValue(map, "lat");
					String lng = CommonUtil.getMapStringValue(map, "lng");
					list.add(id + "=" + companyName + "=" + averagePrice + "="
							+ address + "=" + lat + "=" + lng);
				}
			}
			LocationActivity.this.list.clear();
			LocationActivity.this.list.addAll(list);
			initOverlay(null);
		}

		@Override
		public boolean isEmpty()
		{
			// Only a null result counts as empty, so an empty list still counts as loaded data.
			return data == null;
		}

		@Override
		public List<Map<String, Object>> getData()
		{
			return data;
		}
	};

	public void initOverlay(LatLng ll)
	{
		// Clearing the map removes old markers and any open popup before the markers are rebuilt
		// from list.
		mBaiduMap.clear();
		mLatLngList.clear();
		if (list != null && list.size() > 0)
		{
			for (String string : list)
			{
				// An entry with fewer than six fields or a non-numeric latitude or longitude
				// throws here and is skipped, so it gets no marker.
				try
				{
					String[] str = string.split("=");
					// str 下标 4、5 为纬度和经度
					LatLng llA = new LatLng(Double.parseDouble(str[4]),
							Double.parseDouble(str[5]));
					// 构建MarkerOption，用于在地图上添加Marker
					MarkerOptions ooA = new MarkerOptions().position(llA)
							.icon(bdA).zIndex(9).draggable(true);
					// 掉下动画
					ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
					Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
					// The full string rides on the marker so the click handler can read the id,
					// name, price and address.
					mMarker.setTitle(string);
					mLatLngList.add(llA);
				}
				catch (Exception e)
				{
				}
			}
			// If no entry parsed, mLatLngList is empty and zoomToSpan leaves the view unchanged.
			zoomToSpan();
		}
		else
		{
			// 没有标记时移动到当前位置
			if (ll != null)
			{
				// With no results, the map animates to the given position at zoom 18.
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(18.0f);
				mBaiduMap
						.animateMapStatus(MapStatusUpdateFactory
								.newMapStatus(builder.build()));
			}
		}
	}

	public void clearOverlay(View view)
	{
		mBaiduMap.clear();
	}

	/**
	 * 设置中心点和缩放比例
	 */
	public void zoomToSpan()
	{
		// Builds the smallest bounds holding every marker point and moves the map to it without
		// animation.
		if (mLatLngList.size() > 0)
		{
			// 创建LatLngBounds.Builder对象
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// 存放所有点的经纬度
			// 依次取出点
			for (LatLng latLng : mLatLngList)
			{
				builder.include(latLng);
			}
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLngBounds(builder.build()));
		}
	}

	@Override
	protected void onPause()
	{
		// The map SDK needs the MapView's lifecycle calls forwarded from the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view makes the listener's null check drop fixes that arrive after destroy.
		mMapView = null;
		super.onDestroy();
	}
	
	/**
	 * Turns a chosen label into data source parameters, then reloads. Distance: "距离不限" sends "0",
	 * and any other label has "km" removed, so "3km" sends "3". Price: the first character is
	 * dropped and the rest split on "~", so "$50~100" sets begin 50 and end 100. Sort: the three
	 * labels map to sequence 1, 2 and 3.
	 */
	private void load(int index, String str)
	{
		if (index == 0)
		{
			if ("距离不限".equals(str))
			{
				mDataSource.setDistance("0");
			}
			else
			{
				str = str.replace("km", "");
				mDataSource.setDistance(str);
			}
		}
		else if (index == 1)
		{
			if ("价格不限".equals(str))
			{
				mDataSource.setPriceBegin(null);
			}
			else
			{
				String[] price = str.substring(1).split("~");
				mDataSource.setPriceBegin(price[0]);
				mDataSource.setPriceEnd(price[1]);
			}
		}
		else if (index == 2)
		{
			if ("智能排序".equals(str))
			{
				mDataSource.setSequence("1");
			}
			else if ("距离优先".equals(str))
			{
				mDataSource.setSequence("2");
			}
			else if ("好评优先".equals(str))
			{
				mDataSource.setSequence("3");
			}
		}
		// The reload delivers its results through dataAdapter.notifyDataChanged, which redraws the
		// markers.
		listViewHelper.refresh();
	}
}
