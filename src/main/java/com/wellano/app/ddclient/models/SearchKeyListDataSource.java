/*
 * Loads merchant search results for a keyword one page at a time and turns each JSON entry into a
 * string map. refresh waits up to about five seconds for a location fix, then loads page 1, and
 * loadMore asks for the next page. The fields page, maxPage and totalCount carry paging state
 * between calls. An empty page lowers maxPage, which makes hasMore false. Filters set through the
 * setters apply from the next load on. Right after syncGet returns, the code reads the exception
 * field and the list that the response handler filled.
 */
package com.wellano.app.ddclient.models;

import android.app.Activity;
import android.os.Handler;

import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.base.MyApplication;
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

/**
 * 商户列表的数据源
 */
public class SearchKeyListDataSource implements IDataSource<List<Map<String, Object>>> {
    
	/**
	 * Number of the last page that returned items; it only moves forward in loading, and hasMore
	 * compares it with maxPage.
	 */
	private int page = 1;
	/**
	 * Upper bound for paging; an empty page sets it to the current page, so at most ten pages are
	 * loaded.
	 */
	private int maxPage = 10;
	/**
	 * Items received since the last page-1 load, sent as the offset "i"; after two pages of 10
	 * items it is 20.
	 */
	int totalCount = 0;
	String key;
	String distance = "0";
	/**
	 * Price filter is sent only when priceBegin is non-null, and then priceEnd goes with it.
	 */
	String priceBegin = null;
	String priceEnd = null;
	String sequence = "1";
    /**
     * Set by the response handler and thrown by loading once the request returns.
     */
    Exception exception;
    public Handler handler = new Handler();
    Activity mContext;

    public SearchKeyListDataSource(Activity mContext, String key) {
    	this.mContext = mContext;
    	this.key = key;
    }

    @Override
    public List<Map<String,Object>> refresh() throws Exception {
    	// refresh restores the cap of 10 before loading again.
    	maxPage = 10;
    	MyApplication application = MyApplication.getApplication();
    	// Without a location, refresh first asks the application to start locating and then polls
    	// for the result.
    	if(application.getmLatLng() == null) {
    	    // startLocation is posted to the activity's main looper, and the current thread stays
    	    // in the polling loop below.
    	    Handler handler = new Handler(mContext.getMainLooper());
    	    handler.post(new Runnable() {
				@Override
				public void run() {
					application.startLocation();
				}
    	    });
    	    // Checks every 100 ms while elapsed time is at most 5000 ms, so about 50 checks before
    	    // giving up.
    	    long startTime = System.currentTimeMillis();
    	    do {
				//等待定位结果，定位成功后立即加载，最多约5秒
    	    	if(application.getmLatLng() != null){
    	    		return loading(1);
    	    	}
    	    	Thread.sleep(100);  
    	    }while((System.currentTimeMillis()-startTime) <= 5000);
    	    // No location fix within the window ends the refresh with a network error instead of
    	    // an unlocated search.
    	    throw new ServerException("网络异常");
    	}
        return loading(1);
    }
    
    @Override
    public List<Map<String,Object>> loadMore() throws Exception {
        // page only advances on a non-empty page, so after an empty page this asks for that same
        // next number again.
        return loading(page + 1);
    }

    private List<Map<String, Object>> loading(final int pageNo) throws Exception {
    	// Cleared first so that a failure from an earlier call is not thrown again.
    	exception = null;
        // A page-1 load restarts the offset, because the server is given an item count rather than
        // a page number.
        if(pageNo == 1){
			totalCount = 0;
		}
        RequestParams params = new RequestParams();
    	params.put("i", totalCount);
    	params.put("q", key);
    	params.put("distance", distance);
    	if (priceBegin != null) {
    		params.put("priceBegin", priceBegin);
    		params.put("priceEnd", priceEnd);
		}
    	params.put("sequence", sequence);
    	LatLng latLng = MyApplication.getApplication().getmLatLng();
    	// Coordinates are added only when known; loadMore does not wait for a location.
    	if(latLng != null){
    		params.put("lng", latLng.longitude);
    		params.put("lat", latLng.latitude);
    	}
    	System.out.println(params.toString());
    	final List<Map<String, Object>> mList = new ArrayList<Map<String,Object>>();
    	HttpUtil.syncGet("https://ddservice.example/api/member/company", params, new JsonHttpResponseHandler(){
    		@Override
    		public void onSuccess(int statusCode,
    				org.apache.http.Header[] headers,
    				JSONObject response) {
    			// checkStatus is false for any non-zero code, and a code of 1 also logs the user
    			// out.
    			if(!CommonUtil.checkStatus(response)){
    				exception = new ServerException(response.optString("msg"));
    			}else{
    				JSONArray jsonArray = response.optJSONArray("data");
    				if(jsonArray != null && jsonArray.length() > 0){
    					for (int i=0;i<jsonArray.length();i++) {
    						JSONObject jsonObject = jsonArray.optJSONObject(i);
    						Map<String, Object> item = new HashMap<String, Object>();
    						item.put("id",jsonObject.optString("id"));
    						item.put("logoUrl",jsonObject.optString("logoUrl"));
    						item.put("companyName",jsonObject.optString("companyName"));
    						item.put("averagePrice",jsonObject.optString("averagePrice"));
    						item.put("description",jsonObject.optString("description"));
    						item.put("averageStar",jsonObject.optString("averageStar"));
    						item.put("totalComment",jsonObject.optString("totalComment"));
    						item.put("address",jsonObject.optString("address"));
    						item.put("lng",jsonObject.optString("lng"));
    						item.put("lat",jsonObject.optString("lat"));
    						item.put("distance",jsonObject.optString("distance"));
    						item.put("recommend",jsonObject.optString("recommend"));
    						mList.add(item);
    					}
    					// Records the page as loaded only when it had items.
    					page = pageNo;
    				}else{
    					// Empty data ends paging; for example, if page 3 had items and page 4 is
    					// empty, page stays 3, maxPage becomes 3, and hasMore is false.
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
    	// totalCount grows only on success, so a failed page does not shift the next offset.
    	if(exception != null) {
    		throw exception;
    	}else{
			totalCount += mList.size();
    	}

        return mList;
    }

    @Override
    public boolean hasMore() {
        return page < maxPage;
    }

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPriceBegin() {
		return priceBegin;
	}

	public void setPriceBegin(String priceBegin) {
		this.priceBegin = priceBegin;
	}

	public String getPriceEnd() {
		return priceEnd;
	}

	public void setPriceEnd(String priceEnd) {
		this.priceEnd = priceEnd;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	
}
