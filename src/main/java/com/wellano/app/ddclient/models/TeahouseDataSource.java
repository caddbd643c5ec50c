/*
 * Fetches one merchant's detail record and parses it into a TeahouseHomeData. The record's id
 * comes from the "id" extra of the activity's launching intent. The result holds plain fields, a
 * room list in which each room has price slots and photos, a comment list in which each comment
 * has photo URLs, and the merchant's own photos. hasMore is always false, and loadMore sends the
 * same request as refresh because pageNo is not part of it. Failures are stored by the handler in
 * the exception field and thrown once syncGet returns.
 */
package com.wellano.app.ddclient.models;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.custom.ServerException;
import com.wellano.app.ddclient.entity.TeahouseHomeData;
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
 * 商户详情的数据源
 */
public class TeahouseDataSource implements IDataSource<TeahouseHomeData> {
    
	private int page = 1;
	private int maxPage = 10;
	/**
	 * Keeps the last parsed record and is not reset per call, so a response without a "data"
	 * object returns the earlier result, or null on the first call.
	 */
	TeahouseHomeData homeData = null;
    Exception exception;
    Activity mContext;

    public TeahouseDataSource(Activity mContext) {
    	this.mContext = mContext;
    }

    @Override
    public TeahouseHomeData refresh() throws Exception {
        return loading(1);
    }
    
    @Override
    public TeahouseHomeData loadMore() throws Exception {
        return loading(page + 1);
    }

    private TeahouseHomeData loading(final int pageNo) throws Exception {
    	exception = null;
        RequestParams params = new RequestParams();
    	// The id is read from the intent on each call, so the activity must be started with an
    	// "id" extra.
    	params.put("id", mContext.getIntent().getStringExtra("id"));
    	HttpUtil.syncGet("https://ddservice.example/api/member/companyInfo", params, new JsonHttpResponseHandler(){
    		@Override
    		public void onSuccess(int statusCode,
    				org.apache.http.Header[] headers,
    				JSONObject response) {
    			// A non-zero server code becomes a ServerException carrying the server's msg, and
    			// homeData is left as it was.
    			if(!CommonUtil.checkStatus(response)){
    				exception = new ServerException(response.optString("msg"));
    			}else{
    				JSONObject jsonObject = response.optJSONObject("data");
    				if(jsonObject != null){
						homeData = new TeahouseHomeData();
						homeData.setLogoUrl(jsonObject.optString("logoUrl"));
						homeData.setCompanyName(jsonObject.optString("companyName"));
						homeData.setAveragePrice(jsonObject.optString("averagePrice"));
						homeData.setDescription(jsonObject.optString("description"));
						homeData.setAverageStar(jsonObject.optString("averageStar"));
						homeData.setTotalComment(jsonObject.optString("totalComment"));
						homeData.setAddress(jsonObject.optString("address"));
						homeData.setLng(jsonObject.optString("lng"));
						homeData.setLat(jsonObject.optString("lat"));
						homeData.setFavorites(jsonObject.optString("favorites"));

						// Each room map gets its own id, image, name and description plus the
						// merchant's companyName, address and tel, copied from the outer object.
						List<Map<String,Object>> roomList = new ArrayList<Map<String,Object>>();
						JSONArray roomArray = jsonObject.optJSONArray("room");
						if(roomArray != null && roomArray.length() > 0){
							for (int i=0;i<roomArray.length();i++) {
								JSONObject room = roomArray.optJSONObject(i);
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("id",room.optString("id"));
								item.put("imgUrl",room.optString("imgUrl"));
								item.put("roomName",room.optString("roomName"));
								item.put("description",room.optString("description"));
								item.put("companyName",jsonObject.optString("companyName"));
								item.put("address",jsonObject.optString("address"));
								item.put("tel",jsonObject.optString("tel"));

								// Price slots are always set on the room, as an empty list when
								// the "price" array is missing or empty.
								List<Map<String,Object>> priceList = new ArrayList<Map<String,Object>>();
								JSONArray priceArray = room.optJSONArray("price");
								if(priceArray != null && priceArray.length() > 0){
									for (int j=0;j<priceArray.length();j++) {
										JSONObject price = priceArray.optJSONObject(j);
										Map<String, Object> priceItem = new HashMap<String, Object>();
										priceItem.put("id",price.optString("id"));
										priceItem.put("beginTime",price.optString("beginTime"));
										priceItem.put("endTime",price.optString("endTime"));
										priceItem.put("onlinePrice",price.optString("onlinePrice"));
										priceItem.put("offlinePrice",price.optString("offlinePrice"));
										priceItem.put("state",price.optString("state"));
										priceList.add(priceItem);
									}
								}
								item.put("price",priceList);

								// Room photos are maps with both imgUrl and imgFullUrl, unlike
								// comment and merchant photos, which are plain strings.
								List<Map<String,Object>> photoList = new ArrayList<Map<String,Object>>();
								JSONArray photoArray = room.optJSONArray("photo");
								if(photoArray != null && photoArray.length() > 0){
									for (int j=0;j<photoArray.length();j++) {
										JSONObject photo = photoArray.optJSONObject(j);
										Map<String, Object> photoItem = new HashMap<String, Object>();
										photoItem.put("imgUrl",photo.optString("imgUrl"));
										photoItem.put("imgFullUrl",photo.optString("imgFullUrl"));
										photoList.add(photoItem);
									}
								}
								item.put("photo",photoList);

								roomList.add(item);
							}
						}
						homeData.setRoomList(roomList);

						// Comments keep their own id, author face and nickname, star, content and
						// createTime, each with a list of photo URL strings.
						List<Map<String,Object>> commentList = new ArrayList<Map<String,Object>>();
						JSONArray commentArray = jsonObject.optJSONArray("comment");
						if(commentArray != null && commentArray.length() > 0){
							for (int i=0;i<commentArray.length();i++) {
								JSONObject comment = commentArray.optJSONObject(i);
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("id",comment.optString("id"));
								item.put("faceUrl",comment.optString("faceUrl"));
								item.put("nickName",comment.optString("nickName"));
								item.put("star",comment.optString("star"));
								item.put("content",comment.optString("content"));
								item.put("createTime",comment.optString("createTime"));
								List<String> photoList = new ArrayList<String>();
								JSONArray photoArray = comment.optJSONArray("photo");
								if(photoArray != null && photoArray.length() > 0){
									for (int j=0;j<photoArray.length();j++) {
										photoList.add(photoArray.optString(j));
									}
								}
								item.put("photo",photoList);

								commentList.add(item);
							}
						}
						homeData.setCommentList(commentList);

						// Merchant-level photos are read from the top-level "photo" array as
						// strings; the list is empty when the array is absent.
						List<String> photoList = new ArrayList<String>();
						JSONArray photoArray = jsonObject.optJSONArray("photo");
						if(photoArray != null && photoArray.length() > 0){
							for (int j=0;j<photoArray.length();j++) {
								photoList.add(photoArray.optString(j));
							}
						}
						homeData.setPhotoList(photoList);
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
    	// Any stored failure replaces the result, even if an earlier call left a parsed record.
    	if(exception != null) {
    		throw exception;
    	}

        return homeData;
    }

    @Override
    public boolean hasMore() {
        // The detail is a single record, so no further page is ever offered.
        return false;
    }
	
}
