/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.constants.Build (billing service, not rebuilt).
 */
package com.tencent.mm.sdk.constants;

public final class Build {

	/** 支持微信支付的最低 WeChat API 版本 */
	public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;
}
