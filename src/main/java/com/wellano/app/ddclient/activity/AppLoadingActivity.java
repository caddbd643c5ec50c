/*
 * Shows a four-page swipeable intro before the main screen. initView binds the ViewPager, initData
 * fills it with four FragmentAppLoad pages through MyViewPagerAdapter, and onClick, fired from the
 * last page's button, opens MainActivity and closes this screen. BaseActivity.onCreate calls
 * initView before initData, so mViewPager is bound before the adapter is set.
 */
package com.wellano.app.ddclient.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.adapter.MyViewPagerAdapter;
import com.wellano.app.ddclient.base.BaseActivity;

import java.util.ArrayList;

/**
 * 启动引导页：四张引导图，最后一张的"进入"按钮打开首页。
 */
public class AppLoadingActivity extends BaseActivity {

	private ViewPager mViewPager;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_app_loading);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		ArrayList<Fragment> arr = new ArrayList<Fragment>();
		arr.add(new FragmentAppLoad(R.drawable.guide1));
		arr.add(new FragmentAppLoad(R.drawable.guide2));
		arr.add(new FragmentAppLoad(R.drawable.guide3));
		// Only the last page gets a listener (this page), so only it shows the tvInNew button.
		arr.add(new FragmentAppLoad(R.drawable.guide4, this));
		mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), arr));
	}

	/** 最后一页的"进入"按钮 */
	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, MainActivity.class));
		// finish() removes the intro from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}
}
