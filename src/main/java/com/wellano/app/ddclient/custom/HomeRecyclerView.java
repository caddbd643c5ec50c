/*
 * A RecyclerView subclass that adds no behavior; its three constructors only pass their arguments
 * through, so it can be created in code or inflated from XML with or without a style.
 */
package com.wellano.app.ddclient.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 首页列表
 */
public class HomeRecyclerView extends RecyclerView {

	public HomeRecyclerView(Context context) {
		super(context);
	}

	public HomeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
