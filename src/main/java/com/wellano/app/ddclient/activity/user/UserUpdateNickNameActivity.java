/*
 * Lets the user edit their nickname through the same flow as the name screen, with a 2-to-10
 * limit. The value is posted under the "nickName" key, and setNickName updates the cached user on
 * a success status. The field is prefilled from the cached UserInfo, validated on the save tap and
 * sent asynchronously. The refresh broadcast and finish follow a success status.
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

public class UserUpdateNickNameActivity extends BaseActivity {

    
    EditText valueText;

    Activity mContext;

    @Override
    protected void initView() {
    	// Shares the layout with the name screen, so the view IDs update_value, update_cancel and
    	// head_right_text are the same ones.
    	setContentView(R.layout.activity_user_update_name);
        ViewUtil.setHead(this, "编辑您的昵称");
        ViewUtil.setBackBtn(this);
        ViewUtil.setRightTextBtn(this, "保存", this);
        valueText=(EditText) findViewById(R.id.update_value);
        mContext = this;
    }

    @Override
    protected void initListener() {
    	ViewUtil.setEditTextDeleteListener(this, R.id.update_value, R.id.update_cancel);
    	ViewUtil.colseSoftInput(this, R.id.activity_main_layout);
    }

    /**
     * Set in initData and reused by update() as the length-error text.
     */
    String hint=null;
    
    @Override
    protected void initData() {
    	hint="请输入2-10个字符作为昵称";
    	valueText.setHint(hint);
    	// 10 matches the upper bound passed to checkLength in update().
    	valueText.addTextChangedListener(new MaxLengthWatcher(10,valueText));
    	UserInfo userInfo=CommonUtil.getUserInfo();
    	if(userInfo!=null){
    		String name=userInfo.getNickName();
    		// Null or empty leaves the field blank so the hint shows.
    		if(name==null||"".equals(name)){
    		}else{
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
		// Final because the response callbacks run later and copy it into the cached user.
		final String value = valueText.getText().toString();
		if ("".equals(value)) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtil.checkLength(value, 2, 10)) {
			Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("nickName", value);
			// Dismissed in onFinish, which runs after either outcome.
			AlertUtil.showLoadingMessage(mContext);
			HttpUtil.asyncPost("https://app-backend.example/api/member/editInfo", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFinish() {
							super.onFinish();
							AlertUtil.dismiss(ctx);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							// A failed status shows the server's "msg" and keeps the screen open.
							if (!CommonUtil.checkStatus(response)) {
								Toast.makeText(ctx, response.optString("msg"), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
								UserInfo userInfo = CommonUtil.getUserInfo();
								// The cached user changes in place and the broadcast goes out only
								// when a user is cached; finish runs regardless.
								if (userInfo != null) {
									userInfo.setNickName(value);
									Intent intent = new Intent();
						            intent.setAction("BROADCAST_REFRESH_USER");
						            sendBroadcast(intent);
								}
								finish();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							AlertUtil.showErrorMessage(mContext, "保存失败");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							// Both failure overloads show the same message, and neither closes the
							// screen.
							AlertUtil.showErrorMessage(mContext, "保存失败");
						}

					});
		}
	}

}
