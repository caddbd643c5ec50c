/*
 * Points screen that combines a pull-to-refresh list of point records with the user's current
 * point total. The list helper pulls from IntegralListDataSource into IntegralListAdapter.
 * initData shows the total from stored user info. The public initData(String) overload accepts a
 * new total from any thread, stores it in the user info, tells the home screen to redraw its user
 * panel, saves the file and updates the label.
 */
package com.wellano.app.ddclient.activity.menu;

import android.content.Intent;
import android.widget.TextView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.adapter.IntegralListAdapter;
import com.wellano.app.ddclient.base.API;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.entity.UserInfo;
import com.wellano.app.ddclient.models.IntegralListDataSource;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;
import java.util.Map;

/**
 * 我的积分
 */
public class IntegralListActivity extends BaseActivity {
    private MVCHelper<List<Map<String, Object>>> listViewHelper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_menu_integral);
        ViewUtil.setHead(this, "我的积分");
        ViewUtil.setBackBtn(this);

        PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.pcf_refresh_layout);
        listViewHelper = new MVCUltraHelper<List<Map<String, Object>>>(mPtrFrameLayout);
        listViewHelper.setDataSource(new IntegralListDataSource(this));
        listViewHelper.setAdapter(new IntegralListAdapter(this));//积分列表
        listViewHelper.refresh();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        TextView tv = (TextView) findViewById(R.id.tv_point);
        UserInfo userInfo = CommonUtil.getUserInfo();
        // Assumes a user is stored: MainActivity treats a null from getUserInfo as signed out, and
        // here a null would throw.
        tv.setText(userInfo.getPoint());
    }

    /**
     * May be called off the main thread, so all view and user-info work is posted to the UI
     * thread.
     */
    public void initData(final String point){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = (TextView) findViewById(R.id.tv_point);
                UserInfo userInfo = CommonUtil.getUserInfo();
                userInfo.setPoint(point);
                Intent intent = new Intent();
                intent.setAction("BROADCAST_REFRESH_USER");
                // MainActivity's receiver handles this action and redraws the drawer's user panel
                // from getUserInfo.
                sendBroadcast(intent);
                // Writes the user info with the new point value to the same file that MainActivity
                // saves to.
                CommonUtil.saveFileData(IntegralListActivity.this, userInfo, API.FILE_USER_INFO);
                tv.setText(point);
            }
        });

    }
}
