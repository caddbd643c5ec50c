package com.wellano.app.ddclient.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.utils.CommonUtil;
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
			mWebView.loadUrl(serverUrl(url));
		}
	}

	/**
	 * Same rule as HttpUtil: when "ddclient.server" is set, its scheme and host replace the url's,
	 * keeping the path and query.
	 */
	private static String serverUrl(String url) {
		String server = System.getProperty("ddclient.server");
		if (server == null || "".equals(server)) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int start = url.indexOf("://");
		int path = start < 0 ? -1 : url.indexOf('/', start + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

}
