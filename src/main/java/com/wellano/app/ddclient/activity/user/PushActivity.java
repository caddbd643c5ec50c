/*
 * Shows a pushed notice: the title extra becomes the header text and the content extra fills
 * tv_state. The listener and data hooks do nothing.
 */
package com.wellano.app.ddclient.activity.user;

import android.content.Intent;
import android.widget.TextView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.utils.ViewUtil;

public class PushActivity extends BaseActivity {
    @Override
    protected void initView() {
        setContentView(R.layout.activity_push);
        Intent intent = getIntent();
        // Without an intent, the header and text are left as the layout defines them.
        if(intent!=null){
            getIntent().getExtras();
            String title= intent.getStringExtra("title");
            String content= intent.getStringExtra("content");
            ViewUtil.setHead(this, title);
            TextView tv = (TextView) findViewById(R.id.tv_state);
            tv.setText(content);
        }
    }

    @Override
    protected void initListener() {
        
    }

    @Override
    protected void initData() {
        
    }
}
