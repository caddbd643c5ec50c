/*
 * Shows a web page in a WebView titled "详情": initView sets up the header, the back button and the
 * WebView settings, then initData loads the "url" extra after passing it through HttpUtil.getUrl.
 */
package com.wellano.app.ddclient.activity;

import android.webkit.WebView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ViewUtil;

/**
 * 网页详情（系统消息、首页广告）：加载 extra "url"。
 */
public class SystemWebActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_system_web);
		ViewUtil.setHead(this, "详情");
		ViewUtil.setBackBtn(this);
		mWebView = (WebView) findViewById(R.id.web_content);
		CommonUtil.initWebViewSettings(mWebView);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		String url = getIntent().getStringExtra("url");
		// With no "url" extra the WebView stays blank and nothing is loaded.
		if (url != null) {
			mWebView.loadUrl(HttpUtil.getUrl(url));
		}
	}

}
