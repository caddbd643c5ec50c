/*
 * Loads the member's favorites list page by page for the IDataSource paging interface. refresh and
 * loadMore both go through loading, which sends the count of items already received as the "i"
 * offset. It turns each JSON object in "data" into a string map and updates page, maxPage and
 * totalCount. The response handler stores server-status or transport errors in exception, and
 * loading throws them after the request returns.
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

public class CollectionListDataSource implements
		IDataSource<List<Map<String, Object>>> {

	/**
	 * Set by the response handler and read after syncGet returns; cleared at the start of each
	 * load.
	 */
	Exception exception;
	/**
	 * Last page that returned data; advanced only on a non-empty response.
	 */
	private int page = 1;
	/**
	 * Upper bound for hasMore; lowered to page when a request comes back empty.
	 */
	private int maxPage = 10;
	// 返回数据的起始序号，起始为0
	int totalCount = 0;
	Activity mContext;
	/**
	 * Shared across loads; each load puts i into this same object before sending.
	 */
	RequestParams params = new RequestParams();

	public Handler handler = new Handler();

	public CollectionListDataSource(Activity context) {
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
		// loadMore requests page + 1, but the offset actually sent is totalCount, not the page
		// number.
		return loading(page + 1);
	}

	private List<Map<String, Object>> loading(final int pageNo) throws Exception {
		exception = null;

		// Starting over resets the offset so the server returns from the first item.
		if (pageNo == 1) {
			totalCount = 0;
		}
		params.put("i", totalCount);
		final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		final String url = "https://service.example/api/member/favorites";
		// The code below reads exception and list right after this call, so it depends on the
		// handler having run by the time syncGet returns.
		HttpUtil.syncGet(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (!CommonUtil.checkStatus(response)) {
					exception = new ServerException(response.optString("msg"));
				} else {
					JSONArray dataArr = response.optJSONArray("data");
					if (dataArr != null && dataArr.length() > 0) {
						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject o = dataArr.optJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", o.optString("id"));
							map.put("logoUrl", o.optString("logoUrl"));
							map.put("companyName", o.optString("companyName"));
							map.put("averagePrice", o.optString("averagePrice"));
							map.put("description", o.optString("description"));
							map.put("averageStar", o.optString("averageStar"));
							map.put("totalComment", o.optString("totalComment"));
							map.put("address", o.optString("address"));
							map.put("lng", o.optString("lng"));
							map.put("lat", o.optString("lat"));
							map.put("recommend", o.optString("recommend"));
							list.add(map);
						}
						// Example: page is 2, loadMore calls loading(3) and 15 items arrive, so
						// page becomes 3 and totalCount grows by 15 below.
						page = pageNo;
					} else {
						// An empty or missing array ends paging: with page 3, maxPage becomes 3
						// and hasMore turns false until refresh restores 10.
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

		// Added only after success, so a failed load leaves the next offset unchanged; e.g. loads
		// of 20 and 20 items give offsets 0, 20, then 40.
		totalCount += list.size();
		return list;
	}

	@Override
	public boolean hasMore() {
		// Also caps paging at ten pages: after page 10 loads, 10 < 10 is false.
		return page < maxPage;
	}

}
