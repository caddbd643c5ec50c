/*
 * Serializable user record, which MyApplication loads from a local file and holds as the logged-in
 * user. Field names must match the data in the login reply. serialVersionUID stays fixed so that a
 * saved file can still be read back after the class changes compatibly.
 */
package com.wellano.app.ddclient.entity;

import java.io.Serializable;

/**
 * 用户信息（字段名与登录接口返回的data一致）
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and token have getters but no setters, so they keep whatever values the deserialized data
	 * gave them.
	 */
	private String id;
	private String token;
	/** 昵称 */
	private String nickName;
	/** 姓名 */
	private String fullName;
	/** 头像 */
	private String faceUrl;
	/** 积分 */
	private String point;
	/** 性别 0保密 1男 2女 */
	private String sex;
	private String sexName;
	/** 职业 */
	private String job;
	/** 生日 yyyy-MM-dd */
	private String birthday;
	/** 手机号码 */
	private String tel;

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSexName() {
		return sexName;
	}

	public void setSexName(String sexName) {
		this.sexName = sexName;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
