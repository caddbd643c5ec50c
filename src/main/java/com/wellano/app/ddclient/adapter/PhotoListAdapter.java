/*
 * Shows a grid of photo URLs, copied into its own list at construction, and on a tap opens
 * ViewPagerActivity with the full list and the tapped position. Rows reuse the ImageView kept in
 * the tag. The listener is set again on every getView call, so a recycled row opens the position
 * it now shows.
 */
package com.wellano.app.ddclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.ViewPagerActivity;
import com.wellano.app.ddclient.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 茶馆相册网格。点击一张照片，从这一张开始全屏浏览所有照片。
 */
public class PhotoListAdapter extends BaseAdapter {

	Context context;
	private ArrayList<String> list = new ArrayList<String>();

	public PhotoListAdapter(Context context, List<String> data) {
		this.context = context;
		// A null list yields an empty grid.
		if (data != null) {
			list.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView iv_photo;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teahouse_photo_list, parent, false);
			iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			convertView.setTag(iv_photo);
		} else {
			iv_photo = (ImageView) convertView.getTag();
		}
		ImageLoadUtil.displayImage(list.get(position), iv_photo);
		iv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ViewPagerActivity.class);
				// position is final so the listener can capture it; tapping the fourth photo
				// passes index 3.
				intent.putExtra("index", position);
				// The whole list is passed so the viewer can swipe to every photo, starting from
				// the tapped one.
				intent.putStringArrayListExtra("urlList", list);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
