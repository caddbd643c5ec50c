/*
 * Loads the member's messages page by page for the IDataSource paging interface. loading sends the
 * "i" offset of messages already received and turns each entry of the "data" array into a map of
 * string fields, including view. page advances only when messages arrive, and an empty reply caps
 * maxPage at page. Handler or transport errors are stored in exception and thrown after the
 * request returns.
 */
package com.wellano.app.ddclient.models;

import android.app.Activity;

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

public class MessageListDataSource implements
		IDataSource<List<Map<String, Object>>> {
	Exception exception;
	private int page = 1;
	private int maxPage = 10;
	// 返回数据的起始序号，起始为0
	int totalCount = 0;
	Activity mContext;

	public MessageListDataSource(Activity context) {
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

		// A refresh resets the offset so the list restarts from the first message.
		if (pageNo == 1) {
			totalCount = 0;
		}
		// A fresh params object on each call.
		RequestParams params = new RequestParams();
		params.put("i", totalCount);
		final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		final String url = "https://service.example/api/member/msg";
		// The handler must have run by the time syncGet returns, because exception and list are
		// read right after.
		HttpUtil.syncGet(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				if (!CommonUtil.checkStatus(response)) {
					exception = new ServerException(response.optString("msg"));
				} else {

					JSONArray dataArr = response.optJSONArray("data");

					// A missing array and an empty array are treated the same: both end paging.
					if (dataArr != null && dataArr.length() > 0) {
						for (int j = 0; j < dataArr.length(); j++) {
							JSONObject jb = dataArr.optJSONObject(j);
							Map<String, Object> map0 = new HashMap<String, Object>();
							map0.put("id", jb.optString("id"));
							map0.put("type", jb.optString("type"));
							map0.put("typeName", jb.optString("typeName"));
							map0.put("content", jb.optString("content"));
							map0.put("refId", jb.optString("refId"));
							map0.put("createTime", jb.optString("createTime"));
							map0.put("view", jb.optString("view"));

							list.add(map0);
						}

						// e.g. loadMore from page 1 calls loading(2); when results arrive, page
						// becomes 2.
						page = pageNo;
					} else {
						// With page 4 and an empty reply, maxPage becomes 4, and 4 < 4 makes
						// hasMore false.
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

		// Counts every message received since the last refresh; pages of 10, 10 and 5 give offsets
		// 0, 10, 20 and then 25.
		totalCount += list.size();
		return list;
	}

	@Override
	public boolean hasMore() {
		// Also limits a session to ten pages unless the server returns an empty page first.
		return page < maxPage;
	}

}
