/*
 * Stand-in for Alipay's com.alipay.sdk.app.PayTask (billing service, not rebuilt).
 * payV2 blocks briefly like the real cashier and answers UNPAID ("6001", cancelled by the user).
 * Only a test's own call to setAnswerPaid(true) makes it answer paid ("9000").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static volatile boolean sAnswerPaid = false;

	private Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	/** Stand-in hook, for tests only: true makes payV2 answer paid. */
	public static void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	/** 须在子线程调用：阻塞片刻后返回 resultStatus / result / memo */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Map<String, String> result = new HashMap<String, String>();
		if (sAnswerPaid) {
			result.put("resultStatus", "9000");
			result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
			result.put("memo", "");
		} else {
			result.put("resultStatus", "6001");
			result.put("result", "");
			result.put("memo", "用户中途取消");
		}
		return result;
	}
}
