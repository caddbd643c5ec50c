/*
 * Wraps the result map of a payment call, keeping only its resultStatus and result entries; a
 * missing key leaves that field null.
 */
package com.wellano.app.ddclient.alipay;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	/** 9000为支付成功 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
