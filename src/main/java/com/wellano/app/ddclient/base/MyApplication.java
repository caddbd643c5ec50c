/*
 * Holds app-wide state reached through the static getApplication: the logged-in UserInfo loaded
 * from a file at start, the list of open activities kept by BaseActivity, and the last known
 * location. onCreate sets the static instance first, then loads the user and starts the image
 * loader, push and map services. loginOut clears the user and the saved file and opens the login
 * screen; exit finishes every registered activity; startLocation restarts the location client.
 */
package com.wellano.app.ddclient.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wellano.app.ddclient.activity.user.LoginActivity;
import com.wellano.app.ddclient.custom.MyLocationListenner;
import com.wellano.app.ddclient.entity.UserInfo;
import com.wellano.app.ddclient.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	private static MyApplication mApplication;

	/** 当前登录用户，null表示未登录 */
	private UserInfo userInfo;
	/** 打开的页面 */
	private List<Activity> linkList = new ArrayList<Activity>();
	/** 当前位置 */
	private LatLng mLatLng;
	private LocationClient mLocClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that BaseActivity.onCreate, which runs later, gets this instance.
		mApplication = this;

		// 读取本地保存的用户
		userInfo = (UserInfo) CommonUtil.loadFileData(this, API.FILE_USER_INFO);

		initImageLoader();
		// 极光推送
		JPushInterface.init(this);
		// 百度地图
		SDKInitializer.initialize(this);
	}

	public static MyApplication getApplication() {
		return mApplication;
	}

	/**
	 * 图片加载初始化（缓存方式见ImageLoadUtil的显示选项）
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		ImageLoader.getInstance().init(config);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public List<Activity> getLinkList() {
		return linkList;
	}

	public LatLng getmLatLng() {
		return mLatLng;
	}

	public void setmLatLng(LatLng mLatLng) {
		this.mLatLng = mLatLng;
	}

	/**
	 * 登录失效：清除用户，通知刷新（BROADCAST_REFRESH_USER），并打开登录页（可在任意线程调用）
	 * @param msg
	 */
	public void loginOut(final String msg) {
		// The work runs on the main thread after the caller returns, so the user stays set until
		// the posted runnable runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setUserInfo(null);
				CommonUtil.deleteFileData(MyApplication.this, API.FILE_USER_INFO);
				sendBroadcast(new Intent("BROADCAST_REFRESH_USER"));//侧栏等显示未登录

				Intent intent = new Intent(MyApplication.this, LoginActivity.class);
				intent.putExtra("msg", msg);
				// FLAG_ACTIVITY_NEW_TASK is needed because the login screen is started from an
				// Application context, not from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	/**
	 * 退出程序
	 */
	public void exit() {
		// Iterates over a copy so that removals from linkList in BaseActivity.onDestroy cannot
		// disturb the loop.
		for (Activity activity : new ArrayList<Activity>(linkList)) {
			if (activity != null) {
				activity.finish();
			}
		}
		linkList.clear();
	}

	/**
	 * 开始定位，取得位置后由MyLocationListenner保存并停止
	 */
	public void startLocation() {
		// Stops any earlier client first so that two clients do not report locations at the same
		// time.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyLocationListenner(this, mLocClient));
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true); // 需要城市编码
		// setScanSpan(1000) asks for a location every second while the client runs.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
}
