/*
 * Lets the user choose between Alipay (0) and WeChat (1) and returns the choice to the caller.
 * initView reads the current payType extra, puts that method first in a two-item list, and marks
 * it as selected in MyAdapter. Tapping a row records the choice, returns it with result code 1 and
 * closes the screen, and BookingConfirmActivity checks for that code. Rows are reused through the
 * viewHolder kept in each view's tag.
 */
package com.wellano.app.ddclient.activity.teahouse;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class BookingSelectPayActivity extends BaseActivity{

	ListView mListView;
	MyAdapter mAdapter;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_teahouse_booking_selectpay);
		ViewUtil.setHead(this, "选择支付方式");
		ViewUtil.setBackBtn(this);
		int type = getIntent().getIntExtra("payType", 0);
		List<Integer> data = new ArrayList<Integer>();
		// The current method goes to the top: payType 1 gives the order [1, 0], anything else
		// gives [0, 1].
		if(type == 0){
			data.add(0);
			data.add(1);
		}else{
			data.add(1);
			data.add(0);
		}
		mAdapter = new MyAdapter(this, data);
		mAdapter.setSelect(type);
		mListView =(ListView) findViewById(R.id.lv_listview);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection is set from the item value, not the position, because mSelect is
				// compared with the type in getView.
				mAdapter.setSelect(mAdapter.getItem(position));
				mAdapter.notifyDataSetChanged();
				
				Intent intent =new Intent();
				intent.putExtra("payType", mAdapter.getItem(position));
				// Result code 1 is what BookingConfirmActivity.onActivityResult requires before it
				// reads payType.
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		
	}
	
	/**
	 * Caches one row's child views so reused rows skip findViewById.
	 */
	class viewHolder{
		ImageView iv_image;
		ImageView iv_pay_select;
		ImageView iv_pay_tj;
		TextView tv_pay_name;
		TextView tv_pay_info;
		TextView tv_line;
		
		private void initView(View view){
			iv_image= (ImageView) view.findViewById(R.id.iv_image);
			iv_pay_select= (ImageView) view.findViewById(R.id.iv_pay_select);
			iv_pay_tj= (ImageView) view.findViewById(R.id.iv_pay_tj);
			tv_pay_name= (TextView) view.findViewById(R.id.tv_pay_name);
			tv_pay_info= (TextView) view.findViewById(R.id.tv_pay_info);
			tv_line= (TextView) view.findViewById(R.id.tv_line);
		}
	}
	
	public class MyAdapter extends BaseAdapter{
		
		private Context context;
		private List<Integer> data = new ArrayList<Integer>();
		
		
		/**
		 * Holds a pay type value, not a row index; getView shows the check mark on the row whose
		 * type equals it.
		 */
		int mSelect=0; //默认首个被选中
		public MyAdapter(Context context,List<Integer> mdata) {
			super();
			this.context = context;
			this.data = mdata;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Integer getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder = null;
			View v=convertView;
			// A new row is inflated and its holder stored in the tag; a recycled row gets its
			// holder back from the tag.
			if(v == null){
				v=LayoutInflater.from(context).inflate(R.layout.item_booking_selectpay, null);
				holder=new viewHolder();
				holder.initView(v);
				v.setTag(holder);
			}else{
				holder=(viewHolder) v.getTag();
			}
			// The first row keeps the divider's space but hides it (INVISIBLE), while the other
			// rows drop it entirely (GONE).
			if(position == 0){
				holder.tv_line.setVisibility(View.INVISIBLE);
			}else{
				holder.tv_line.setVisibility(View.GONE);
			}
			int type = data.get(position);
			String name ;
			if(type == 0){
				name ="支付宝";
				holder.iv_image.setImageResource(R.drawable.ic_alipay);
				holder.iv_pay_tj.setVisibility(View.GONE);
			}else{
				name ="微信";
				holder.iv_image.setImageResource(R.drawable.ic_weixinpay);
				// The iv_pay_tj badge appears only on the WeChat row.
				holder.iv_pay_tj.setVisibility(View.VISIBLE);
			}
			holder.tv_pay_name.setText(name);
			holder.tv_pay_info.setText("推荐"+name+"用户使用");
			if(mSelect == type){
				holder.iv_pay_select.setVisibility(View.VISIBLE);
			}else{
				holder.iv_pay_select.setVisibility(View.GONE);
			}
			return v;
		}

		public void setSelect(int type){
			mSelect = type;
		}
	}
	

}
