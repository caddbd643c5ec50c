// Stand-in for com.shizhefei.mvc.MVCUltraHelper of the MVCHelper library (not served by any registry here).
package com.shizhefei.mvc;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新形式：下拉 PtrClassicFrameLayout 时刷新，刷新结束时收起头部；内容是它里面的 ListView 或
 * RecyclerView，加载、失败、无数据时替换的是 PtrClassicFrameLayout 本身。
 * 代码调用 refresh() 时不拉出头部（头部的滚动在 Robolectric 冻结的动画时钟下不会结束）。
 */
public class MVCUltraHelper<DATA> extends MVCHelper<DATA> {

	private PtrClassicFrameLayout mPtrFrame;

	public MVCUltraHelper(PtrClassicFrameLayout ptrFrame) {
		super(ptrFrame, ptrFrame.getContentView());
		mPtrFrame = ptrFrame;
		mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refresh();
			}
		});
	}

	@Override
	protected void showRefreshComplete() {
		if (mPtrFrame.isRefreshing()) {
			mPtrFrame.refreshComplete();
		}
	}
}
