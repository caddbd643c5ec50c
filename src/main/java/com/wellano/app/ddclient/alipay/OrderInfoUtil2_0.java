/*
 * Builds the parameters of an app payment order and signs them. buildOrderParamMap fills a map,
 * with the order details packed as JSON in biz_content. buildOrderParam turns the map into a
 * sorted, URL-encoded query string, and getSign signs the same sorted pairs unencoded and returns
 * a "sign=" pair. Both must be built from the same map, since the signature covers exactly the
 * pairs that buildOrderParam produces.
 */
package com.wellano.app.ddclient.alipay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝订单参数（app支付 2.0）
 */
public class OrderInfoUtil2_0 {

	/**
	 * 构造订单参数
	 * @param appId 支付宝应用id
	 * @param subject 商品名称
	 * @param body 商品描述
	 * @param amount 金额（元）
	 * @param outTradeNo 订单号
	 * @param notifyUrl 异步通知地址
	 */
	public static Map<String, String> buildOrderParamMap(String appId, String subject, String body,
			String amount, String outTradeNo, String notifyUrl) {
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("app_id", appId);

		JSONObject biz = new JSONObject();
		try {
			// A JSONException from these puts is only printed, and biz_content then holds just the
			// fields added before it.
			biz.put("timeout_express", "30m");
			biz.put("product_code", "QUICK_MSECURITY_PAY");
			biz.put("total_amount", amount);
			biz.put("subject", subject);
			biz.put("body", body);
			biz.put("out_trade_no", outTradeNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		keyValues.put("biz_content", biz.toString());

		keyValues.put("charset", "utf-8");
		keyValues.put("method", "alipay.trade.app.pay");
		keyValues.put("sign_type", "RSA");
		keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		keyValues.put("version", "1.0");
		keyValues.put("notify_url", notifyUrl);
		return keyValues;
	}

	/**
	 * 订单参数字符串：按key排序，key=URL编码的value，以&连接
	 */
	public static String buildOrderParam(Map<String, String> map) {
		return join(map, true);
	}

	/**
	 * 签名：对按key排序、未编码的参数串签名，返回 "sign=URL编码的签名"
	 */
	public static String getSign(Map<String, String> map, String privateKey) {
		String sign = SignUtils.sign(join(map, false), privateKey);
		// A failed signature becomes an empty string, so the result is then just "sign=".
		if (sign == null) {
			sign = "";
		}
		return "sign=" + encode(sign);
	}

	private static String join(Map<String, String> map, boolean isEncode) {
		List<String> keys = new ArrayList<String>(map.keySet());
		// Sorting the keys puts the pairs in name order (app_id, biz_content, charset, method,
		// notify_url, sign_type, timestamp, version), and the encoded and signed strings share
		// that order.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = map.get(key);
			if (i > 0) {
				sb.append("&");
			}
			// With isEncode, URLEncoder turns "a b&c" into "a+b%26c", so a value cannot break the
			// &-separated pairs.
			sb.append(key).append("=").append(isEncode ? encode(value) : value);
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
