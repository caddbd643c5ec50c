/*
 * Runs one payment for an order. It fetches payment parameters from the server, starts an Alipay
 * or a WeChat payment depending on the provider the server returns, and spins an image until a
 * result arrives. initData reads the order id, pay type, name and price from the launching intent;
 * it must run after initView, because getPayInfo uses the views found there. An Alipay result
 * reaches mHandler on the main thread after the SDK call finishes on a worker thread. A WeChat
 * result is handled when a BROADCAST_REFRESH_PAY broadcast reaches RefreshReceiver.
 */
package com.wellano.app.ddclient.activity.teahouse;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.menu.OrderListActivity;
import com.wellano.app.ddclient.alipay.OrderInfoUtil2_0;
import com.wellano.app.ddclient.alipay.PayResult;
import com.wellano.app.ddclient.alipay.SignUtils;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {

	/**
	 * Value of what on the Alipay result message, which lets mHandler recognise it.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	ImageView iv_back;
	ImageView iv_image;
	private TextView tv_state;
	
	/**
	 * WeChat API handle created in initView; WXPay uses it to check the installed app's support
	 * level and to send the request.
	 */
	private IWXAPI api;
	
	/**
	 * Registered once in initListener and unregistered in onDestroy; null means it is not
	 * registered.
	 */
	RefreshReceiver receiver;
	/**
	 * Provider code sent to the server as provider; it defaults to 1 when the intent carries no
	 * payType.
	 */
	int payType = 1;
	String orderId = "";
	String name = "";
	String price = "";
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_pay);
		ViewUtil.setHead(this, "等待支付");
		
		iv_back = ViewUtil.setBackBtn(this);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_state = (TextView) findViewById(R.id.tv_state);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
	}
	
	/**
	 * Left empty so the back key cannot leave during a payment; only iv_back, shown again once an
	 * outcome is known, closes the screen.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	protected void initListener() {
		// A nonzero type extra makes the back arrow open OrderListActivity before finishing.
		final int type = getIntent().getIntExtra("type", 0);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type != 0){
					startActivity(new Intent(PayActivity.this,OrderListActivity.class));
				}
				PayActivity.this.finish();
			}
		});
		
		Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_pay);
		iv_image.startAnimation(rotateAnimation);

		// The null check keeps the receiver from being registered twice, and onDestroy pairs it
		// with unregisterReceiver.
		if(receiver==null){
			receiver = new RefreshReceiver();
			IntentFilter filter =new IntentFilter();
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction("BROADCAST_REFRESH_PAY");
			this.registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void initData() {
		orderId = getIntent().getStringExtra("id");
		payType = getIntent().getIntExtra("payType", 1);
		name = getIntent().getStringExtra("name");
		price = getIntent().getStringExtra("price");
		
		getPayInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			this.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	private class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			iv_image.clearAnimation();
			iv_back.setVisibility(View.VISIBLE);
			boolean success  = intent.getBooleanExtra("state", false);
			if(success){
				ViewUtil.setHead(PayActivity.this, "支付成功");
				iv_image.setImageResource(R.drawable.ic_pay_complete_icon);
				tv_state.setText("支付成功");
			}else{
				ViewUtil.setHead(PayActivity.this, "支付失败");
				iv_image.setImageResource(R.drawable.ic_pay_failure_icon);
				tv_state.setText("支付失败");
			}
		}
		
	}
	
	/**
	 * Hides the back arrow while the request is pending; error responses and payment results show
	 * it again.
	 */
	public void getPayInfo(){
		iv_back.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.put("id", orderId);
		params.put("provider", payType);
		
		HttpUtil.asyncGet("https://ddservice.example/api/member/pay", params, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				// A response that fails checkStatus shows its msg text and restores the back
				// arrow, without starting any payment.
				if(!CommonUtil.checkStatus(response)){
					iv_back.setVisibility(View.VISIBLE);
					AlertUtil.showInfoMessage(PayActivity.this,response.optString("msg"));
				}else{
					JSONObject data = response.optJSONObject("data");
					if(data != null){
						String id = data.optString("id");
						String provider = data.optString("provider");
						data.optString("providerName");
						data.optString("state");
						data.optString("stateName");
						data.optString("amount");
						
						// 支付宝
						String AlipayAppID = data.optString("AlipayAppID");
						String AlipayPrivateKey = data.optString("AlipayPrivateKey");
						String AlipayNotifyUrl = data.optString("AlipayNotifyUrl");
						
						// 微信
						String WeiXinAppID = data.optString("WeiXinAppID");
						String WeiXinPartnerId = data.optString("WeiXinPartnerId");
						String WeiXinPayId = data.optString("WeiXinPayId");
						String WeiXinPackage = data.optString("WeiXinPackage");
						String WeiXinNonceStr = data.optString("WeiXinNonceStr");
						String WeiXinTimestamp = data.optString("WeiXinTimestamp");
						String WeiXinSign = data.optString("WeiXinSign");
						
						// Provider "1" takes the Alipay path, with name as subject and name plus
						// 预定 as description. Any other value, including the empty string optString
						// returns for a missing key, goes to WeChat.
						if(provider != null && "1".equals(provider)){
							// 支付宝
							alipay(name,name+"预定",price,id,AlipayAppID,AlipayPrivateKey,AlipayNotifyUrl);
						}else{
							// 微信
							WXPay(WeiXinAppID,WeiXinPartnerId,WeiXinPayId,WeiXinPackage,
									WeiXinNonceStr,WeiXinTimestamp,WeiXinSign);
						}
					}
				}
			}

			// loopj calls one of these onFailure overloads depending on whether the error body
			// parsed as text, a JSON array or a JSON object, so all three draw the same failure
			// state.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				iv_back.setVisibility(View.VISIBLE);
				ViewUtil.setHead(PayActivity.this, "获取支付信息失败");
				iv_image.setImageResource(R.drawable.ic_pay_failure_icon);
				tv_state.setText("获取支付信息失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				iv_back.setVisibility(View.VISIBLE);
				ViewUtil.setHead(PayActivity.this, "获取支付信息失败");
				iv_image.setImageResource(R.drawable.ic_pay_failure_icon);
				tv_state.setText("获取支付信息失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				iv_back.setVisibility(View.VISIBLE);
				ViewUtil.setHead(PayActivity.this, "获取支付信息失败");
				iv_image.setImageResource(R.drawable.ic_pay_failure_icon);
				tv_state.setText("获取支付信息失败");
			}
			
		});
	}
	
	
	public void WXPay(String WeiXinAppID, String WeiXinPartnerId ,String WeiXinPayId ,
			String WeiXinPackage ,String WeiXinNonceStr ,String WeiXinTimestamp ,String WeiXinSign){
		
		// If the installed WeChat reports an API level below PAY_SUPPORTED_SDK_INT, no request is
		// sent and the failure state is shown with a version message.
		boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT;
		if(!isPaySupported){
			iv_back.setVisibility(View.VISIBLE);
			ViewUtil.setHead(PayActivity.this, "支付失败");
			iv_image.setImageResource(R.drawable.ic_pay_failure_icon);
			tv_state.setText("当前微信版本不支持支付功能");
			return;
		}
		
		// Every field, including the sign, is copied unchanged from the server response. The
		// outcome is not returned here; the screen waits for RefreshReceiver.
		PayReq req = new PayReq();
        req.appId = WeiXinAppID;
		req.partnerId = WeiXinPartnerId;
		req.prepayId = WeiXinPayId;
		req.nonceStr = WeiXinNonceStr;
		req.timeStamp = WeiXinTimestamp;
		req.packageValue = WeiXinPackage;
		req.sign = WeiXinSign;
		
		api.sendReq(req);
	}
	
	public void alipay(String name, String describe, String money, String id ,String AlipayAppID, String AlipayPrivateKey,
			 String alipayNotifyUrl){
		// The order map is turned into a query string and signed separately with the
		// server-supplied key. The signature string is appended after an &, giving the orderInfo
		// that PayTask receives.
		Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(AlipayAppID, name, describe, money,id,alipayNotifyUrl);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

        String sign = OrderInfoUtil2_0.getSign(params, AlipayPrivateKey);
        final String orderInfo = orderParam + "&" + sign;
        
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the user finishes or cancels, and true asks the SDK to show
				// its own loading view. The result map is posted to mHandler because views may
				// only be changed on the main thread.
				PayTask alipay = new PayTask(PayActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				iv_image.clearAnimation();
				iv_back.setVisibility(View.VISIBLE);
				payResult.getResult();
				// The status string alone decides success or failure; the spinner was stopped and
				// the back arrow restored in both cases.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					
					ViewUtil.setHead(PayActivity.this, "支付成功");
					iv_image.setImageResource(R.drawable.ic_pay_complete_icon);
					tv_state.setText("支付成功");
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					ViewUtil.setHead(PayActivity.this, "支付失败");
					iv_image.setImageResource(R.drawable.ic_pay_failure_icon);
					tv_state.setText("支付失败");
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(String subject, String body, String price ,String id,
    		String alipayPartner, String alipaySeller, String alipayNotifyUrl) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + alipayPartner + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + alipaySeller + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + id + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + alipayNotifyUrl + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Joins quoted key="value" pairs with &, placing each value between quotes exactly as
        // given. For example, id 42 and price 0.01 give out_trade_no="42" and total_fee="0.01",
        // followed by the fixed service, charset, timeout and return fields.
        return orderInfo;
    }
    
    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param content
     *            待签名订单信息
     */
    public String sign(String content, String alipayPrivateKey) {
        // Delegates to SignUtils.sign with the given key; content is a string of the form
        // getOrderInfo builds.
        return SignUtils.sign(content, alipayPrivateKey);
    }

    /**
     * get the sign type we use. 获取签名方式
     * 
     */
    public String getSignType() {
        // Returns the sign_type pair already in the quoted key="value" form that getOrderInfo
        // uses.
        return "sign_type=\"RSA\"";
    }
}
