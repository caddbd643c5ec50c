/*
 * Shows the refund detail of one order: amount, paying account and up to three progress steps.
 * MyDataSource.refresh sends the id extra from the starting intent to the refund-info endpoint and
 * parses the reply into a single map. The MVC helper hands that map to dataAdapter.
 * notifyDataChanged then fills the fixed header views and uses the state of the first progress
 * entry to decide how many step rows to reveal.
 */
package com.wellano.app.ddclient.activity.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.custom.ServerException;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.IDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCNormalHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity {

	// -------------------listView--------------------
	private MVCHelper<Map<String, Object>> listViewHelper;

	View mLayout;
	private TextView tv_price;
	private TextView tv_name;
	private TextView tv_info;
	ImageView iv_state1;
	ImageView iv_state2;
	ImageView iv_state3;
	private TextView tv_info1;
	private TextView tv_info2;
	private TextView tv_info3;
	private TextView tv_time1;
	private TextView tv_time2;
	private TextView tv_time3;
	private ViewGroup ll_state1;
	private ViewGroup ll_state2;
	private ViewGroup ll_state3;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_refund);
		ViewUtil.setBackBtn(this);
		ViewUtil.setHead(this, "退款详情");
		mLayout = findViewById(R.id.sv_main_layout);
		tv_price = (TextView) mLayout.findViewById(R.id.tv_price);
		tv_name = (TextView) mLayout.findViewById(R.id.tv_name);
		tv_info = (TextView) mLayout.findViewById(R.id.tv_info);
		iv_state1 = (ImageView) mLayout.findViewById(R.id.iv_state1);
		iv_state2 = (ImageView) mLayout.findViewById(R.id.iv_state2);
		iv_state3 = (ImageView) mLayout.findViewById(R.id.iv_state3);
		tv_info1 = (TextView) mLayout.findViewById(R.id.tv_info1);
		tv_info2 = (TextView) mLayout.findViewById(R.id.tv_info2);
		tv_info3 = (TextView) mLayout.findViewById(R.id.tv_info3);
		tv_time1 = (TextView) mLayout.findViewById(R.id.tv_time1);
		tv_time2 = (TextView) mLayout.findViewById(R.id.tv_time2);
		tv_time3 = (TextView) mLayout.findViewById(R.id.tv_time3);
		ll_state1 = (ViewGroup) mLayout.findViewById(R.id.ll_state1);
		ll_state2 = (ViewGroup) mLayout.findViewById(R.id.ll_state2);
		ll_state3 = (ViewGroup) mLayout.findViewById(R.id.ll_state3);

	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		// Wraps mLayout, so initView must already have assigned it; the helper then calls
		// MyDataSource.refresh and passes the resulting map to dataAdapter.
		listViewHelper = new MVCNormalHelper<Map<String, Object>>(
				mLayout);
		listViewHelper.setDataSource(new MyDataSource());
		listViewHelper.setAdapter(dataAdapter);
		listViewHelper.refresh();
	}

	public class MyDataSource implements
			IDataSource<Map<String, Object>> {
		/**
		 * Written by the response callbacks and read by refresh after the request returns; it
		 * carries a server or transport error out of the handler so refresh can throw it.
		 */
		Exception exception;

		@Override
		public Map<String, Object> refresh() throws Exception {
			// Cleared first so an error left over from an earlier refresh does not fail this one.
			exception = null;
			RequestParams requestParams = new RequestParams();
			requestParams.put("id", getIntent().getStringExtra("id"));
			final Map<String, Object> map = new HashMap<String, Object>();
			// 同步获取数据
			HttpUtil.syncGet("https://app-backend.example/api/member/refundInfo",
					requestParams, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							// A reply that fails the status check becomes a ServerException
							// carrying the server's msg, and the map stays empty.
							if (!CommonUtil.checkStatus(response)) {
								exception = new ServerException(response
										.optString("msg"));
								return;
							} else {

								JSONObject o = response.optJSONObject("data");
								// Without a data object the map is returned empty, with no amount,
								// providerName or info keys.
								if (o != null) {
									map.put("amount", o.optString("amount"));
									map.put("providerName",
											o.optString("providerName"));
									// Each progress entry is copied into its own map that keeps
									// only stateName, createTime, description and state as
									// strings; a missing or empty info array still stores an empty
									// list.
									List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
									JSONArray inf = o.optJSONArray("info");
									if (inf != null && inf.length() > 0) {
										for (int j = 0; j < inf.length(); j++) {
											JSONObject jb = inf.optJSONObject(j);
											HashMap<String, Object> tempMap = new HashMap<String, Object>();
											tempMap.put("stateName",
													jb.optString("stateName"));
											tempMap.put("createTime",
													jb.optString("createTime"));
											tempMap.put("description",
													jb.optString("description"));
											tempMap.put("state",
													jb.optString("state"));
											info.add(tempMap);
										}
									}
									map.put("info", info);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							exception = new Exception(throwable);
						}

					});
			// This check relies on syncGet having already run the handler's callbacks before it
			// returns, so that exception holds their outcome.
			if (exception != null) {
				throw exception;
			}
			return map;
		}

		/**
		 * The refund record is a single page, so loading more yields nothing and hasMore is always
		 * false.
		 */
		@Override
		public Map<String, Object> loadMore() throws Exception {
			return null;
		}

		@Override
		public boolean hasMore() {
			return false;
		}

	}

	// dataAdapter

	private IDataAdapter<Map<String, Object>> dataAdapter = new IDataAdapter<Map<String, Object>>() {
		Map<String, Object> data;

		@Override
		public void notifyDataChanged(Map<String, Object> data,
				boolean isRefresh) {
			this.data = data;

			tv_price.setText("￥"
					+ CommonUtil.getMapDouble2ValueStr(data, "amount") + "元");
			tv_name.setText(CommonUtil.getMapStringValue(data, "providerName")
					+ "支付账户");

			// The state of the first info entry decides the layout, and rows are filled from the
			// end of the list back to entry 0. For example, state 5 puts entry 1 in row one and
			// entry 0 in row two, so that state needs at least two entries and state 6 needs
			// three.
			if (data.containsKey("info") && data.get("info") != null) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) data
						.get("info");
				if (list.size() > 0) {
					int state = CommonUtil.getMapIntValue(list.get(0), "state");
					// Any state other than 4, 5 or 6, or an empty list, leaves every step row and
					// tv_info as the layout set them, because rows are only ever made visible
					// here.
					if (state == 4) {
						tv_info1.setText(CommonUtil.getMapStringValue(
								list.get(0), "description"));
						tv_time1.setText(CommonUtil.getMapStringValue(
								list.get(0), "createTime"));
						ll_state1.setVisibility(View.VISIBLE);
						tv_info.setText("3-7个工作日");
					} else if (state == 5) {
						tv_info1.setText(CommonUtil.getMapStringValue(
								list.get(1), "description"));
						tv_time1.setText(CommonUtil.getMapStringValue(
								list.get(1), "createTime"));
						ll_state1.setVisibility(View.VISIBLE);
						tv_info2.setText(CommonUtil.getMapStringValue(
								list.get(0), "description"));
						tv_time2.setText(CommonUtil.getMapStringValue(
								list.get(0), "createTime"));
						ll_state2.setVisibility(View.VISIBLE);
						tv_info.setText("3-7个工作日");
					} else if (state == 6) {
						tv_info1.setText(CommonUtil.getMapStringValue(
								list.get(2), "description"));
						tv_time1.setText(CommonUtil.getMapStringValue(
								list.get(2), "createTime"));
						ll_state1.setVisibility(View.VISIBLE);
						tv_info2.setText(CommonUtil.getMapStringValue(
								list.get(1), "description"));
						tv_time2.setText(CommonUtil.getMapStringValue(
								list.get(1), "createTime"));
						ll_state2.setVisibility(View.VISIBLE);
						tv_info3.setText(CommonUtil.getMapStringValue(
								list.get(0), "description"));
						tv_time3.setText(CommonUtil.getMapStringValue(
								list.get(0), "createTime"));
						ll_state3.setVisibility(View.VISIBLE);
						tv_info.setText("已到帐");
					}
				}
			}
		}

		@Override
		public boolean isEmpty() {
			// True only while no map has been stored through notifyDataChanged.
			return data == null;
		}

		@Override
		public Map<String, Object> getData() {
			return data;
		}

	};

}
