// Stand-in for com.shizhefei.mvc.MVCUltraHelper of the MVCHelper library (not served by any registry here).
package com.shizhefei.mvc;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新形式：下拉 PtrClassicFrameLayout 时刷新；内容是它里面的 ListView 或 RecyclerView，
 * 加载、失败、无数据时替换的是 PtrClassicFrameLayout 本身
 */
public class MVCUltraHelper<DATA> extends MVCHelper<DATA> {

	private PtrClassicFrameLayout mPtrFrame;
	/** 由 showRefreshing 拉出头部时为 true，此时不再触发 refresh */
	private boolean mAutoRefresh;

	public MVCUltraHelper(PtrClassicFrameLayout ptrFrame) {
		super(ptrFrame, ptrFrame.getContentView());
		mPtrFrame = ptrFrame;
		mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (!mAutoRefresh) {
					refresh();
				}
			}
		});
	}

	@Override
	protected void showRefreshing() {
		mAutoRefresh = true;
		mPtrFrame.autoRefresh(true);
		mAutoRefresh = false;
	}

	@Override
	protected void showRefreshComplete() {
		if (mPtrFrame.isRefreshing()) {
			mPtrFrame.refreshComplete();
		}
	}
}
