/*
 * Stand-in for Alipay's com.alipay.sdk.app.PayTask (billing service, not rebuilt).
 * payV2 answers UNPAID (resultStatus "6001", cancelled by the user). Only a test's own call to
 * setAnswerPaid(true) makes it answer paid ("9000").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static volatile boolean sAnswerPaid = false;

	public PayTask(Activity activity) {
	}

	/** Stand-in hook, for tests only: true makes payV2 answer paid. */
	public static void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	/** 返回的结果只有 resultStatus */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		// orderInfo and showLoading are ignored, unlike the Alipay SDK, which pays the order that
		// orderInfo describes.
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", sAnswerPaid ? "9000" : "6001");
		return result;
	}
}
