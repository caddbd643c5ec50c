/*
 * Holds the home screen payload: a message string, banner maps and content maps, which a loader
 * fills through the setters and views read back. The fields start as empty values, so the getters
 * return non-null lists unless a setter passes null.
 */
package com.wellano.app.ddclient.entity;

import com.wellano.app.ddclient.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeData {

	String msg = "";
	List<Map<String, Object>> bannerList = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();

	public int getSize() {
		// One more than the number of content entries, e.g. 3 entries give 4.
		return contentList.size() + 1;
	}

	public List<Map<String, Object>> getBannerList() {
		return bannerList;
	}

	public ArrayList<String> getBannerListString() {
		ArrayList<String> imgList = new ArrayList<String>();
		// Collects each banner's imgUrl in banner order, via CommonUtil.getMapStringValue.
		for (Map<String, Object> data : bannerList) {
			imgList.add(CommonUtil.getMapStringValue(data, "imgUrl"));
		}
		return imgList;
	}

	public void setBannerList(List<Map<String, Object>> bannerList) {
		this.bannerList = bannerList;
	}

	public List<Map<String, Object>> getContentList() {
		return contentList;
	}

	public void setContentList(List<Map<String, Object>> contentList) {
		this.contentList = contentList;
	}

	public void clean() {
		// Clears the current lists in place, so a list handed in through a setter is emptied too.
		bannerList.clear();
		contentList.clear();
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
