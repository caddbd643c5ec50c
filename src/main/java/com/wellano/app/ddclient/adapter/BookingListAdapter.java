/*
 * Shows a list of bookable rooms, each with an image, name, description and a collapsible panel of
 * time-slot rows built from the row's "price" list. Whether a row's panel is open is kept in that
 * row's data map under "isOpen", so the state survives view recycling and the arrow button toggles
 * it. Each slot row shows its time range, a struck-through offline price and an online price.
 * Tapping a slot whose state is 1 opens login when no user is signed in, otherwise the booking
 * confirmation screen with the room and slot details. Tapping the image opens a photo viewer over
 * the row's "photo" URLs.
 */
package com.wellano.app.ddclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.ViewPagerActivity;
import com.wellano.app.ddclient.activity.teahouse.BookingConfirmActivity;
import com.wellano.app.ddclient.activity.user.LoginActivity;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.DensityUtil;
import com.wellano.app.ddclient.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class BookingListAdapter extends BaseAdapter {
	private Context context;

	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	

	int mSelect = 0;
	
	/**
	 * The caller's list is held directly rather than copied, so changes the caller makes show up
	 * after notifyDataSetChanged.
	 */
	public BookingListAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder caches the row's child views; it is created once per inflated row and reused
		// through the view's tag.
		final viewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_teahouse_book_list, null);
			holder = new viewHolder();

			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		
		final View layoutView = holder.ll_teahouse_booking_layout;
		final Map<String, Object> map = data.get(position);
		// A row without an "isOpen" entry starts collapsed.
		boolean isOpen = false;
		if(map.containsKey("isOpen")) {
			isOpen = (Boolean)map.get("isOpen");
		} 		
		setLayoutView(layoutView,holder.iv_teahouse_layout_switch,isOpen);
		
		ImageLoadUtil.displayImage(CommonUtil.getMapStringValue(map, "imgUrl"),holder.iv_teahouse_image);
		
		final String companyName = CommonUtil.getMapStringValue(map, "companyName");
		final String roomName = CommonUtil.getMapStringValue(map, "roomName");
		final String address = CommonUtil.getMapStringValue(map, "address");
		final String tel = CommonUtil.getMapStringValue(map, "tel");
		
		holder.tv_teahouse_name.setText("名称："+CommonUtil.getMapStringValue(map, "roomName"));
		holder.tv_teahouse_info.setText("描述："+CommonUtil.getMapStringValue(map, "description"));
		
		// A recycled row still holds the slot views of whatever row it showed before, so they are
		// removed before this row's slots are added.
		holder.ll_teahouse_booking_layout.removeAllViews();		
		// Each row map must hold a List of maps under "price"; each entry becomes one slot row.
		List<Map<String, Object>> priceList = (List<Map<String, Object>>)map.get("price");
		for(int i=0;i<priceList.size();i++){
			final Map<String, Object> dataMap = priceList.get(i);			
			View itemView = View.inflate(context, R.layout.item_teahouse_book_list_center, null);
			
			final TextView time = (TextView)itemView.findViewById(R.id.tv_teahouse_booking_time);
			TextView oldprice = (TextView)itemView.findViewById(R.id.tv_teahouse_booking_oldprice);
			TextView price = (TextView)itemView.findViewById(R.id.tv_teahouse_booking_price);
			TextView booking = (TextView)itemView.findViewById(R.id.tv_teahouse_booking_btn);
			holder.ll_teahouse_booking_layout.addView(itemView);
			
			// setFlags replaces the paint's flags rather than adding to them, so anti-aliasing is
			// named here together with the strike-through.
			oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			oldprice.getPaint().setAntiAlias(true);
			
			// Example: beginTime "09:00" and endTime "11:00" give "09:00~11:00"; this text is also
			// what is passed to the confirmation screen as "time".
			time.setText(CommonUtil.getMapStringValue(dataMap, "beginTime")+"~"+CommonUtil.getMapStringValue(dataMap, "endTime"));
			oldprice.setText("￥"+CommonUtil.getMapDouble2ValueStr(dataMap, "offlinePrice"));
			price.setText("￥"+CommonUtil.getMapDouble2ValueStr(dataMap, "onlinePrice"));
			
			final int state = CommonUtil.getMapIntValue(dataMap, "state");
			/*
			 * 1可预订
			 */
			if(state == 1) {
				booking.setBackgroundResource(R.drawable.border_login_submit);
			} else {
				booking.setBackgroundResource(R.drawable.border_login_submit_gray);
			}
			// Setting a background resource can replace the view's padding with the drawable's
			// own, so the 10dp horizontal and 5dp vertical padding is applied after it.
			booking.setPadding(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 5));
			
			final String id=CommonUtil.getMapStringValue(dataMap, "id");
			
			final String timeStr=time.getText().toString();
			// The price is passed on as displayed, including the leading "￥".
			final String priceStr=price.getText().toString();
			
			
			booking.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Slots whose state is not 1 get the gray background and ignore taps.
					if(state == 1) {
						//预定事件
						if(CommonUtil.getUserInfo()==null){	
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}else{
							Intent intent = new Intent(context, BookingConfirmActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("companyName", companyName);
							intent.putExtra("roomName", roomName);
							intent.putExtra("time",timeStr);
							intent.putExtra("priceStr", priceStr);
							intent.putExtra("tel", tel);
							intent.putExtra("address", address);
							
							context.startActivity(intent);
						}					
					}					
				}
			});
		}
		
		holder.iv_teahouse_layout_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no stored state the first tap opens the panel; afterwards each tap flips
				// the value, and writing it back to the map keeps it for the next getView.
				boolean isOpen=true;
				if(map.containsKey("isOpen")){
					isOpen = !(Boolean)map.get("isOpen");
				} 
				setLayoutView(layoutView, (ImageView)v, isOpen);
				map.put("isOpen", isOpen);				
			}
		});
		
		final ArrayList<String> list = new ArrayList<String>();
		// Each row map must hold a List of maps under "photo"; their "imgFullUrl" values are
		// gathered for the viewer.
		List<Map<String, Object>> photoList = (List<Map<String, Object>>)map.get("photo");
		for(int i=0;i<photoList.size();i++) {
			list.add(CommonUtil.getMapStringValue(photoList.get(i), "imgFullUrl"));
		}
		holder.iv_teahouse_image.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With no photos the tap does nothing; otherwise the viewer opens at the first
				// image.
				if(list.size()>0){
					Intent intent = new Intent(context, ViewPagerActivity.class);
					intent.putExtra("index", 0);
					intent.putStringArrayListExtra("urlList", list);
					context.startActivity(intent);
				}								
			}
		});
		
		return convertView;
	}	
	
	/**
	 * Shows or hides the slot panel and swaps the arrow so it points up when open and down when
	 * closed.
	 */
	private void setLayoutView(View layoutView,ImageView iv,boolean isOpen){
		if(isOpen){
			layoutView.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.ic_double_arrow_up);
		}else{
			layoutView.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.ic_double_arrow_down);
		}
	}
		

	class viewHolder {
		SelectableRoundedImageView iv_teahouse_image;
		ImageView iv_teahouse_layout_switch;
		TextView tv_teahouse_name;
		TextView tv_teahouse_info;
		ViewGroup ll_teahouse_booking_layout;

		private void initView(View view) {
			iv_teahouse_image = (SelectableRoundedImageView) view.findViewById(R.id.iv_teahouse_image);
			iv_teahouse_layout_switch = (ImageView) view.findViewById(R.id.iv_teahouse_layout_switch);
			tv_teahouse_name = (TextView)view.findViewById(R.id.tv_teahouse_name);
			tv_teahouse_info = (TextView)view.findViewById(R.id.tv_teahouse_info);
			ll_teahouse_booking_layout = (ViewGroup) view.findViewById(R.id.ll_teahouse_booking_layout);
		}

	}
}
