/*
 * Resets an account password in two requests. sendSMS validates the phone field and asks the code
 * endpoint to text a verification code. It then starts a CheckCodeThread that feeds the countdown
 * handler, which relabels the code button and keeps it unclickable until a zero-second message
 * arrives. register validates phone, new password and code in that order, posts all three to the
 * forget endpoint and closes the screen on success. Both requests show a loading dialog that the
 * handlers' onFinish dismisses, and onDestroy interrupts the countdown thread held in ccThread.
 */
package com.wellano.app.ddclient.activity.user;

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
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ValidateUtil;
import com.wellano.app.ddclient.utils.ViewUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 找回密码
 *
 */
public class FindPwdActivity extends BaseActivity {

    /**
     * These fields are assigned in initView and read by initListener and the request callbacks, so
     * initView must run before either.
     */
    EditText phoneText;
    EditText pwdText;
    EditText yzmText;
    TextView checkCodeBtn;
    ImageView cancelView;
    ImageView visibleView;
    boolean isGetCode = false;
    CheckCodeThread ccThread;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_findpwd);
        ViewUtil.setHead(this, "找回密码");
        ViewUtil.setBackBtn(this);

        phoneText = (EditText) findViewById(R.id.register_text_phone);
        pwdText = (EditText) findViewById(R.id.register_text_pwd);
        yzmText = (EditText) findViewById(R.id.register_text_checkNumber);
        // checkCodeBtn is shared by the click listener and the countdown handler, which changes
        // its text, background and clickability.
        checkCodeBtn = (TextView) findViewById(R.id.register_btn_checkNumber);
    }

    @Override
    protected void initListener() {
        // The activity itself is the click listener, and onClick routes by view id.
        checkCodeBtn.setOnClickListener(this);
        findViewById(R.id.register_text_submit).setOnClickListener(this);
        ViewUtil.colseSoftInput(this, R.id.register_main_layout);
        ViewUtil.setEditTextDeleteListener(this, R.id.register_text_phone, R.id.register_text_phone_cancel);
        ViewUtil.setShowPwdTextListener(this, R.id.register_text_pwd, R.id.register_text_name_visible);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时结束倒计时
        if (ccThread != null) {
            // ccThread stays null until a code request succeeds, so the check covers leaving the
            // screen before ever requesting a code.
            ccThread.interrupt();
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden on every handled click, before any validation message or
        // dialog appears.
        ViewUtil.colseSoftInput(this);
        switch (v.getId()) {
            case R.id.register_btn_checkNumber:
                sendSMS();
                break;
            case R.id.register_text_submit:
                register();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing its message without
     * sending anything: empty phone, badly formed phone, empty password, password outside 6 to 16
     * characters, empty code. For example, a valid phone with a 4-character password stops at the
     * length check, and the code field is never read.
     */
    public void register() {
        String phone = phoneText.getText().toString();
        if ("".equals(phone)) {
            AlertUtil.showInfoMessage(this, "手机号码不能为空");
        } else if (!ValidateUtil.checkMobileNumber(phone)) {
            AlertUtil.showInfoMessage(this, "手机号码格式不正确");
        } else {
            String pwd = pwdText.getText().toString();
            if ("".equals(pwd)) {
                AlertUtil.showInfoMessage(this, "密码不能为空");
            } else if (!ValidateUtil.checkLength(pwd, 6, 16)) {
                AlertUtil.showInfoMessage(this, "密码位数在6-16位");
            } else {
                String yzm = yzmText.getText().toString();
                if ("".equals(yzm)) {
                    AlertUtil.showInfoMessage(this, "验证码不能为空");
                } else {
                    // 找回密码
                    AlertUtil.showInfoMessage(this, "");

                    // The phone number doubles as the login name, and the new password is sent as
                    // loginPwd together with the SMS code.
                    RequestParams params = new RequestParams();
                    params.put("loginName", phone);
                    params.put("loginPwd", pwd);
                    params.put("code", yzm);
                    AlertUtil.showLoadingMessage(this);
                    HttpUtil.asyncPost("https://api.example/api/member/forget", params, new JsonHttpResponseHandler() {
                        @Override
                        public void onFinish() {
                            // onFinish runs after whichever success or failure callback fired, so
                            // the loading dialog opened above is dismissed on every outcome.
                            super.onFinish();
                            AlertUtil.dismiss(ctx);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // A parsed reply can still report a failed status. In that case the
                            // server's msg text is shown and the screen stays open so the user can
                            // correct the input.
                            if (!CommonUtil.checkStatus(response)) {
                                Toast.makeText(ctx, response.optString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FindPwdActivity.this, "重置密码成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // The async HTTP library picks among these three overloads by how the
                            // error body parsed: raw text, JSON array or JSON object. All three
                            // show the same message.
                            AlertUtil.showErrorMessage(FindPwdActivity.this, "重置密码失败");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            AlertUtil.showErrorMessage(FindPwdActivity.this, "重置密码失败");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            AlertUtil.showErrorMessage(FindPwdActivity.this, "重置密码失败");
                        }
                    });
                }
            }
        }
    }

    /**
     * Only the phone field is needed, with the same empty and format checks as register, but
     * failures here are shown as short toasts instead of alert messages.
     */
    public void sendSMS() {
        String phone = phoneText.getText().toString();
        if ("".equals(phone)) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!ValidateUtil.checkMobileNumber(phone)) {
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            // 获取验证码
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
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (!CommonUtil.checkStatus(response)) {
                        Toast.makeText(ctx, response.optString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The countdown starts only once the server confirms the code was sent, so on
                    // a failed status the button stays clickable.
                    AlertUtil.showInfoMessage(FindPwdActivity.this, "验证码已发送");

                    // A new thread is created for each successful request and replaces the
                    // reference that onDestroy reads.
                    ccThread = new CheckCodeThread(handler);
                    ccThread.start();
                    checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number);
                    // 倒计时结束（second 为 0）前不能再次获取
                    checkCodeBtn.setClickable(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    AlertUtil.showErrorMessage(FindPwdActivity.this, "验证码获取失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    AlertUtil.showErrorMessage(FindPwdActivity.this, "验证码获取失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    AlertUtil.showErrorMessage(FindPwdActivity.this, "验证码获取失败");
                }
            });
        }
    }

    /**
     * This handler is created on the main thread during construction, so handleMessage runs on the
     * UI thread, which lets it update checkCodeBtn from countdown messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what 1000 is handled, and other message codes are ignored.
                case 1000:
                    // A missing second value defaults to 0 and so also resets the button.
                    int second = msg.getData().getInt("second", 0);
                    if (second == 0) {
                        // 重置提示
                        checkCodeBtn.setText("重新获取");
                        checkCodeBtn.setClickable(true);
                        checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
                    } else {
                        // For example, a message with second 45 shows 重新获取(45) while the button
                        // stays unclickable.
                        checkCodeBtn.setText("重新获取(" + second + ")");
                    }
                    break;
            }
        }

        ;
    };
}
