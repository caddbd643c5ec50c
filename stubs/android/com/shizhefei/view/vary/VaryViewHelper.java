// Stand-in for com.shizhefei.view.vary.VaryViewHelper of the MVCHelper library (not served by any registry here).
package com.shizhefei.view.vary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 在原视图的位置上切换显示别的布局（同一个父布局、同一个位置、同样的 LayoutParams）
 */
public class VaryViewHelper {

	private View mView;
	private ViewGroup mParent;
	private int mIndex;
	private ViewGroup.LayoutParams mParams;

	public VaryViewHelper(View view) {
		this.mView = view;
	}

	/**
	 * 第一次切换时记下原视图的父布局和位置
	 */
	private void init() {
		mParams = mView.getLayoutParams();
		mParent = (ViewGroup) mView.getParent();
		mIndex = mParent.indexOfChild(mView);
	}

	/**
	 * 显示回原来的视图
	 */
	public void restoreView() {
		showLayout(mView);
	}

	/**
	 * 用 layout 替换当前显示的视图
	 */
	public void showLayout(View layout) {
		if (mParent == null) {
			init();
		}
		if (mParent.getChildAt(mIndex) != layout) {
			mParent.removeViewAt(mIndex);
			mParent.addView(layout, mIndex, mParams);
		}
	}

	/**
	 * 用原视图的 Context 填充布局（不加父布局）
	 */
	public View inflate(int layoutId) {
		return LayoutInflater.from(mView.getContext()).inflate(layoutId, null, false);
	}
}
