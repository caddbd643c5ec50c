/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (billing service, not rebuilt).
 * The api acts as an installed WeChat that answers UNPAID (errCode -2, cancelled by the user):
 * sendReq starts <package>.wxapi.WXPayEntryActivity with the answer in its extras, and
 * handleIntent turns those extras into a BaseResp for onResp. Only a test's own call to
 * setAnswerPaid(true) makes it answer paid (errCode 0).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	private static volatile boolean sAnswerPaid = false;

	public static IWXAPI createWXAPI(Context ctx, String appId) {
		return new WXApi(ctx);
	}

	/** Stand-in hook, for tests only: true makes the next payments answer paid. */
	public static void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	private static class WXApi implements IWXAPI {

		private Context mContext;

		WXApi(Context ctx) {
			mContext = ctx;
		}

		@Override
		public int getWXAppSupportAPI() {
			// 视为已安装支持支付的微信
			return Build.PAY_SUPPORTED_SDK_INT;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// 微信处理完后回到 <包名>.wxapi.WXPayEntryActivity
			String pkg = mContext.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, sAnswerPaid ? 0 : -2);
			mContext.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
			handler.onResp(resp);
			return true;
		}
	}
}
