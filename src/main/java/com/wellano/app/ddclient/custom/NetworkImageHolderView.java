/*
 * Banner page holder. createView makes one ImageView that stretches to fill with FIT_XY and keeps
 * it in a field. UpdateUI later loads the map's imgUrl into that same view, so createView must run
 * first.
 */
package com.wellano.app.ddclient.custom;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.ImageLoadUtil;

import java.util.Map;

/**
 * 首页轮播图的页面
 */
public class NetworkImageHolderView implements Holder<Map<String, Object>> {

	private ImageView imageView;

	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int position, Map<String, Object> data) {
		ImageLoadUtil.displayImage(CommonUtil.getMapStringValue(data, "imgUrl"), imageView);
	}
}
