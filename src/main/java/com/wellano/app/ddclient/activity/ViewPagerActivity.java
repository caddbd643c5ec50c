/*
 * Full-screen image viewer. initData builds an ImagePagerAdapter over urlList, jumps to the
 * "index" extra and shows a "position/total" counter, which the page-change listener keeps
 * current. Each page is a plain ImageView created on demand and removed when the pager destroys
 * it, so only the pages the ViewPager keeps alive hold views. urlList is shared by the adapter and
 * setIndex, and nothing changes it after initData sets it.
 */
package com.wellano.app.ddclient.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.utils.ImageLoadUtil;

import java.util.ArrayList;

/**
 * 全屏浏览图片：extras "urlList"（图片地址）和 "index"（起始位置）。
 */
public class ViewPagerActivity extends BaseActivity {

	private ViewPager mViewPager;
	private TextView tv_index;
	private ArrayList<String> urlList;

	@Override
	protected void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_view_pager);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		tv_index = (TextView) findViewById(R.id.textview_index);
	}

	@Override
	protected void initListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndex(position);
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
	protected void initData() {
		urlList = getIntent().getStringArrayListExtra("urlList");
		// A missing extra becomes an empty list so getCount and setIndex still work; the counter
		// then reads "1/0".
		if (urlList == null) {
			urlList = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("index", 0);
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setCurrentItem(index);
		// Reads the item back from the pager rather than using index, because the ViewPager clamps
		// an out-of-range index; for example, index 9 with 3 urls shows "3/3".
		setIndex(mViewPager.getCurrentItem());
	}

	private void setIndex(int position) {
		// Converts the zero-based position to one-based: position 0 of 4 images reads "1/4".
		tv_index.setText((position + 1) + "/" + urlList.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ViewPagerActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoadUtil.displayImage(urlList.get(position), iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
