/*
 * Asks the server for the newest app version and, when it is newer than the installed one, offers
 * a dialog that opens the download address. A silent check (userStarted false) can only ever show
 * that dialog. A user-started check also shows a loading box, plus a "latest" toast or an error
 * toast. Every error path goes through fail, and onFinish closes the loading box once the request
 * ends, whatever the outcome.
 */
package com.wellano.app.ddclient.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 版本更新
 */
public class DownLoadUtil {

	/**
	 * 检查新版本
	 * @param activity
	 * @param userStarted 用户手动检查时显示加载框和结果提示
	 */
	public static void checkNewVersion(final Activity activity, final boolean userStarted) {
		if (userStarted) {
			AlertUtil.showLoadingMessage(activity);
		}
		HttpUtil.asyncGet("https://api.example/api/version", new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				if (userStarted) {
					AlertUtil.dismiss(activity);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				JSONObject data = response.optJSONObject("data");
				// A body whose status check fails, or which has no data object, is reported the
				// same way as a network failure.
				if (!CommonUtil.checkStatus(response) || data == null) {
					fail(activity, userStarted);
					return;
				}
				String version = data.optString("version");
				final String url = data.optString("url");
				String description = data.optString("description");
				// Only a positive result, meaning the server version is newer, shows the dialog;
				// an equal or older version never does.
				if (compareVersion(version, CommonUtil.getVersion(activity)) > 0) {
					AlertUtil.AlertDialog(activity, "发现新版本" + version, description, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 打开下载地址
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});
				} else if (userStarted) {
					AlertUtil.showInfoMessage(activity, "已是最新版本");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				fail(activity, userStarted);
			}

			// The three onFailure overloads cover an error body parsed as an object, an array or
			// plain text, and all three report the same way.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				fail(activity, userStarted);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				fail(activity, userStarted);
			}
		});
	}

	private static void fail(Activity activity, boolean userStarted) {
		if (userStarted) {
			AlertUtil.showErrorMessage(activity, "检查更新失败");
		}
	}

	/**
	 * 比较版本号（按点分隔逐段比较数字），v1较新时返回正数
	 */
	private static int compareVersion(String v1, String v2) {
		// Segments compare as numbers, not as text: for "1.10" against "1.9", index 1 gives 10 - 9
		// = 1, so 1.10 is newer. A missing segment counts as 0, so "2" equals "2.0".
		String[] parts1 = v1.split("\\.");
		String[] parts2 = v2.split("\\.");
		int length = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < length; i++) {
			int n1 = i < parts1.length ? toNumber(parts1[i]) : 0;
			int n2 = i < parts2.length ? toNumber(parts2[i]) : 0;
			if (n1 != n2) {
				return n1 - n2;
			}
		}
		return 0;
	}

	/**
	 * A segment that isn't a plain integer, such as "3b", counts as 0; surrounding spaces are
	 * trimmed first.
	 */
	private static int toNumber(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
