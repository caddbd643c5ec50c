/*
 * Lets a user bind a new phone number by requesting an SMS code and then submitting the number
 * with that code. sendSMS validates the number, asks the server to send a code and, on success,
 * starts a CheckCodeThread given the handler field and locks the code button. The handler updates
 * the button text on each countdown message and unlocks it at zero. register validates again,
 * sends the "code" extra this screen was started with as code1, the typed code as code2, and the
 * number as tel. On success it updates the cached user, broadcasts a refresh and closes the
 * screen.
 */
package com.wellano.app.ddclient.activity.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.custom.CheckCodeThread;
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
 * The screen's layout, click routing and countdown thread all live here; ccThread keeps the most
 * recently started countdown so onDestroy can interrupt it.
 */
public class UserUpdatePhone2Activity extends BaseActivity {
    EditText phoneText;
    EditText yzmText;
    TextView checkCodeBtn;
    ImageView cancelView;
    ImageView visibleView;
    boolean isGetCode = false;
    CheckCodeThread ccThread;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_update_phone2);

        ViewUtil.setHead(this, "绑定手机号");
        ViewUtil.setBackBtn(this);

        phoneText = (EditText) findViewById(R.id.register_text_phone);
        yzmText = (EditText) findViewById(R.id.register_text_checkNumber);
        checkCodeBtn = (TextView) findViewById(R.id.register_btn_checkNumber);
    }

    @Override
    protected void initListener() {
        checkCodeBtn.setOnClickListener(this);
        findViewById(R.id.register_text_submit).setOnClickListener(this);
        ViewUtil.colseSoftInput(this, R.id.register_main_layout);
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时结束倒计时
        if (ccThread != null) {
            ccThread.interrupt();
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is closed before either action so the alert or toast that follows is
        // not hidden behind it.
        ViewUtil.colseSoftInput(this);
        switch (v.getId()) {
            case R.id.register_text_submit:
                register();
                break;
            case R.id.register_btn_checkNumber:
                sendSMS();
                break;
        }
    }

    public void register() {
        // Final because the success callback writes this same number into the cached user info
        // after the request returns.
        final String phone = phoneText.getText().toString();
        // Only an exactly empty string is caught here; input such as spaces falls through to the
        // format check below.
        if ("".equals(phone)) {
            AlertUtil.showInfoMessage(this, "手机号码不能为空");
        } else if (!ValidateUtil.checkMobileNumber(phone)) {
            AlertUtil.showInfoMessage(this, "手机号码格式不正确");
        } else {
            String yzm = yzmText.getText().toString();
            if ("".equals(yzm)) {
                AlertUtil.showInfoMessage(this, "验证码不能为空");
            } else {
                RequestParams params = new RequestParams();
                // code1 comes from the Intent that opened this screen under the "code" extra, so
                // the launching screen must supply it; code2 is the SMS code typed here for the
                // new number.
                params.put("code1", getIntent().getStringExtra("code"));
                params.put("code2", yzm);
                params.put("tel", phone);

                // The loading dialog stays up until onFinish dismisses it, which the HTTP handler
                // calls after success and after every failure variant.
                AlertUtil.showLoadingMessage(this);

                HttpUtil.asyncGet("https://api.example/api/member/chgtel2", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        AlertUtil.dismiss(ctx);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // A well-formed response can still report failure; the server's "msg" is
                        // shown, optString gives an empty string when it is missing, and the
                        // screen stays open so the user can retry.
                        if (!CommonUtil.checkStatus(response)) {
                            Toast.makeText(ctx, response.optString("msg"),
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(UserUpdatePhone2Activity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                            // tel is set on the object CommonUtil.getUserInfo returns, and the
                            // "BROADCAST_REFRESH_USER" broadcast is sent only when that object
                            // exists; the screen finishes in either case.
                            UserInfo userInfo = CommonUtil.getUserInfo();
                            if (null != userInfo) {
                                userInfo.setTel(phone);
                                Intent intent = new Intent();
                                intent.setAction("BROADCAST_REFRESH_USER");
                                sendBroadcast(intent);
                            }

                            finish();
                        }
                    }

                    // All three failure overloads show the same message, so a string body, a JSON
                    // array body and a JSON object body are handled alike.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        AlertUtil.showErrorMessage(UserUpdatePhone2Activity.this, "绑定失败");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        AlertUtil.showErrorMessage(UserUpdatePhone2Activity.this, "绑定失败");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        AlertUtil.showErrorMessage(UserUpdatePhone2Activity.this, "绑定失败");
                    }
                });
            }
        }
    }

    public void sendSMS() {
        // Same empty and format checks as register, but reported with toasts rather than alert
        // dialogs.
        final String phone = phoneText.getText().toString();
        if ("".equals(phone)) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!ValidateUtil.checkMobileNumber(phone)) {
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            AlertUtil.showInfoMessage(this, "获取中..");
            RequestParams params = new RequestParams();
            params.put("tel", phone);

            AlertUtil.showLoadingMessage(this);

            HttpUtil.asyncGet("https://api.example/api/code", params, new JsonHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    AlertUtil.dismiss(ctx);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    // When the server refuses to send a code, the method returns before a
                    // countdown starts, so the button stays clickable.
                    if (!CommonUtil.checkStatus(response)) {
                        Toast.makeText(ctx, response.optString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AlertUtil.showInfoMessage(UserUpdatePhone2Activity.this, "验证码已发送");
                    // A new thread is started on each successful send and replaces the field;
                    // disabling the button below keeps a second one from starting while a
                    // countdown runs.
                    ccThread = new CheckCodeThread(handler);
                    ccThread.start();
                    checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number);
                    // 倒计时结束（second 为 0）前不能再次获取
                    checkCodeBtn.setClickable(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    AlertUtil.showErrorMessage(UserUpdatePhone2Activity.this, "验证码获取失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONArray errorResponse) {
                    AlertUtil.showErrorMessage(UserUpdatePhone2Activity.this, "验证码获取失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    AlertUtil.showErrorMessage(UserUpdatePhone2Activity.this, "验证码获取失败");
                }
            });
        }
    }

    // Countdown ticks from CheckCodeThread
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that creates it, here the one
        // building the activity, so these button updates run on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // A message without "second" reads as 0 and unlocks the button. Example:
                    // second 5 shows "重新获取(5)", while second 0 restores the clickable button with
                    // the normal background.
                    int s = msg.getData().getInt("second", 0);
                    if (s == 0) {
                        checkCodeBtn.setText("重新获取");
                        checkCodeBtn.setClickable(true);
                        checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
                    } else {
                        checkCodeBtn.setText("重新获取(" + s + ")");
                    }
                    break;
            }
        }
    };
}
