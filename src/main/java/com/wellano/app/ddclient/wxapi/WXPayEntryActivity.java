/*
 * Receives the result intent from the WeChat SDK, reports a payment result to the rest of the app
 * as a broadcast, then closes itself. Both onCreate and onNewIntent hand the intent to the API,
 * which calls onResp back.
 */
package com.wellano.app.ddclient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：把支付结果用 BROADCAST_REFRESH_PAY（boolean "state"）告诉 PayActivity，然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the one being handled when the
		// activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent();
			intent.setAction("BROADCAST_REFRESH_PAY");
			// An errCode of 0 means success; any other code, including a user cancel, sends false.
			intent.putExtra("state", resp.errCode == 0);
			sendBroadcast(intent);
		}
		// Called for every response, payment or not, so this screen never stays open.
		finish();
	}
}
