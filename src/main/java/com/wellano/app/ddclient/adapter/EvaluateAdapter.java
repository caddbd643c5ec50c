/*
 * Binds a list of review records, each a map read through CommonUtil, to recycled rows of a review
 * layout, filling avatar, name, text, time, a star rating and as many photo thumbnails as the
 * layout's photo group holds. The list comes in once through the constructor and is read by
 * getCount, getItem and getView. Tapping a thumbnail opens ViewPagerActivity on that photo's
 * index, with the row's whole photo list.
 */
package com.wellano.app.ddclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

import io.techery.properratingbar.ProperRatingBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class EvaluateAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * The constructor replaces this empty default with the caller's list, so the adapter reads
	 * that list directly rather than a copy.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	int mSelect = 0; //选中项
	public EvaluateAdapter(Context context,List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
        // A null view means no recycled row is available, so one is inflated and its looked-up
        // children are cached in the tag; later reuse then skips findViewById.
        if (view == null) {  
        	view = LayoutInflater.from(context).inflate(R.layout.item_teahouse_evaluate_list, null);  
        	viewHolder = new ViewHolder(view);  
        	view.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) view.getTag();  
        }
		Map<String, Object> map = data.get(position);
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
		// A missing or empty star value shows zero stars; any other value is parsed as a whole
		// number, so "4" gives four stars.
		if (averageStar != null && !"".equals(averageStar)) {
			viewHolder.rb_star.setRating(Integer.parseInt(averageStar));
		}else{
			viewHolder.rb_star.setRating(0);
		}
		//照片列表
		final ArrayList<String> list = new ArrayList<String>();
		// The photos are copied into a new ArrayList because putStringArrayListExtra takes an
		// ArrayList; with no photo key the list stays empty and every slot is hidden.
		if (map.containsKey("photo")) {
			list.addAll((List<String>)map.get("photo"));
		}
		for (int i = 0; i < viewHolder.ll_photo.getChildCount(); i++) {
			ImageView iv = (ImageView)viewHolder.ll_photo.getChildAt(i);
			// A recycled thumbnail may still hold the click listener of an earlier row, so it is
			// cleared before deciding whether this slot is used.
			iv.setOnClickListener(null);
			// Slots beyond the photo count go INVISIBLE and keep their space. For example, with
			// two photos and three slots, slots 0 and 1 show, slot 2 is hidden, and a click on
			// slot 1 sends index 1. Photos past the last slot are not shown.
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
	
}
