/*
 * Shows one order, fetched by the "id" extra of the starting intent, and offers the one action
 * that fits the order's state. initData connects an MVCNormalHelper to MyDataSource.
 * MyDataSource.refresh makes a blocking GET and copies the response's "data" object into a map,
 * which the helper passes to dataAdapter to fill the views and bind click handlers. payType is
 * shared state: the server's provider field sets it, the pay-method picker can change it through
 * onActivityResult, and toPay sends it on. A broadcast receiver, registered in initListener and
 * released in onDestroy, either updates the contact name or reloads the order.
 */
package com.wellano.app.ddclient.activity.menu;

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
import com.wellano.app.ddclient.activity.teahouse.BookingSelectPayActivity;
import com.wellano.app.ddclient.activity.teahouse.PayActivity;
import com.wellano.app.ddclient.activity.teahouse.TeahouseActivity;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.custom.ServerException;
import com.wellano.app.ddclient.entity.UserInfo;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.IDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCNormalHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity {

	// 主内容
	View mLayout;
	
	private TextView tv_name, tv_phone, tv_address, tv_room_name, tv_room_time,
			tv_contact_name, tv_contact_phone, tv_order, tv_order_time,
			tv_price, tv_pay_name, tv_pay, tv_state, tv_pay_submit;

	/**
	 * Zero-based pay method: 0 shows Alipay and any other value shows WeChat. The server's
	 * provider is one-based, so provider 2 becomes payType 1 (WeChat), and toPay sends 2 back.
	 */
	int payType = 0;
	String orderId = "";

	private ViewGroup rl_name;
	private ViewGroup rl_phone;
	private ViewGroup rl_addr;
	private ViewGroup rl_select_pay;

	private ViewGroup ll_submit_layout;

	ImageView iv_pay_img, iv_pay;

	/**
	 * Stays null while no receiver is registered, so initListener registers at most once and
	 * onDestroy unregisters only what was registered.
	 */
	RefreshReceiver receiver;

	private MVCHelper<Map<String, Object>> listViewHelper;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_info);
		ViewUtil.setBackBtn(this);
		ViewUtil.setHead(this, "订单详情");
		mLayout = findViewById(R.id.sv_main_layout);
		tv_name = (TextView) mLayout.findViewById(R.id.tv_name);
		tv_phone = (TextView) mLayout.findViewById(R.id.tv_phone);
		tv_address = (TextView) mLayout.findViewById(R.id.tv_address);
		tv_room_name = (TextView) mLayout.findViewById(R.id.tv_room_name);
		tv_room_time = (TextView) mLayout.findViewById(R.id.tv_room_time);
		tv_contact_name = (TextView) mLayout.findViewById(R.id.tv_contact_name);
		tv_contact_phone = (TextView) mLayout
				.findViewById(R.id.tv_contact_phone);
		tv_order = (TextView) mLayout.findViewById(R.id.tv_order);
		tv_order_time = (TextView) mLayout.findViewById(R.id.tv_order_time);
		tv_price = (TextView) mLayout.findViewById(R.id.tv_price);
		iv_pay_img = (ImageView) mLayout.findViewById(R.id.iv_pay_img);
		tv_pay_name = (TextView) mLayout.findViewById(R.id.tv_pay_name);
		tv_pay = (TextView) this.findViewById(R.id.tv_pay);
		iv_pay = (ImageView) this.findViewById(R.id.iv_pay);
		tv_state = (TextView) this.findViewById(R.id.tv_state);
		tv_pay_submit = (TextView) this.findViewById(R.id.tv_pay_submit);
		rl_name = (ViewGroup) mLayout.findViewById(R.id.rl_name);
		rl_phone = (ViewGroup) mLayout.findViewById(R.id.rl_phone);
		rl_addr = (ViewGroup) mLayout.findViewById(R.id.rl_addr);
		rl_select_pay = (ViewGroup) mLayout.findViewById(R.id.rl_select_pay);
		ll_submit_layout = (ViewGroup) this
				.findViewById(R.id.ll_submit_layout);
	}

	@Override
	protected void initListener() {
		rl_phone.setOnClickListener(this);
		rl_select_pay.setOnClickListener(this);

		if (receiver == null) {

			receiver = new RefreshReceiver();

			IntentFilter filter = new IntentFilter();
			// Priority only changes the delivery order among receivers of an ordered broadcast.
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

			filter.addAction("BROADCAST_REFRESH_USER");
			this.registerReceiver(receiver, filter);

		}
	}

	@Override
	protected void initData() {

		// Calling refresh on the helper runs MyDataSource.refresh and hands the returned map to
		// dataAdapter.notifyDataChanged; cancel, complete and the receiver reload the order
		// through this same call.
		listViewHelper = new MVCNormalHelper<Map<String, Object>>(mLayout);

		listViewHelper.setDataSource(new MyDataSource());

		listViewHelper.setAdapter(dataAdapter);

		listViewHelper.refresh();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (receiver != null) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_phone:

			// The number is read from tv_phone when the row is clicked, so it is the barPhone
			// value from the most recent load. The call starts only after the user confirms, and
			// ACTION_CALL needs the CALL_PHONE permission.
			final StringBuffer sb = new StringBuffer(tv_phone.getText().toString());
			AlertUtil.AlertDialog(this, "拨打电话", "确定拨打 " + sb.toString(),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + sb.toString()));
							startActivity(intent);
						}
					});
			break;
		case R.id.rl_select_pay:
			// The picker receives the current choice; its answer comes back through
			// onActivityResult.
			Intent intent = new Intent(this, BookingSelectPayActivity.class);
			intent.putExtra("payType", payType);
			startActivityForResult(intent, 0);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 1 with an intent counts, and requestCode is not checked. Any other
		// result, such as a cancelled picker, keeps the previous payType.
		if (resultCode == 1 && data != null) {
			payType = data.getExtras().getInt("payType");
			if (payType == 0) {
				tv_pay_name.setText("支付宝");
				iv_pay_img.setImageResource(R.drawable.ic_alipay);
			} else {
				tv_pay_name.setText("微信");
				iv_pay_img.setImageResource(R.drawable.ic_weixinpay);
			}

		}

	}

	/**
	 * Keeps the last delivered map. isEmpty is true only before the first delivery, because
	 * MyDataSource returns a non-null map unless it throws.
	 */
	private IDataAdapter<Map<String, Object>> dataAdapter = new IDataAdapter<Map<String, Object>>() {

		private Map<String, Object> data;

		@Override
		public void notifyDataChanged(Map<String, Object> data,
				boolean isRefresh) {
			this.data = data;
			// 返回数据更新界面
			AlertUtil.dismiss(OrderInfoActivity.this);

			tv_name.setText(CommonUtil.getMapStringValue(data, "companyName"));
			tv_phone.setText(CommonUtil.getMapStringValue(data, "barPhone"));
			tv_address.setText(CommonUtil.getMapStringValue(data, "address"));
			tv_room_name
					.setText(CommonUtil.getMapStringValue(data, "roomName"));
			tv_room_time.setText(CommonUtil
					.getMapStringValue(data, "beginTime")
					+ "~"
					+ CommonUtil.getMapStringValue(data, "endTime"));
			tv_contact_name.setText(CommonUtil.getMapStringValue(data,
					"fullName"));
			tv_contact_phone.setText(CommonUtil.getMapStringValue(data, "tel"));
			tv_order.setText(CommonUtil.getMapStringValue(data, "orderId"));
			tv_order_time.setText(CommonUtil.getMapStringValue(data,
					"createTime"));
			// An amount of "128.00" displays as "￥128.00元".
			tv_price.setText("￥"
					+ CommonUtil.getMapStringValue(data, "amount") + "元");
			// provider 1 gives 0 (Alipay) and provider 2 gives 1 (WeChat). A provider of 0 or
			// below falls back to 0, so the display always shows one of the two methods.
			payType = CommonUtil.getMapIntValue(data, "provider") > 0 ? CommonUtil
					.getMapIntValue(data, "provider") - 1
					: 0;
			if (payType == 0) {
				tv_pay_name.setText("支付宝");
				iv_pay_img.setImageResource(R.drawable.ic_alipay);
			} else {
				tv_pay_name.setText("微信");
				iv_pay_img.setImageResource(R.drawable.ic_weixinpay);
			}

			int state = CommonUtil.getMapIntValue(data, "state");

			// State 1 (unpaid) appends the price already written to tv_price, for example
			// stateName + "：￥128元". tv_price must therefore be set before this line.
			if (state == 1) {
				iv_pay.setVisibility(View.VISIBLE);
				tv_pay.setVisibility(View.VISIBLE);
				tv_state.setText(CommonUtil.getMapStringValue(data, "stateName")
						+ "：" + tv_price.getText().toString());
			} else {
				iv_pay.setVisibility(View.GONE);
				tv_pay.setVisibility(View.GONE);
				tv_state.setText(CommonUtil.getMapStringValue(data, "stateName"));
			}

			// Each label here must match the action chosen for the same state in the tv_pay_submit
			// listener below: 1 pay, 2 cancel, 3 complete, 4 to 6 refund, 7 comment. Any other
			// state hides the button, so the button is never shown without an action.
			if (state == 1) {
				tv_pay_submit.setText("付款");
				tv_pay_submit.setVisibility(View.VISIBLE);
			} else if (state == 2) {
				tv_pay_submit.setText("取消");
				tv_pay_submit.setVisibility(View.VISIBLE);
			} else if (state == 3) {
				tv_pay_submit.setText("完成");
				tv_pay_submit.setVisibility(View.VISIBLE);
			} else if (state == 4 || state == 5 || state == 6) {
				tv_pay_submit.setText("退款单");
				tv_pay_submit.setVisibility(View.VISIBLE);
			} else if (state == 7) {
				tv_pay_submit.setText("获取积分");
				tv_pay_submit.setVisibility(View.VISIBLE);
			} else {
				tv_pay_submit.setVisibility(View.GONE);
			}

			// The submit bar is first shown once an order has loaded.
			ll_submit_layout.setVisibility(View.VISIBLE);

			// Listeners are rebound on every load, so each one captures the values of the newest
			// order.
			final String companyId = CommonUtil.getMapStringValue(data,
					"companyId");

			rl_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toTeahouse(companyId);
				}
			});

			final ArrayList<String> list = new ArrayList<String>();
			final String companyName = CommonUtil.getMapStringValue(data,
					"companyName");
			final String averagePrice = CommonUtil.getMapDouble2ValueStr(data,
					"averagePrice");
			final String address = CommonUtil
					.getMapStringValue(data, "address");

			final String lat = CommonUtil.getMapStringValue(data, "lat");
			final String lng = CommonUtil.getMapStringValue(data, "lng");

			// Builds a single entry joined by "=" in the order companyId, companyName,
			// averagePrice, address, lat, lng, for example "12=Name=35.00=Addr=30.1=120.2".
			list.add(companyId + "=" + companyName + "=" + averagePrice + "="
					+ address + "=" + lat + "=" + lng);

			rl_addr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderInfoActivity.this,
							MapNavigationActivity.class);
					intent.putExtra("key", "");
					intent.putExtra("name", companyName);
					intent.putExtra("list", list);
					startActivity(intent);
				}
			});

			final String id = CommonUtil.getMapStringValue(data, "orderId");
			final String name = CommonUtil.getMapStringValue(data, "roomName");
			final String amount = CommonUtil.getMapStringValue(data, "amount");
			tv_pay_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// state is the local value captured when this listener was bound, so the
					// action follows the last load, not any later change on the server.
					if (state == 1) {
						toPay(id, name, amount);
					} else if (state == 2) {
						cancel(id);
					} else if (state == 3) {
						complete(id);
					} else if (state == 4 || state == 5 || state == 6) {
						refund(id);
					} else if (state == 7) {
						comment(id);
					}

				}
			});
		}

		public boolean isEmpty() {
			return data == null;
		}

		public Map<String, Object> getData() {
			return data;
		}
	};

	/**
	 * payType + 1 turns the zero-based choice back into the server's provider numbering: 0 becomes
	 * 1 and 1 becomes 2.
	 */
	public void toPay(String id, String name, String price) {
		Intent intent = new Intent(OrderInfoActivity.this, PayActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("payType", payType + 1);
		intent.putExtra("name", name);
		intent.putExtra("price", price);
		startActivity(intent);
	}

	public void toTeahouse(String companyId) {
		Intent intent = new Intent(this, TeahouseActivity.class);
		intent.putExtra("id", companyId);
		startActivity(intent);
	}

	/**
	 * Loads a single record: loadMore returns null and hasMore is always false, so the helper
	 * never pages.
	 */
	public class MyDataSource implements IDataSource<Map<String, Object>> {

		Exception exception;

		@Override
		public Map<String, Object> refresh() throws Exception {

			// Cleared first so an error from an earlier load cannot fail this one.
			exception = null;

			RequestParams params = new RequestParams();
			// The same intent id is also stored as "orderId" in the map, not taken from the
			// response.
			params.put("id", getIntent().getStringExtra("id"));

			final Map<String, Object> map = new HashMap<String, Object>();

			// The code reads exception and map right after this call, so it relies on syncGet
			// having run the handler before it returns.
			HttpUtil.syncGet(
					"https://api.example/api/member/tradeInfo",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// A response that fails checkStatus becomes a ServerException with the
							// server's msg, thrown after the call.
							if (!CommonUtil.checkStatus(response)) {
								exception = new ServerException(
										response.optString("msg"));
							} else {
								JSONObject o = response.optJSONObject("data");

								// Without a "data" object the map stays empty and is returned as a
								// normal result, not as an error.
								if (o != null) {
									map.put("logoUrl", o.optString("logoUrl"));
									map.put("companyId",
											o.optString("companyId"));
									map.put("companyName",
											o.optString("companyName"));
									map.put("description",
											o.optString("description"));
									map.put("barPhone",
											o.optString("barPhone"));
									map.put("address",
											o.optString("address"));
									map.put("lng", o.optString("lng"));

									map.put("lat", o.optString("lat"));
									map.put("roomName",
											o.optString("roomName"));
									map.put("beginTime",
											o.optString("beginTime"));
									map.put("endTime", o.optString("endTime"));
									map.put("amount", o.optString("amount"));
									map.put("faceUrl", o.optString("faceUrl"));
									map.put("fullName", o.optString("fullName"));
									map.put("sex", o.optString("sex"));
									map.put("sexName", o.optString("sexName"));
									map.put("tel", o.optString("tel"));
									map.put("createTime",
											o.optString("createTime"));
									// state and provider are stored as strings; dataAdapter reads
									// them back with getMapIntValue.
									map.put("state", o.optString("state"));
									map.put("stateName",
											o.optString("stateName"));
									map.put("provider",
											o.optString("provider"));
									map.put("providerName",
											o.optString("providerName"));
									map.put("averagePrice", o.optString("averagePrice"));
									map.put("orderId", getIntent().getStringExtra("id"));
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// Transport or HTTP failures are wrapped so refresh can rethrow them.
							exception = new Exception(throwable);
						}
					});

			// Throwing passes the failure to the helper instead of delivering a partial or empty
			// map.
			if (exception != null) {
				throw exception;
			}

			return map;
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

	/**
	 * Shows a loading dialog, then sends a GET with the order id; onFinish closes the dialog
	 * whether the request succeeds or fails. On an accepted response it reloads the order so the
	 * state and button update, then shows a confirmation. A rejected response shows the server's
	 * msg as a toast.
	 */
	private void cancel(String id) {
		AlertUtil.showLoadingMessage(OrderInfoActivity.this);
		RequestParams params = new RequestParams();
		params.put("id", id);

		HttpUtil.asyncGet("https://api.example/api/member/refund",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						AlertUtil.dismiss(OrderInfoActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (!CommonUtil.checkStatus(response)) {
							Toast.makeText(ctx, response.optString("msg"),
									Toast.LENGTH_SHORT).show();
						} else {

							listViewHelper.refresh();

							AlertUtil
									.alertMainMessage(OrderInfoActivity.this, "取消成功");

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						AlertUtil.showErrorMessage(OrderInfoActivity.this, "取消失败");
					}
				});
	}

	/**
	 * Same flow as cancel but against the finished endpoint: reload and confirm on success, show
	 * the server msg when rejected.
	 */
	private void complete(String id) {
		AlertUtil.showLoadingMessage(OrderInfoActivity.this);
		RequestParams params = new RequestParams();

		params.put("id", id);

		HttpUtil.asyncGet("https://api.example/api/member/finished", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						AlertUtil.dismiss(OrderInfoActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (!CommonUtil.checkStatus(response)) {
							Toast.makeText(ctx, response.optString("msg"),
									Toast.LENGTH_SHORT).show();
						} else {

							listViewHelper.refresh();

							AlertUtil
									.alertMainMessage(OrderInfoActivity.this, "操作成功");

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						AlertUtil.showErrorMessage(OrderInfoActivity.this, "操作失败");
					}
				});

	}

	/**
	 * Opens the refund screen for this order id.
	 */
	private void refund(String id) {
		Intent intent = new Intent(this, RefundActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * Opens the comment screen for this order id.
	 */
	private void comment(String id) {
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * A missing or 0 "type" extra updates only the contact name from the stored user info, with no
	 * request. Any other type shows a loading dialog and reloads the whole order;
	 * notifyDataChanged closes that dialog.
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// 写入接收广播后的执行动作
				int type = intent.getIntExtra("type", 0);
				if (type == 0) {
					UserInfo userInfo = CommonUtil.getUserInfo();
					tv_contact_name.setText(userInfo.getFullName());

				} else {
					AlertUtil.showLoadingMessage(OrderInfoActivity.this);
					listViewHelper.refresh();
				}
			}
		}
	}

}
