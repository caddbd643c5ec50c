/*
 * Base of every screen. onCreate stores the context, the application and an AppConfig, registers
 * the activity in the application's open-page list, and then calls initView, initListener and
 * initData in that order, so subclasses bind views before adding listeners and loading data.
 * onDestroy unregisters the activity, and onClick is empty for subclasses that handle no clicks.
 */
package com.wellano.app.ddclient.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有页面的基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected Context ctx;
	protected MyApplication application;
	/** 本地配置 */
	protected AppConfig mAppConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		application = MyApplication.getApplication();
		mAppConfig = new AppConfig(this);
		// 记录打开的页面
		application.getLinkList().add(this);

		initView();
		initListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.getLinkList().remove(this);
	}

	/**
	 * 初始化界面
	 */
	protected abstract void initView();

	/**
	 * 初始化监听
	 */
	protected abstract void initListener();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	@Override
	public void onClick(View v) {

	}
}
