/*
 * Lets a signed-in user send free-text feedback. The header's send button routes to onClick, which
 * checks the login and rejects empty text. It then posts the content asynchronously while a
 * loading dialog is shown, and on success the screen closes.
 */
package com.wellano.app.ddclient.activity.menu;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.user.LoginActivity;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.base.MyApplication;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ViewUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class SystemFeedbackActivity extends BaseActivity {

	EditText commentView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_system_feedback);
		ViewUtil.setHead(this, "在线反馈");
		ViewUtil.setBackBtn(this);
		ViewUtil.setRightTextBtn(this, "发送", this);

		commentView = (EditText) findViewById(R.id.comment_value);

	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// Without stored user info no request is made; the user is sent to the login screen
		// instead, and the typed text stays in the field.
		if (MyApplication.getApplication().getUserInfo() == null) {
			Toast.makeText(this, "用户未登陆", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));// to login
		} else {
			String value = commentView.getText().toString();
			// Only an exactly empty string is rejected, so text made only of spaces is still
			// posted.
			if ("".equals(value)) {
				Toast.makeText(this, "反馈意见不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// 异步提交反馈
				RequestParams requestParams = new RequestParams();
				requestParams.put("content", value);
				// The dialog opened here is closed in onFinish whichever way the request ends.
				AlertUtil.showLoadingMessage(this);
				HttpUtil.asyncPost("https://app-backend.example/api/member/feedback",
						requestParams,
						new JsonHttpResponseHandler() {
							@Override
							public void onFinish() {
								super.onFinish();
								AlertUtil.dismiss(ctx);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								if (!CommonUtil.checkStatus(response)) {
									// 失败
									Toast.makeText(ctx,
											response.optString("msg"),
											Toast.LENGTH_SHORT).show();
									return;
								} else {
									// Dismissed here as well, before finish closes the activity.
									AlertUtil.dismiss(SystemFeedbackActivity.this);
									Toast.makeText(SystemFeedbackActivity.this,
											"提交成功", Toast.LENGTH_SHORT).show();
									finish();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								// A transport failure leaves the screen open with the text intact,
								// so the user can press send again.
								AlertUtil.showErrorMessage(
										SystemFeedbackActivity.this, "提交失败");
							}
						});
			}
		}
	}
}
