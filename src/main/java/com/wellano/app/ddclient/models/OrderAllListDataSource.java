/*
 * Loads the member's orders, filtered by the state given at construction, for the IDataSource
 * paging interface. loading sends state and the "i" offset of orders already received. It maps
 * each entry of "data" to a string map with company, roomName, beginTime, endTime, amount and
 * state fields. Errors set by the response handler are thrown after the request returns, and page,
 * maxPage and totalCount are updated as in the other list sources. hasMore always returns false.
 */
package com.wellano.app.ddclient.models;

import android.app.Activity;
import android.os.Handler;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.custom.ServerException;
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

public class OrderAllListDataSource implements
		IDataSource<List<Map<String, Object>>> {

	Exception exception;

	private int page = 1;
	private int maxPage = 10;
	/**
	 * Sent with every request as the "state" query value; fixed for the lifetime of the source.
	 */
	int state = 0;
	// 返回数据的起始序号，起始为0
	int totalCount = 0;

	Activity mContext;

	/**
	 * Shared across loads; state and i are put into it again before each send.
	 */
	RequestParams params = new RequestParams();
	public Handler handler = new Handler();

	public OrderAllListDataSource(Activity context, int state) {
		this.mContext = context;
		this.state = state;
	}

	/**
	 * Unlike most of the other sources, refresh leaves maxPage as it is.
	 */
	@Override
	public List<Map<String, Object>> refresh() throws Exception {

		return loading(1);
	}

	@Override
	public List<Map<String, Object>> loadMore() throws Exception {

		return loading(page + 1);
	}

	private List<Map<String, Object>> loading(final int pageNo)
			throws Exception {
		exception = null;

		// Page 1 restarts the offset at 0.
		if (pageNo == 1) {
			totalCount = 0;
		}
		params.put("state", state);
		params.put("i", totalCount);
		final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		final String url = "https://service.example/api/member/trade";
		// exception and list are read right after this call, so the handler must have run by the
		// time syncGet returns.
		HttpUtil.syncGet(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (!CommonUtil.checkStatus(response)) {
					exception = new ServerException(response.optString("msg"));
				} else {

					JSONArray data = response.optJSONArray("data");
					if (data != null && data.length() > 0) {
						for (int j = 0; j < data.length(); j++) {
							JSONObject jb = data.optJSONObject(j);
							Map<String, Object> map0 = new HashMap<String, Object>();
							map0.put("id", jb.optString("id"));
							map0.put("logoUrl", jb.optString("logoUrl"));
							map0.put("companyId", jb.optString("companyId"));
							map0.put("companyName", jb.optString("companyName"));
							map0.put("roomName", jb.optString("roomName"));
							map0.put("beginTime", jb.optString("beginTime"));
							map0.put("endTime", jb.optString("endTime"));
							map0.put("amount", jb.optString("amount"));
							map0.put("createTime", jb.optString("createTime"));
							map0.put("state", jb.optString("state"));
							map0.put("stateName", jb.optString("stateName"));
							map0.put("provider", jb.optString("provider"));
							list.add(map0);
						}
						// Set only when orders arrived; e.g. loading(2) with 8 orders sets page to
						// 2, and totalCount grows by 8.
						page = pageNo;
					} else {
						// An empty reply lowers maxPage to the current page.
						maxPage = page;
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

		// Offset for the next load; failed loads throw first and leave it unchanged.
		totalCount += list.size();
		return list;
	}

	@Override
	public boolean hasMore() {

		// Returns false whatever page and maxPage hold.
		return false;
	}

}
