/*
 * Supplies a fixed two-entry list of point records for the IDataSource paging interface, without
 * any network request. refresh and loadMore both call loading, which puts PageIndex into params
 * and builds the same two maps on every call.
 */
package com.wellano.app.ddclient.models;

import android.app.Activity;
import android.os.Handler;

import com.loopj.android.http.RequestParams;
import com.shizhefei.mvc.IDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionListDataSource4 implements IDataSource<List<Map<String, Object>>> {

	Exception exception;
	private int page = 1;
	private int maxPage =10;
	Activity mContext;
	RequestParams params = new RequestParams();
	public Handler handler = new Handler();

	public CollectionListDataSource4(Activity context) {
		this.mContext = context;
	}

	@Override
	public List<Map<String, Object>> refresh() throws Exception {
		return loading(1);
	}

	@Override
	public List<Map<String, Object>> loadMore() throws Exception {
		// page is never advanced here, so this always asks for page 2.
		return loading(page + 1);
	}

	private List<Map<String, Object>> loading(int pageNo) throws Exception {
		exception = null;

		params.put("PageIndex", pageNo);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Each call returns two new maps with info, time, type (0 and 1) and num (100 and 1000);
        // the first two values are strings and the last two are Integers.
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("info", "预约成功");
        map1.put("time", "2015-12-12 12:00");
        map1.put("type", 0);
        map1.put("num", 100);
		list.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("type", 1);
        map2.put("info", "积分兑换");
        map2.put("time", "2015-12-12 12:00");
        map2.put("num", 1000);
		list.add(map2);
		if (exception != null) {
			throw exception;
		}

		return list;
	}

	@Override
	public boolean hasMore() {
		// loading changes neither page nor maxPage, so this stays 1 < 10 and returns true on every
		// call.
		return page <maxPage;
	}

}
