/*
 * Lets the user rate an order with 1 to 5 stars and a text, then posts id, star and content to the
 * addComment endpoint. The children of the star row serve as both buttons and display: each click
 * calls setStar, which stores the count and repaints every child as checked or unchecked. A
 * loading dialog covers the request. On a good status the screen broadcasts BROADCAST_REFRESH_USER
 * with type 1 and closes; otherwise it shows the server's msg or an error.
 */
package com.wellano.app.ddclient.activity.menu;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ViewUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 订单评价（获取积分）：extra "id" 为订单id，星级 1-5（默认5）和评价内容。
 */
public class CommentActivity extends BaseActivity {

	private ViewGroup ll_star;
	private EditText commentView;
	private String id;
	private int star = 5;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_comment);
		ViewUtil.setHead(this, "评价");
		ViewUtil.setBackBtn(this);
		ViewUtil.setRightTextBtn(this, "提交", this);

		ll_star = (ViewGroup) findViewById(R.id.ll_star);
		commentView = (EditText) findViewById(R.id.comment_value);
	}

	@Override
	protected void initListener() {
		// 第 i 颗星设为 i+1 星
		for (int i = 0; i < ll_star.getChildCount(); i++) {
			// Copies i+1 into a final local because the anonymous listener cannot read the
			// changing loop variable; the third child therefore sets 3 stars.
			final int j = i + 1;
			ll_star.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setStar(j);
				}
			});
		}
	}

	@Override
	protected void initData() {
		id = getIntent().getStringExtra("id");
		// Paints the default five stars on open, so the row matches star before any click.
		setStar(star);
	}

	private void setStar(int value) {
		star = value;
		for (int i = 0; i < ll_star.getChildCount(); i++) {
			ImageView iv = (ImageView) ll_star.getChildAt(i);
			// Children before index star are checked: with star 3, children 0 to 2 are checked and
			// 3 and 4 are unchecked.
			iv.setImageResource(i < star ? R.drawable.ic_comment_star_checked : R.drawable.ic_comment_star_uncheck);
		}
	}

	/**
	 * Handles the "提交" header button.
	 */
	@Override
	public void onClick(View v) {
		String value = commentView.getText().toString();
		// Only a completely empty text is rejected; text made only of spaces is still sent.
		if ("".equals(value)) {
			Toast.makeText(this, "评价内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("star", star);
		params.put("content", value);
		AlertUtil.showLoadingMessage(ctx);
		HttpUtil.asyncPost("https://api.example/api/member/addComment", params, new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				AlertUtil.dismiss(ctx);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A 2xx reply whose status fails CommonUtil.checkStatus keeps the screen open and
				// shows the server's msg.
				if (!CommonUtil.checkStatus(response)) {
					Toast.makeText(ctx, response.optString("msg"), Toast.LENGTH_SHORT).show();
					return;
				}
				AlertUtil.dismiss(ctx);
				AlertUtil.showSuccessMessage(ctx, "评价成功");
				// type 1 makes OrderInfoActivity reload the order; the order list reloads in
				// OrderListActivity.onRestart.
				Intent intent = new Intent();
				intent.setAction("BROADCAST_REFRESH_USER");
				intent.putExtra("type", 1);
				sendBroadcast(intent);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				AlertUtil.showErrorMessage(ctx, "评价失败");
			}
		});
	}
}
