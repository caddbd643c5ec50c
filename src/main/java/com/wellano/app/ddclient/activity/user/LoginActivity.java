/*
 * Signs a user in with phone number and password. initView pauses push delivery, initData prefills
 * the phone saved from the last successful login, and login validates the fields before posting
 * them to the login endpoint. On a successful reply the returned data object becomes the
 * application's UserInfo, push is re-aliased and resumed, the user is written to local storage,
 * and a BROADCAST_REFRESH_USER broadcast is sent before the screen closes. The header's right text
 * button opens registration, and the forgot-password link opens FindPwdActivity.
 */
package com.wellano.app.ddclient.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.API;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.base.MyApplication;
import com.wellano.app.ddclient.entity.UserInfo;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ValidateUtil;
import com.wellano.app.ddclient.utils.ViewUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity {
    EditText nameText;
    EditText pwdText;
    TextView submitText;
    boolean isShowPwd = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_login);
        ViewUtil.setHead(this, "登录");
        ViewUtil.setBackBtn(this);
        // Passing this activity as the listener routes the right button's clicks to onClick under
        // head_right_text.
        ViewUtil.setRightTextBtn(this, "注册", LoginActivity.this);
        nameText = (EditText) findViewById(R.id.login_text_name);
        pwdText = (EditText) findViewById(R.id.login_text_pwd);
        submitText = (TextView) findViewById(R.id.login_text_submit);

        // Push stays stopped while this screen is showing and is resumed only after a login
        // succeeds with user data.
        CommonUtil.stopPush();

        getIntent().getStringExtra("msg");
    }

    @Override
    protected void initListener() {
        submitText.setOnClickListener(this);
        ViewUtil.colseSoftInput(this, R.id.login_main_layout);
        findViewById(R.id.login_text_forget_password).setOnClickListener(this);
        ViewUtil.setEditTextDeleteListener(this, R.id.login_text_name, R.id.login_text_name_cancel);
        ViewUtil.setShowPwdTextListener(this, R.id.login_text_pwd, R.id.login_text_name_visible);
    }

    @Override
    protected void initData() {
        // Reads the phone stored under "phone" by a previous successful login, and is empty when
        // none was saved.
        String phone = mAppConfig.getString("phone", "");
        nameText.setText(phone);
    }


    @Override
    public void onClick(View v) {
        ViewUtil.colseSoftInput(this);
        switch (v.getId()) {
            case R.id.login_text_submit:
                login();
                break;
            case R.id.login_text_forget_password:
                startActivity(new Intent(LoginActivity.this, FindPwdActivity.class));
                break;
            case R.id.head_right_text:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));

                break;
        }
    }

    /**
     * Validation stops at the first failure: empty phone, badly formed phone, then empty password.
     * Unlike registration and password reset, no password length rule is applied here.
     */
    public void login() {
        String phone = nameText.getText().toString();
        if ("".equals(phone)) {
            AlertUtil.showInfoMessage(this, "手机号码不能为空");
        }else if (!ValidateUtil.checkMobileNumber(phone)) {
            AlertUtil.showInfoMessage(this, "手机号码格式不正确");
        } else {
            String pwd = pwdText.getText().toString();
            if ("".equals(pwd)) {
                AlertUtil.showInfoMessage(this, "密码不能为空");
            } else {
                RequestParams params = new RequestParams();
                params.put("loginName", phone);
                params.put("loginPwd", pwd);
                AlertUtil.showLoadingMessage(this);
                HttpUtil.asyncPost("https://api.example/api/member/login", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // This runs after every success or failure callback, so the loading dialog
                        // is always dismissed.
                        AlertUtil.dismiss(ctx);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (!CommonUtil.checkStatus(response)) {
                            Toast.makeText(ctx, response.optString("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            // The phone is saved as soon as the status check passes, even if the
                            // reply then lacks a data object.
                            mAppConfig.saveString("phone", phone);

                            JSONObject data = response.optJSONObject("data");
                            // Without a data object nothing else happens: no user is stored, no
                            // broadcast is sent and the screen stays open.
                            if (data != null) {
                                // Gson maps the data object's fields onto UserInfo, which is then
                                // published to the application and saved to the file named by
                                // API.FILE_USER_INFO.
                                UserInfo userInfo = new Gson().fromJson(data.toString(), UserInfo.class);
                                MyApplication.getApplication().setUserInfo(userInfo);


                                // 设置极光推送别名
                                CommonUtil.setJPushAlias();
                                // 开启推送
                                CommonUtil.resumePush();

                                // 保存用户信息到本地
                                CommonUtil.saveFileData(LoginActivity.this, userInfo, API.FILE_USER_INFO);


                                Intent intent = new Intent();
                                intent.setAction("BROADCAST_REFRESH_USER");
                                // Receivers of this action get type 1 from this screen.
                                intent.putExtra("type", 1);
                                sendBroadcast(intent);

                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        AlertUtil.showErrorMessage(LoginActivity.this, "登录失败");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        AlertUtil.showErrorMessage(LoginActivity.this, "登录失败");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        AlertUtil.showErrorMessage(LoginActivity.this, "登录失败");
                    }
                });
            }
        }
    }

}
