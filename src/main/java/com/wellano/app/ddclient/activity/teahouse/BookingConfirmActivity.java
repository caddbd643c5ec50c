/*
 * Shows a tea-house room booking for confirmation, creates a trade on the server and hands the
 * order to the payment screen. The layout fields are bound in initView, which must run before
 * initListener and initData because both use those views. initData runs MyDataSource through an
 * MVCNormalHelper; the source copies the booking from the launching intent and the contact from
 * the stored user, and dataAdapter writes that map into the views. The Alipay or WeChat choice
 * comes back from BookingSelectPayActivity into payType. The submit button creates the trade once,
 * keeps its id in orderId, then opens PayActivity and closes this screen.
 */
package com.wellano.app.ddclient.activity.teahouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.user.UserUpdateNameActivity;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.entity.UserInfo;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.IDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCNormalHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookingConfirmActivity extends BaseActivity{

	/**
	 * tv_pay_price, tv_pay_submit and ll_submit_layout are looked up on the activity rather than
	 * on mLayout, so they sit outside the scrolling content.
	 */
	private TextView tv_pay_submit,tv_pay_name,tv_phone,tv_address,tv_name,tv_time,tv_price  
					,tv_contact_name,tv_contact_phone,tv_contact_info,tv_pay_price;
	private ViewGroup rl_phone,rl_addr,rl_select_pay,ll_submit_layout,rl_contact_name;
	ImageView iv_pay_img;
	View mLayout;
	RefreshReceiver receiver;
	/**
	 * 0 selects Alipay and any other value selects WeChat, both in onActivityResult and in
	 * BookingSelectPayActivity.
	 */
	int payType = 0;
	/**
	 * Empty until createTrade succeeds; once set, further submits reuse it instead of creating
	 * another trade.
	 */
	String orderId = "";
	
	private MVCHelper<Map<String, Object>> listViewHelper;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_teahouse_booking);
		ViewUtil.setBackBtn(this);
		mLayout = findViewById(R.id.sv_main_layout);
		
		iv_pay_img = (ImageView)mLayout.findViewById(R.id.iv_pay_img);
		tv_name = (TextView)mLayout.findViewById(R.id.tv_name);
		tv_time = (TextView)mLayout.findViewById(R.id.tv_time);
		tv_price = (TextView)mLayout.findViewById(R.id.tv_price);
		tv_phone = (TextView)mLayout.findViewById(R.id.tv_phone);
		tv_address = (TextView)mLayout.findViewById(R.id.tv_address);
		tv_pay_name = (TextView)mLayout.findViewById(R.id.tv_pay_name);
		tv_contact_name = (TextView)mLayout.findViewById(R.id.tv_contact_name);
		tv_contact_phone = (TextView)mLayout.findViewById(R.id.tv_contact_phone);
		tv_contact_info = (TextView)mLayout.findViewById(R.id.tv_contact_info);
		tv_pay_price = (TextView)findViewById(R.id.tv_pay_price);
		tv_pay_submit = (TextView)findViewById(R.id.tv_pay_submit);
		rl_phone = (ViewGroup)mLayout.findViewById(R.id.rl_phone);
		rl_addr = (ViewGroup)mLayout.findViewById(R.id.rl_addr);
		rl_select_pay = (ViewGroup)mLayout.findViewById(R.id.rl_select_pay);
		rl_contact_name = (ViewGroup)mLayout.findViewById(R.id.rl_contact_name);
		ll_submit_layout = (ViewGroup)findViewById(R.id.ll_submit_layout);
		
	}

	@Override
	protected void initListener() {
		rl_phone.setOnClickListener(this);
		rl_addr.setOnClickListener(this);
		rl_select_pay.setOnClickListener(this);
		rl_contact_name.setOnClickListener(this);
		tv_pay_submit.setOnClickListener(this);
		// The null check keeps a repeated call from registering a second receiver; onDestroy
		// clears the field so registration can happen again.
		if(receiver == null){
			receiver = new RefreshReceiver();
			IntentFilter filter = new IntentFilter();
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction("BROADCAST_REFRESH_USER");
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * 
	 * 描述: 接收广播
	 */
	private class RefreshReceiver extends BroadcastReceiver {
        /**
         * Re-reads the stored user so the contact name updates after editing in
         * UserUpdateNameActivity, showing the hint row only while the name is empty.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	UserInfo userInfo = CommonUtil.getUserInfo();
        	tv_contact_name.setText(userInfo.getFullName());
    		if("".equals(userInfo.getFullName())){
    			tv_contact_info.setVisibility(View.VISIBLE);
    		}else{
    			tv_contact_info.setVisibility(View.GONE);
    		}
    		AlertUtil.dismiss(ctx);
        }
    }
	
	
	
	/**
	 * refresh pulls the one map from MyDataSource and passes it to dataAdapter.notifyDataChanged,
	 * which fills every field.
	 */
	@Override
	protected void initData() {
		//初始化MVCHelper
		listViewHelper = new MVCNormalHelper<Map<String, Object>>(mLayout);
		//设置数据源
		listViewHelper.setDataSource(new MyDataSource());
		//设置适配器
		listViewHelper.setAdapter(dataAdapter);
		//显示第一页
		listViewHelper.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in initListener, so the receiver does not
		// outlive the activity.
		if(receiver != null){
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public class MyDataSource implements IDataSource<Map<String, Object>>{
		RequestParams params = new RequestParams();
		Exception exception;
		@Override
		public Map<String, Object> refresh() throws Exception{
			Map<String, Object> map = new HashMap<String, Object>();
			exception = null;
			map.put("id", getIntent().getStringExtra("id"));
			map.put("roomName", getIntent().getStringExtra("roomName"));
			map.put("companyName", getIntent().getStringExtra("companyName"));
			map.put("time", getIntent().getStringExtra("time"));
			map.put("priceStr", getIntent().getStringExtra("priceStr"));
			map.put("tel", getIntent().getStringExtra("tel"));
			map.put("address", getIntent().getStringExtra("address"));
			
			UserInfo userInfo = CommonUtil.getUserInfo();
			map.put("contactName", userInfo.getFullName());
			map.put("contactPhone", userInfo.getTel());
			if(exception != null){
				throw exception;
			}else{
				return map;
			}
		}
		
		@Override
		public Map<String, Object> loadMore() throws Exception {
			return null;
		}
		
		@Override
		public boolean hasMore() {
			return false;
		}
	}
	
	
	private IDataAdapter<Map<String, Object>> dataAdapter = new IDataAdapter<Map<String, Object>>(){
		
		 
		// Kept so getPayInfo can read priceStr again after the views are filled.
		private Map<String, Object> data;

		@Override
		public void notifyDataChanged(Map<String, Object> data,
				boolean isRefresh) {
			this.data = data;
			ViewUtil.setHead(BookingConfirmActivity.this, CommonUtil.getMapStringValue(data, "companyName"));
			tv_name.setText(CommonUtil.getMapStringValue(data, "roomName"));
			tv_time.setText(CommonUtil.getMapStringValue(data, "time"));
			// The same priceStr appears twice, in the room price and in the bottom total, each
			// followed by the yuan suffix.
			tv_price.setText(CommonUtil.getMapStringValue(data, "priceStr")+"元");
			tv_phone.setText(CommonUtil.getMapStringValue(data, "tel"));
			tv_address.setText(CommonUtil.getMapStringValue(data, "address"));
			tv_contact_name.setText(CommonUtil.getMapStringValue(data, "contactName"));
			tv_contact_phone.setText(CommonUtil.getMapStringValue(data, "contactPhone"));
			tv_pay_price.setText(CommonUtil.getMapStringValue(data, "priceStr")+"元");
			// An empty contact name shows tv_contact_info, which is the same rule RefreshReceiver
			// applies.
			if("".equals(CommonUtil.getMapStringValue(data, "contactName"))){
				tv_contact_info.setVisibility(View.VISIBLE);
			}else{
				tv_contact_info.setVisibility(View.GONE);
			}
			// The submit bar appears only after data has been bound, so submit cannot run before
			// dataAdapter holds a map.
			ll_submit_layout.setVisibility(View.VISIBLE);
		}
		
		@Override
		public boolean isEmpty() {
			// Null until the first notifyDataChanged, which is how the helper tells an unloaded
			// page from a loaded one.
			return data==null;
		}
		
		@Override
		public Map<String, Object> getData() {
			return data;
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_phone:
			// The number shown at click time is captured so the dialog's confirm button dials that
			// value with ACTION_CALL.
			final StringBuffer sb = new StringBuffer(tv_phone.getText().toString());
			AlertUtil.AlertDialog(this, "拨打电话", "确定拨打 "+sb.toString(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"+sb.toString()));
					startActivity(intent);
				}
			});
			break;
		case R.id.rl_select_pay:
			
			Intent intent = new Intent(this, BookingSelectPayActivity.class);
			intent.putExtra("payType", payType);
			// BookingSelectPayActivity returns with result code 1 and a payType extra, which
			// onActivityResult handles.
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_pay_submit:
			
			getOrderId();
			break;
		case R.id.rl_contact_name:
			startActivity(new Intent(this, UserUpdateNameActivity.class));
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result code 1 is the only code BookingSelectPayActivity sets; backing out without a
		// choice leaves payType and the labels unchanged.
		if(resultCode == 1 && data!=null){
			payType = data.getExtras().getInt("payType");
			if(payType == 0){
				tv_pay_name.setText("支付宝");
				iv_pay_img.setImageResource(R.drawable.ic_alipay);
			}else{
				tv_pay_name.setText("微信");
				iv_pay_img.setImageResource(R.drawable.ic_weixinpay);
			}
		}

	}
	
	public void getOrderId(){
		// With an orderId already present, createTrade is skipped and the existing order goes
		// straight to payment.
		if(!"".equals(orderId)){
			//查询客户端支付相关信息
			getPayInfo();
		}else{
			AlertUtil.showLoadingMessage(this);
			RequestParams params = new RequestParams();
			params.put("id", getIntent().getStringExtra("id"));
			HttpUtil.asyncGet("https://api.example/api/member/createTrade", params, new JsonHttpResponseHandler() {
		        @Override  
		        public void onFinish() {
		            super.onFinish();
		            // onFinish runs after any success or failure, so the loading dialog opened
		            // above is always closed.
		            AlertUtil.dismiss(ctx);
		        }  
		        
		        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {  
			    	// A response that fails checkStatus shows the server's msg; a passing response
			    	// without a data object does nothing further.
			    	if(!CommonUtil.checkStatus(response)){
			    		Toast.makeText(ctx, response.optString("msg"), Toast.LENGTH_SHORT).show();
			    	}else if(response.optJSONObject("data")!=null){
			    		orderId = response.optJSONObject("data").optString("id");
			    		//查询客户端支付相关信息
			    		getPayInfo();
			    	}
					
				}
		        
		         @Override
			         public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			           AlertUtil.showErrorMessage(BookingConfirmActivity.this, "创建订单失败");
				   }
		         
		         @Override
			         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			        	 AlertUtil.showErrorMessage(BookingConfirmActivity.this, "创建订单失败");
				   }
		         
		         @Override
			         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				        AlertUtil.showErrorMessage(BookingConfirmActivity.this, "创建订单失败");
				   }
		    });
		}
		
	}
	
	public void getPayInfo(){
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("id", orderId);
		// PayActivity gets payType shifted by one, so Alipay 0 becomes 1 and WeChat 1 becomes 2.
		intent.putExtra("payType", payType+1);
		intent.putExtra("name", tv_name.getText().toString());
		// Sends priceStr without its first character, so "x12" would become "12"; getData must
		// already hold the map, which the visible submit bar ensures.
		intent.putExtra("price", CommonUtil.getMapStringValue(dataAdapter.getData(), "priceStr").substring(1));
		startActivity(intent);
		// Finishing here means backing out of PayActivity does not return to this confirmation
		// screen.
		finish();
	}
}
