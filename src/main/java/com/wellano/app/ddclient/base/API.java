package com.wellano.app.ddclient.base;

/**
 * 常量
 */
public class API {

	/** 本地保存的用户信息文件名 */
	public static final String FILE_USER_INFO = "user_info.dat";

	/** 本地保存的搜索历史文件名 */
	public static final String FILE_SEARCH_INFO = "search_info.dat";
}
