// Stand-in for com.bigkoo.convenientbanner.DDHomeConvenientBanner (a home-page variant of the ConvenientBanner library's banner; not served by any registry here).
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

/**
 * 轮播图：ViewPager 的每一页由 Holder 创建，底部是指示点，可自动翻页。
 * 数据列表保存的是传入的同一个对象，内容改变后调用 notifyDataSetChanged。
 */
public class DDHomeConvenientBanner<T> extends FrameLayout {

	private ViewPager mViewPager;
	private LinearLayout mIndicatorLayout;
	private List<T> mDatas;
	private CBViewHolderCreator<? extends Holder<T>> mHolderCreator;
	/** {未选中, 选中} */
	private int[] mIndicatorRes;
	private OnItemClickListener mOnItemClickListener;
	private boolean mTurning;
	private long mTurningTime;

	/** 翻到下一页，最后一页之后回到第一页 */
	private final Runnable mTurnTask = new Runnable() {
		@Override
		public void run() {
			int count = mDatas.size();
			if (count > 1) {
				int next = (mViewPager.getCurrentItem() + 1) % count;
				// After the last page the pager jumps back to page 0 without scrolling, and a
				// swipe cannot go from the first page back to the last, whereas the library's
				// ConvenientBanner loops by default.
				mViewPager.setCurrentItem(next, next != 0);
			}
			postDelayed(this, mTurningTime);
		}
	};

	public DDHomeConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorLayout = new LinearLayout(context);
		mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(mIndicatorLayout, lp);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
	}

	public DDHomeConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
		mHolderCreator = holderCreator;
		mDatas = datas;
		mViewPager.setAdapter(new BannerPagerAdapter());
		return this;
	}

	/**
	 * @param pageIndicator {未选中的点, 选中的点} 的图片
	 */
	public DDHomeConvenientBanner<T> setPageIndicator(int[] pageIndicator) {
		mIndicatorRes = pageIndicator;
		buildIndicator();
		return this;
	}

	public DDHomeConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
		return this;
	}

	/**
	 * 重新读取数据列表
	 */
	public void notifyDataSetChanged() {
		mViewPager.getAdapter().notifyDataSetChanged();
		buildIndicator();
	}

	public boolean isTurning() {
		return mTurning;
	}

	/**
	 * 每隔 autoTurningTime 毫秒翻一页
	 */
	public void startTurning(long autoTurningTime) {
		stopTurning();
		mTurning = true;
		mTurningTime = autoTurningTime;
		postDelayed(mTurnTask, autoTurningTime);
	}

	public void stopTurning() {
		mTurning = false;
		removeCallbacks(mTurnTask);
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * 手指按住时暂停自动翻页，松开后继续
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(mTurnTask);
		} else if (mTurning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			removeCallbacks(mTurnTask);
			postDelayed(mTurnTask, mTurningTime);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void buildIndicator() {
		mIndicatorLayout.removeAllViews();
		for (int i = 0; i < mDatas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(dp(4), 0, dp(4), 0);
			mIndicatorLayout.addView(dot);
		}
		updateIndicator();
	}

	private void updateIndicator() {
		int current = mViewPager.getCurrentItem();
		for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
			((ImageView) mIndicatorLayout.getChildAt(i)).setImageResource(mIndicatorRes[i == current ? 1 : 0]);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Holder<T> holder = mHolderCreator.createHolder();
			View view = holder.createView(getContext());
			holder.UpdateUI(getContext(), position, mDatas.get(position));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickListener.onItemClick(position);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 数据在同一个列表里更新，每次都重建页面
			return POSITION_NONE;
		}
	}
}
