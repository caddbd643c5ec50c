/*
 * Lets the user edit their full name. The field is prefilled from the cached UserInfo. On save the
 * text must be non-empty and pass a 2-to-6 length check, and is then posted as "fullName" to the
 * member edit endpoint. On a success status the same cached UserInfo object takes the new name, a
 * "BROADCAST_REFRESH_USER" broadcast goes out and the screen closes. Any other outcome leaves the
 * screen open with a message.
 */
package com.wellano.app.ddclient.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.entity.MaxLengthWatcher;
import com.wellano.app.ddclient.entity.UserInfo;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ValidateUtil;
import com.wellano.app.ddclient.utils.ViewUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserUpdateNameActivity extends BaseActivity {

    EditText valueText;

    /**
     * Holds this activity so the anonymous response handler can show toasts and dialogs against
     * it.
     */
    Activity mContext;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_update_name);
        ViewUtil.setHead(this, "编辑您的姓名");
        ViewUtil.setBackBtn(this);
        // Passing this activity as the listener routes the save tap to onClick, which matches it
        // by head_right_text.
        ViewUtil.setRightTextBtn(this, "保存", this);
        valueText = (EditText) findViewById(R.id.update_value);
        mContext = this;
    }

    @Override
    protected void initListener() {
        ViewUtil.setEditTextDeleteListener(this, R.id.update_value, R.id.update_cancel);
        ViewUtil.colseSoftInput(this, R.id.activity_main_layout);
    }

    /**
     * update() reuses this text as the error message on a length failure, so the placeholder and
     * the rule message cannot drift apart.
     */
    String hint = null;

    @Override
    protected void initData() {
        hint = "请输入2-6个字符作为姓名";
        valueText.setHint(hint);
        // The watcher gets 6, the same upper bound that update() checks.
        valueText.addTextChangedListener(new MaxLengthWatcher(6, valueText));
        UserInfo userInfo = CommonUtil.getUserInfo();
        if (userInfo != null) {
            String name = userInfo.getFullName();
            // A null or empty stored name leaves the field blank so the hint stays visible.
            if (name == null || "".equals(name)) {
            } else {
                valueText.setText(name);
            }
        }
    }

    @Override
    public void onClick(View v) {
        ViewUtil.colseSoftInput(this);
        switch (v.getId()) {
            case R.id.head_right_text:
                update();
                break;
        }
    }

    public void update() {
        // Final because the async callbacks read it after update() has returned, to write it into
        // the cached user.
        final String value = valueText.getText().toString();
        if ("".equals(value)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (!ValidateUtil.checkLength(value, 2, 6)) {
            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("fullName", value);
            // The library calls onFinish after success and failure alike, so this dialog is
            // dismissed there.
            AlertUtil.showLoadingMessage(mContext);
            HttpUtil.asyncPost("https://app-backend.example/api/member/editInfo", params, new JsonHttpResponseHandler() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    AlertUtil.dismiss(ctx);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A response that arrives can still carry a failed status; its "msg" is shown
                    // and the screen stays open for another try.
                    if (!CommonUtil.checkStatus(response)) {
                        Toast.makeText(ctx, response.optString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                        UserInfo userInfo = CommonUtil.getUserInfo();
                        // The cache is updated in place and the broadcast sent only when a user is
                        // cached, but finish runs either way.
                        if (userInfo != null) {
                            userInfo.setFullName(value);
                            Intent intent = new Intent();
				            intent.setAction("BROADCAST_REFRESH_USER");
				            sendBroadcast(intent);
                        }
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Both failure overloads show the same message; the loading dialog is closed
                    // by onFinish, not here.
                    AlertUtil.showErrorMessage(mContext, "保存失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    AlertUtil.showErrorMessage(mContext, "保存失败");
                }

            });
        }
    }

}
