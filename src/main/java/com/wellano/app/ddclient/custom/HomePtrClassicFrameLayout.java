/*
 * A pull-to-refresh layout that turns on disableWhenHorizontalMove in all three constructors. The
 * library therefore ignores a drag that moves sideways, whether the layout is built in code or
 * inflated from XML.
 */
package com.wellano.app.ddclient.custom;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 首页下拉刷新：横向滑动（轮播图）时不触发刷新
 */
public class HomePtrClassicFrameLayout extends PtrClassicFrameLayout {

	public HomePtrClassicFrameLayout(Context context) {
		super(context);
		disableWhenHorizontalMove(true);
	}

	public HomePtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		disableWhenHorizontalMove(true);
	}

	public HomePtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		disableWhenHorizontalMove(true);
	}
}
