/*
 * Plain holder for the data of a teahouse page, with a getter and setter per field and no logic.
 * All scalar values, including prices, rating, coordinates and the favorites flag, are stored as
 * strings, so callers must convert them before doing arithmetic or comparisons. Rooms and comments
 * are rows of key-value maps, and photos are plain URL strings.
 */
package com.wellano.app.ddclient.entity;

import java.util.List;
import java.util.Map;

/**
 * 茶馆首页数据
 */
public class TeahouseHomeData {

	private String logoUrl;
	private String companyName;
	/** 人均价格 */
	private String averagePrice;
	private String description;
	/** 平均星级 */
	private String averageStar;
	/** 评论总数 */
	private String totalComment;
	private String address;
	/**
	 * Longitude and latitude are strings and must be parsed to numbers before a map position can
	 * be built from them.
	 */
	private String lng;
	private String lat;
	/** 是否收藏 "0"/"1" */
	private String favorites;
	/** 包间 */
	private List<Map<String, Object>> roomList;
	/** 评论 */
	private List<Map<String, Object>> commentList;
	/** 相册 */
	private List<String> photoList;

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getAveragePrice() {
		return averagePrice;
	}

	public void setAveragePrice(String averagePrice) {
		this.averagePrice = averagePrice;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAverageStar() {
		return averageStar;
	}

	public void setAverageStar(String averageStar) {
		this.averageStar = averageStar;
	}

	public String getTotalComment() {
		return totalComment;
	}

	public void setTotalComment(String totalComment) {
		this.totalComment = totalComment;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getFavorites() {
		return favorites;
	}

	public void setFavorites(String favorites) {
		this.favorites = favorites;
	}

	/**
	 * The lists stay null until they are set, so callers must check for null before iterating.
	 */
	public List<Map<String, Object>> getRoomList() {
		return roomList;
	}

	public void setRoomList(List<Map<String, Object>> roomList) {
		this.roomList = roomList;
	}

	public List<Map<String, Object>> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Map<String, Object>> commentList) {
		this.commentList = commentList;
	}

	public List<String> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<String> photoList) {
		// Setters store the given list itself, so later changes to that list show through the
		// getter.
		this.photoList = photoList;
	}
}
