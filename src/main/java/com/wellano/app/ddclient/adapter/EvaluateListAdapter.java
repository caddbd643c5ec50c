/*
 * Shows review rows whose data arrives through IDataAdapter.notifyDataChanged, which either
 * replaces or extends an internal list and then redraws. getView fills the avatar, name, text,
 * time, star rating and photo thumbnails for each row. A thumbnail tap opens ViewPagerActivity at
 * that photo with the row's full photo list. getData hands back the live internal list.
 */
package com.wellano.app.ddclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.ViewPagerActivity;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.ImageLoadUtil;
import com.shizhefei.mvc.IDataAdapter;

import io.techery.properratingbar.ProperRatingBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class EvaluateListAdapter extends BaseAdapter implements IDataAdapter<List<Map<String, Object>>>{
	
	Activity context;
	/**
	 * The adapter owns this list from the start; only notifyDataChanged changes it, and getData
	 * returns this same object rather than a copy.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	public EvaluateListAdapter(Activity context) {
		this.context = context;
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
        if (view == null) {  
        	// Inflating against parent with attachToRoot false lets the row take layout params
        	// from the list while the list still does the attaching.
        	view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teahouse_evaluate_list, parent, false);  
        	viewHolder = new ViewHolder(view);  
        	view.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) view.getTag();  
        }
		Map<String, Object> map = list.get(position);
		//加载头像
		ImageLoadUtil.displayImageHead(CommonUtil.getMapStringValue(map, "faceUrl"), viewHolder.iv_image);
		//加载名称
		viewHolder.tv_user_name.setText(CommonUtil.getMapStringValue(map, "nickName"));
		//评论内容
		viewHolder.tv_user_evaluate.setText(CommonUtil.getMapStringValue(map, "content"));
		//评论时间
		viewHolder.tv_time.setText(CommonUtil.getMapStringValue(map, "createTime"));
		//星级
		String averageStar = CommonUtil.getMapStringValue(map, "star");
		// A null or empty star value shows zero stars; otherwise the value is read as an integer,
		// so "3" gives three stars.
		if (averageStar != null && !"".equals(averageStar)) {
			viewHolder.rb_star.setRating(Integer.parseInt(averageStar));
		}else{
			viewHolder.rb_star.setRating(0);
		}
		//照片列表
		final ArrayList<String> list = new ArrayList<String>();
		if (map.containsKey("photo")) {
			list.addAll((List<String>)map.get("photo"));
		}
		for (int i = 0; i < viewHolder.ll_photo.getChildCount(); i++) {
			ImageView iv = (ImageView)viewHolder.ll_photo.getChildAt(i);
			// This clears any listener left from the row the view last showed; only slots that
			// have a photo get a new one.
			iv.setOnClickListener(null);
			// With three photos and two slots, both slots show and the third photo is skipped.
			// With one photo, slot 1 is INVISIBLE but still takes space.
			if (list.size() > i) {
				ImageLoadUtil.displayMyImage(list.get(i), iv);
				iv.setVisibility(View.VISIBLE);
				final int j = i;
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ViewPagerActivity.class);
						intent.putExtra("index", j);
						intent.putStringArrayListExtra("urlList", list);
						context.startActivity(intent);
					}
				});
			}else{
				iv.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}
	
	static class ViewHolder{
		SelectableRoundedImageView iv_image;
		ProperRatingBar rb_star;
		TextView tv_user_name;
		TextView tv_user_evaluate;
		TextView tv_time;
		ViewGroup ll_photo;
		public ViewHolder(View view) {
			iv_image = (SelectableRoundedImageView)view.findViewById(R.id.iv_image);
			rb_star = (ProperRatingBar)view.findViewById(R.id.rb_star);
			tv_user_name = (TextView)view.findViewById(R.id.tv_user_name);
			tv_user_evaluate = (TextView)view.findViewById(R.id.tv_user_evaluate);
			tv_time = (TextView)view.findViewById(R.id.tv_time);
			ll_photo = (ViewGroup)view.findViewById(R.id.ll_photo);
		}
	}

	@Override
	public void notifyDataChanged(List<Map<String, Object>> data, boolean isRefresh) {
		// A refresh replaces the rows with the new page; otherwise the page is appended after the
		// existing rows, so 10 rows plus a page of 10 gives 20.
		if (isRefresh) {
			list.clear();
		}
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public List<Map<String, Object>> getData() {
		return list;
	}
	
}
