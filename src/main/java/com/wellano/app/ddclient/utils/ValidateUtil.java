/*
 * Checks form input locally: a mobile number must be exactly 11 digits starting with 1, and a
 * password 6 to 16 characters inclusive, so "12345" fails and "123456" passes.
 */
package com.wellano.app.ddclient.utils;

/**
 * 输入校验
 */
public class ValidateUtil {

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean checkMobileNumber(String mobile) {
		return mobile.matches("^1\\d{10}$");
	}

	/**
	 * 长度在min-max之间（包含）
	 */
	public static boolean checkLength(String value, int min, int max) {
		return value.length() >= min && value.length() <= max;
	}

	/**
	 * 密码：6-16位字符
	 */
	public static boolean checkPwd(String pwd) {
		return checkLength(pwd, 6, 16);
	}
}
