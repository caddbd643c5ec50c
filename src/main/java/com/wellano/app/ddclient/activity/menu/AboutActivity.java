/*
 * Plain about-us screen that sets its layout, header title and back button, and registers no
 * listeners or data.
 */
package com.wellano.app.ddclient.activity.menu;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.utils.ViewUtil;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void initView() {
        setContentView(R.layout.activity_about);
        ViewUtil.setHead(this, "关于我们");
        ViewUtil.setBackBtn(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
