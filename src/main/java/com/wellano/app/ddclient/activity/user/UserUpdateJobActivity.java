/*
 * Edits the user's job. The field is prefilled from the cached UserInfo, and the header's save
 * button validates the text and posts it as job to the member edit endpoint. On a successful
 * status, the cached UserInfo is updated, BROADCAST_REFRESH_USER is sent so listening screens
 * redraw, and the activity closes. On a failed status or request, it stays open with a message.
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

public class UserUpdateJobActivity extends BaseActivity{

	EditText valueText;
	Activity mContext;
	String hint=null;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_user_update_name);
        ViewUtil.setHead(this, "编辑您的职业");
        ViewUtil.setBackBtn(this);
        // This activity is the click listener, so tapping the save text arrives in onClick as
        // head_right_text.
        ViewUtil.setRightTextBtn(this, "保存", this);
        valueText=(EditText) this.findViewById(R.id.update_value);
        mContext=this;
	}


	@Override
	protected void initListener() {
		ViewUtil.setEditTextDeleteListener(this, R.id.update_value, R.id.update_cancel);
		ViewUtil.colseSoftInput(this, R.id.activity_main_layout);
        
	}


	@Override
	protected void initData() {
		hint="请输入2-16个字符作为职业";
		valueText.setHint(hint);
		// The 16 given to MaxLengthWatcher matches the upper bound checked in update.
		valueText.addTextChangedListener(new MaxLengthWatcher(16,valueText));
		UserInfo userInfo = CommonUtil.getUserInfo();
		if(userInfo!=null){
			String job=userInfo.getJob();
			// A null or empty job leaves the field blank so the hint shows.
			if(job!=null&&!"".equals(job)){
				valueText.setText(job);
			}
		}

	}

	
	
	@Override
	public void onClick(View v) {
		// The keyboard is closed first for every click, before the switch decides what to do.
		ViewUtil.colseSoftInput(this);
		switch (v.getId()) {
        case R.id.head_right_text:
        	update();
			break;

		default:
			break;
		}
	}
	   public void update(){
		   final String value=valueText.getText().toString();
		   // Empty text gets its own message. Any other value for which ValidateUtil.checkLength
		   // with 2 and 16 returns false shows the hint text as the error.
		   if("".equals(value)){
			   Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		   }else if(!ValidateUtil.checkLength(value, 2, 16)){
			   Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
		   }else{
			   RequestParams params = new RequestParams();
				params.put("job", value);
				AlertUtil.showLoadingMessage(mContext);
				HttpUtil.asyncPost("https://api.example/api/member/editInfo", params, new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						AlertUtil.dismiss(ctx);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if(!CommonUtil.checkStatus(response)){
		    				Toast.makeText(ctx, response.optString("msg"),
		    						Toast.LENGTH_SHORT).show();
							// Returning here keeps the screen open so the user can retry.
							return;
						}else{
							Toast.makeText(mContext,"保存成功",Toast.LENGTH_SHORT).show();
							UserInfo userInfo = CommonUtil.getUserInfo();
							if(userInfo!=null){
								userInfo.setJob(value);
								Intent intent=new Intent();
								intent.setAction("BROADCAST_REFRESH_USER");
								sendBroadcast(intent);								
							}
							// The screen closes on a successful status even when no cached user
							// exists to update.
							UserUpdateJobActivity.this.finish();
						}
					}

					@Override			
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						AlertUtil.showErrorMessage(mContext,"保存失败"); 

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						AlertUtil.showErrorMessage(mContext,"保存失败");
					}
				});
		   }

	   }

}
