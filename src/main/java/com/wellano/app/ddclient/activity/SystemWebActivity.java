package com.wellano.app.ddclient.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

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
		// Links stay inside this WebView; the head shows the page title once loaded.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				if (title != null && !"".equals(title) && !url.contains(title)) {
					ViewUtil.setHead(SystemWebActivity.this, title);
				}
			}
		});
	}

	@Override
	protected void initData() {
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			mWebView.loadUrl(HttpUtil.getUrl(url));
		}
	}

}
