/*
 * Loads the member's points history page by page for the IDataSource paging interface and keeps
 * the activity in step with the current point value. loading sends the "i" offset of records
 * already received. A good response carries a data object with a point value and a points array of
 * records, each turned into a string map. When the point value differs from the one in the stored
 * UserInfo, loading calls the activity's initData with the new value.
 */
package com.wellano.app.ddclient.models;

import android.os.Handler;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.activity.menu.IntegralListActivity;
import com.wellano.app.ddclient.custom.ServerException;
import com.wellano.app.ddclient.entity.UserInfo;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.shizhefei.mvc.IDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralListDataSource implements
		IDataSource<List<Map<String, Object>>> {

	Exception exception;
	private int page = 1;
	private int maxPage = 10;
	// 返回数据的起始序号，起始为0
	int totalCount = 0;
	/**
	 * Typed as the concrete activity because loading calls its initData.
	 */
	IntegralListActivity mContext;
	RequestParams params = new RequestParams();

	public Handler handler = new Handler();

	public IntegralListDataSource(IntegralListActivity context) {
		this.mContext = context;
	}

	@Override
	public List<Map<String, Object>> refresh() throws Exception {
		// refresh restores the cap of 10 before loading again.
		maxPage = 10;
		return loading(1);
	}

	@Override
	public List<Map<String, Object>> loadMore() throws Exception {
		return loading(page + 1);
	}

	private List<Map<String, Object>> loading(final int pageNo) throws Exception {
		exception = null;

		if (pageNo == 1) {
			totalCount = 0;
		}
		// Shared params object; totalCount is put as i before each send.
		params.put("i", totalCount);

		final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		final String url = "https://service.example/api/member/point";
		// The result is read right after this call, so the handler must have run by the time
		// syncGet returns.
		HttpUtil.syncGet(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (!CommonUtil.checkStatus(response)) {
					exception = new ServerException(response.optString("msg"));
				} else {
					JSONObject data = response.optJSONObject("data");
					// A missing or empty data object leaves page, maxPage and the list unchanged,
					// so the load returns nothing and hasMore keeps its previous answer.
					if (data != null&&data.length() > 0) {
						String point = data.optString("point");
						
						UserInfo userInfo = CommonUtil.getUserInfo();
						// Calls getPoint on CommonUtil.getUserInfo, so that user info must be
						// available here; initData runs only when the value changed, e.g. stored
						// "100" and received "120".
						if (point!=null&&!userInfo.getPoint().equals(point)) {
							// Runs inside the response handler, before loading returns.
							mContext.initData(point);
						}
						JSONArray dataArr = data.optJSONArray("points");
						if (dataArr != null && dataArr.length() > 0) {
							for (int i = 0; i < dataArr.length(); i++) {
								JSONObject o = dataArr.optJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("type", o.optString("type"));
								map.put("typeName", o.optString("typeName"));
								map.put("tradeId", o.optString("tradeId"));
								map.put("point", o.optString("point"));
								map.put("balance", o.optString("balance"));
								map.put("description", o.optString("description"));
								map.put("createTime", o.optString("createTime"));
								list.add(map);
							}
							// Records arrived, so page moves to the requested number; e.g.
							// loading(2) sets page to 2.
							page = pageNo;
						} else {
							// Empty points array: maxPage drops to page, and hasMore stays false
							// until refresh.
							maxPage = page;
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				exception = new Exception(throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				exception = new Exception(throwable);
			}

		});

		if (exception != null) {
			throw exception;
		}

		// Next offset; a failed load throws before this line and keeps the old value.
		totalCount += list.size();
		return list;
	}

	@Override
	public boolean hasMore() {
		return page < maxPage;
	}

}
