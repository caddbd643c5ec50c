/*
 * Fetches the home screen in one request and packs it into a HomeData. The HomeData holds the
 * response's data.msg, its slider entries as banner maps and its company entries as content maps.
 * refresh and loadMore both call loading, which sends no parameters, and hasMore always answers
 * false, so the source reports no further pages. The handler keeps status-check or transport
 * errors in exception, and loading throws them after syncGet returns.
 */
package com.wellano.app.ddclient.models;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.custom.ServerException;
import com.wellano.app.ddclient.entity.HomeData;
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

public class HomeListDataSource implements IDataSource<HomeData> {
	Exception exception;
	private int page = 1;
	private int maxPage = 5;
	Activity mContext;

	public HomeListDataSource(Activity context) {
		this.mContext = context;
	}

	@Override
	public HomeData refresh() throws Exception {
		maxPage = 5;
		return loading(1);
	}

	@Override
	public HomeData loadMore() throws Exception {
		// Sends the same request as refresh, since loading does not use pageNo in the query.
		return loading(page + 1);
	}

	/**
	 * The page field is set only after a successful response.
	 */
	private HomeData loading(final int pageNo) throws Exception {
		// Left empty: the home request carries no query parameters.
		RequestParams params = new RequestParams();
		exception = null;

		// Created before the request, so a response without a data object still returns a HomeData
		// with empty lists and an empty msg.
		final HomeData homeData = new HomeData();

		final String url = "https://service.example/api/member/home";
		// Results are read right after this call, so the handler must have completed by the time
		// syncGet returns.
		HttpUtil.syncGet(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				if (!CommonUtil.checkStatus(response)) {
					exception = new ServerException(response.optString("msg"));
				} else {

					JSONObject o = response.optJSONObject("data");

					if (o != null) {
						homeData.setMsg(o.optString("msg"));
						// Built first and set even when empty, replacing the HomeData's initial
						// list.
						List<Map<String, Object>> sliderList = new ArrayList<Map<String, Object>>();
						JSONArray slider = o.optJSONArray("slider");
						if (slider != null && slider.length() > 0) {
							for (int j = 0; j < slider.length(); j++) {
								JSONObject jb = slider
										.optJSONObject(j);
								Map<String, Object> map0 = new HashMap<String, Object>();
								map0.put("id", jb.optString("id"));
								map0.put("type", jb.optString("type"));
								// imgUrl is the key that HomeData.getBannerListString reads.
								map0.put("imgUrl", jb.optString("imgUrl"));
								map0.put("refId", jb.optString("refId"));

								sliderList.add(map0);
							}
						}
						homeData.setBannerList(sliderList);

						// Each company map gets the same keys as the entries built by
						// CollectionListDataSource.
						List<Map<String, Object>> companyList = new ArrayList<Map<String, Object>>();

						JSONArray company = o.optJSONArray("company");

						if (company != null && company.length() > 0) {
							for (int j = 0; j < company.length(); j++) {
								JSONObject jb = company
										.optJSONObject(j);
								Map<String, Object> map0 = new HashMap<String, Object>();
								map0.put("id", jb.optString("id"));
								map0.put("logoUrl", jb.optString("logoUrl"));
								map0.put("companyName",
										jb.optString("companyName"));
								map0.put("averagePrice",
										jb.optString("averagePrice"));
								map0.put("description",
										jb.optString("description"));
								map0.put("averageStar",
										jb.optString("averageStar"));
								map0.put("totalComment",
										jb.optString("totalComment"));
								map0.put("address", jb.optString("address"));
								map0.put("lng", jb.optString("lng"));
								map0.put("lat", jb.optString("lat"));
								map0.put("recommend", jb.optString("recommend"));
								companyList.add(map0);
							}
						}
						homeData.setContentList(companyList);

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
		// Thrown before page is updated, so a failure keeps the previous page.
		if (exception != null) {
			throw exception;
		}
		// page follows the last successful request; in this class only loadMore reads it.
		page = pageNo;
		return homeData;
	}

	@Override
	public boolean hasMore() {
		// Always false, whatever page holds or the response contained.
		return false;
	}
}
