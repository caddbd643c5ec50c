/*
 * Shows the user's orders in three swipeable pages (all, unpaid and completed), each a fragment
 * held by MyViewPagerAdapter. A row of tab TextViews uses the same index as the pages: tapping a
 * tab moves the pager, and selecting a page recolours the tabs and tells that page's fragment to
 * refreshUI. onRestart refreshes the current page again when the user comes back to this screen.
 */
package com.wellano.app.ddclient.activity.menu;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.adapter.MyViewPagerAdapter;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.utils.ViewUtil;

import java.util.ArrayList;

/**
 * 我的订单
 */
public class OrderListActivity extends BaseActivity {

	private ViewPager mViewPager;
	private ViewGroup tabLayout;
	MyViewPagerAdapter mAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_menu_order);

		ViewUtil.setHead(this, "我的订单");
		ViewUtil.setBackBtn(this);

		mViewPager = (ViewPager) this.findViewById(R.id.vp_viewPager);
		tabLayout = (ViewGroup) this.findViewById(R.id.ll_teahouse_tab);

		// The order added here sets each page's index, and it must match the order of the
		// TextViews in ll_teahouse_tab.
		final ArrayList<Fragment> arr = new ArrayList<Fragment>();

		arr.add(new OrderAllFragment());

		arr.add(new OrderNoPayFragment());

		arr.add(new OrderCompleteFragment());

		// With three pages, a limit of 3 keeps every fragment alive, so switching pages does not
		// recreate them.
		mViewPager.setOffscreenPageLimit(3);

		mAdapter = new MyViewPagerAdapter(this.getSupportFragmentManager(), arr);
		mViewPager.setAdapter(mAdapter);


		// This listener fires only on page changes, so the highlight of the first page shown comes
		// from the layout.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				onSelectItem(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void initListener() {
		
		// Every child is cast to TextView; j fixes each tab's own index for its click handler.
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			final int j = i;
			TextView tv = (TextView) tabLayout.getChildAt(i);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(j);
				}
			});
		}
	}

	@Override
	protected void initData() {
	}

	private void onSelectItem(int index) {

		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tv = (TextView) tabLayout.getChildAt(i);
			if (i == index) {
				tv.setTextColor(this.getResources().getColor(
						R.color.main_style));
				tv.setBackgroundResource(R.drawable.border_bottom_color);
			} else {
				tv.setTextColor(this.getResources()
						.getColor(R.color.text_main));
				tv.setBackgroundResource(R.drawable.border_bottom);
			}
		}

		// Only these three fragment types are refreshed; the tab colours above are updated either
		// way.
		final Fragment fragment = mAdapter.getItem(index);
		if (fragment instanceof OrderAllFragment) {
			((OrderAllFragment) fragment).refreshUI();
		} else if (fragment instanceof OrderNoPayFragment) {
			((OrderNoPayFragment) fragment).refreshUI();
		} else if (fragment instanceof OrderCompleteFragment) {
			((OrderCompleteFragment) fragment).refreshUI();
		}

	}

	/**
	 * Runs when the activity becomes visible again after being stopped, for example after an order
	 * screen closes, so the visible list reloads.
	 */
	protected void onRestart() {
		super.onRestart();

		final Fragment fragment = mAdapter.getItem(mViewPager.getCurrentItem());
		if (fragment instanceof OrderAllFragment) {
			((OrderAllFragment) fragment).refreshUI();
		} else if (fragment instanceof OrderNoPayFragment) {
			((OrderNoPayFragment) fragment).refreshUI();
		} else if (fragment instanceof OrderCompleteFragment) {
			((OrderCompleteFragment) fragment).refreshUI();
		}
	}
}
