/*
 * First step of changing the phone number. A tap on the code button validates the entered number,
 * requests an SMS code with it as "tel" and, on a success status, starts a CheckCodeThread whose
 * messages drive the button label through handler. The submit tap validates the number and the
 * code but sends only "code" to the first change-phone endpoint. On a success status it opens
 * UserUpdatePhone2Activity with that code as the "code" extra and closes itself. ccThread is
 * created in sendSMS and interrupted in onDestroy.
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

public class UserUpdatePhone1Activity extends BaseActivity {

    ImageView visibleView;
    ImageView cancelView;

    EditText phoneText;
    EditText yzmText;

    TextView checkCodeBtn;
    boolean isGetCode = false;
    /**
     * Null until the first successful code request; each later success assigns a new thread.
     */
    CheckCodeThread ccThread;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_update_phone1);
        ViewUtil.setHead(this, "修改手机号");
        ViewUtil.setBackBtn(this);
        phoneText = (EditText) findViewById(R.id.register_text_phone);
        yzmText = (EditText) findViewById(R.id.register_text_checkNumber);
        checkCodeBtn = (TextView) findViewById(R.id.register_btn_checkNumber);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void initListener() {
        // Both views send taps to onClick, which tells them apart by ID.
        checkCodeBtn.setOnClickListener(this);
        findViewById(R.id.register_text_submit).setOnClickListener(this);
        ViewUtil.colseSoftInput(this, R.id.register_main_layout);
    }

    @Override
    protected void initData() {
    	UserInfo userInfo=CommonUtil.getUserInfo();
    	if(userInfo!=null){
    		// The field starts with whatever getTel returns for the cached user.
    		phoneText.setText(userInfo.getTel());
    	}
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
        // The keyboard is closed on every click before dispatch.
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
    /**
     * Checks run in order: phone empty, phone format, code empty. The first failure shows a
     * message and stops. The phone number is checked here but not sent with the request.
     */
    public void register() {
        final String phone = phoneText.getText().toString();
        if ("".equals(phone)) {
            AlertUtil.showInfoMessage(this, "手机号码不能为空");
        } else if (!ValidateUtil.checkMobileNumber(phone)) {
            AlertUtil.showInfoMessage(this, "手机号码格式不正确");
        } else {
            final String yzm = yzmText.getText().toString();
            if ("".equals(yzm)) {
                AlertUtil.showInfoMessage(this, "验证码不能为空");
            } else {
                AlertUtil.showInfoMessage(this, "");
                RequestParams params = new RequestParams();
                params.put("code", yzm);

                AlertUtil.showLoadingMessage(this);
                // A GET, so the code goes out as a query parameter.
                HttpUtil.asyncGet("https://app-backend.example/api/member/chgtel1", params, new JsonHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        AlertUtil.dismiss(ctx);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // A failed status shows the server's "msg" and leaves this step open so
                        // the code can be re-entered.
                        if (!CommonUtil.checkStatus(response)) {
                            Toast.makeText(ctx, response.optString("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                        	Intent intent = new Intent(UserUpdatePhone1Activity.this, UserUpdatePhone2Activity.class);
                        	// The code is carried to the second step, and finish drops this step
                        	// so going back from step two does not land here.
                        	intent.putExtra("code", yzm);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The three failure overloads cover string, array and object error bodies;
                        // all show the same message and leave the screen open.
                        AlertUtil.showErrorMessage(UserUpdatePhone1Activity.this, "请求失败");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        AlertUtil.showErrorMessage(UserUpdatePhone1Activity.this, "请求失败");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        AlertUtil.showErrorMessage(UserUpdatePhone1Activity.this, "请求失败");
                    }

                });
            }
        }
    }

    // Countdown ticks from CheckCodeThread for the resend button
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1000 is handled; any other message is ignored.
            switch (msg.what) {
                case 1000:
                    // A missing "second" defaults to 0 and resets the button as if the countdown
                    // had ended. Example: 5 shows the retry label with "(5)". 0 restores the text,
                    // makes the button clickable again and switches back to the normal background.
                    int second = msg.getData().getInt("second", 0);
                    if (second == 0) {
                        checkCodeBtn.setText("重新获取");
                        checkCodeBtn.setClickable(true);
                        checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
                    } else {
                        checkCodeBtn.setText("重新获取(" + second + ")");
                    }
                    break;
            }
        }
    };

    /**
     * Uses the same phone checks as register() but reports them with toasts instead of info
     * messages.
     */
    public void sendSMS() {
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
            HttpUtil.asyncGet("https://app-backend.example/api/code", params, new JsonHttpResponseHandler() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    AlertUtil.dismiss(ctx);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Returning here skips the thread start, so the button stays clickable for a
                    // retry.
                    if (!CommonUtil.checkStatus(response)) {
                        Toast.makeText(ctx, response.optString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AlertUtil.showInfoMessage(UserUpdatePhone1Activity.this, "验证码已发送");
                    // The handler is passed in so the thread's messages reach handleMessage, which
                    // updates the button.
                    ccThread = new CheckCodeThread(handler);
                    ccThread.start();
                    // The countdown background stays until handleMessage restores the normal
                    // drawable at second 0.
                    checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number);
                    // 倒计时结束（second 为 0）前不能再次获取
                    checkCodeBtn.setClickable(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // All three failure overloads show this message without starting the
                    // countdown.
                    AlertUtil.showErrorMessage(UserUpdatePhone1Activity.this, "验证码获取失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    AlertUtil.showErrorMessage(UserUpdatePhone1Activity.this, "验证码获取失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    AlertUtil.showErrorMessage(UserUpdatePhone1Activity.this, "验证码获取失败");
                }

            });
        }

    }
}
