/*
 * Home screen with a left drawer menu and a pull-to-refresh list of home data. initView builds the
 * list: a helper on the refresh layout pulls HomeData from HomeListDataSource and hands it to
 * HomeListAdapter, then starts the first load. initListener wires the drawer entries and registers
 * a receiver for two broadcast actions, one to redraw the user panel and one to reload the list.
 * The user panel shows either the signed-in or the signed-out layout, depending on whether stored
 * user info exists. A second back press within two seconds exits the whole application.
 */
package com.wellano.app.ddclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.menu.CollectionListActivity;
import com.wellano.app.ddclient.activity.menu.IntegralListActivity;
import com.wellano.app.ddclient.activity.menu.MessageListActivity;
import com.wellano.app.ddclient.activity.menu.MoreActivity;
import com.wellano.app.ddclient.activity.menu.OrderListActivity;
import com.wellano.app.ddclient.activity.user.LoginActivity;
import com.wellano.app.ddclient.activity.user.RegisterActivity;
import com.wellano.app.ddclient.activity.user.UserCenterActivity;
import com.wellano.app.ddclient.adapter.HomeListAdapter;
import com.wellano.app.ddclient.base.API;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.base.MyApplication;
import com.wellano.app.ddclient.custom.HomePtrClassicFrameLayout;
import com.wellano.app.ddclient.custom.HomeRecyclerView;
import com.wellano.app.ddclient.custom.MyLoadViewFactory;
import com.wellano.app.ddclient.entity.HomeData;
import com.wellano.app.ddclient.entity.UserInfo;
import com.wellano.app.ddclient.models.HomeListDataSource;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.DownLoadUtil;
import com.wellano.app.ddclient.utils.ImageLoadUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {
    /**
     * Drawer holding the left menu, opened from the header button in onClick.
     */
    private DrawerLayout mDrawerLayout;
    HomeListAdapter mHomeListAdapter;
    /**
     * Drives loading and refreshing of the home list; the refresh broadcast also calls refresh on
     * it.
     */
    private MVCHelper<HomeData> listViewHelper;
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
     * always show the hint.
     */
    public long exitTime = 0;
    /**
     * Registered once in initListener and unregistered in onDestroy; the null checks keep it from
     * being registered or unregistered twice.
     */
    RefreshReceiver receiver;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);

        ViewUtil.setHead(this, "滴滴邀茶");
        ViewUtil.setBackBtn(this, R.drawable.ic_home_classify).setOnClickListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_home_main);

        // A static setting on the helper class, made before the helper is built below.
        MVCUltraHelper.setLoadViewFractory(new MyLoadViewFactory(this));
        // The layout must contain the HomePtrClassicFrameLayout subclass, or this cast fails.
        final PtrClassicFrameLayout swipeRefreshLayout = (HomePtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        HomeRecyclerView recyclerView = (HomeRecyclerView) swipeRefreshLayout.findViewById(R.id.recyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(lm);
        // The data source and adapter are attached before refresh starts the first load.
        listViewHelper = new MVCUltraHelper<HomeData>(swipeRefreshLayout);
        listViewHelper.setDataSource(new HomeListDataSource(this));
        mHomeListAdapter=new HomeListAdapter(this);
        listViewHelper.setAdapter(mHomeListAdapter);
        listViewHelper.refresh();
        //检查更新
        DownLoadUtil.checkNewVersion(this, false);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.layout_home_left_menu).setOnClickListener(this);
        findViewById(R.id.home_left_mltd_login).setOnClickListener(this);
        findViewById(R.id.home_left_mltd_register).setOnClickListener(this);
        findViewById(R.id.home_left_mlt_user_head).setOnClickListener(this);
        findViewById(R.id.list_home_menu_layout_wdjf).setOnClickListener(this);
        findViewById(R.id.list_home_menu_layout_wdsc).setOnClickListener(this);
        findViewById(R.id.list_home_menu_layout_wddd).setOnClickListener(this);
        findViewById(R.id.list_home_menu_layout_wdxx).setOnClickListener(this);
        findViewById(R.id.list_home_menu_layout_more).setOnClickListener(this);

        // Stays null until this point, so a repeated initListener call does not register a second
        // receiver.
        if (receiver == null) {
            receiver = new RefreshReceiver();
            IntentFilter filter = new IntentFilter();
            // Priority only orders receivers of ordered broadcasts.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            // These action strings must match what senders use; for example, IntegralListActivity
            // sends BROADCAST_REFRESH_USER after the points change.
            filter.addAction("BROADCAST_REFRESH_USER");
            filter.addAction("BROADCAST_REFRESH_HOME");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void initData() {
        refreshUser();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter exists only after initView, hence the null check; it turns while the screen
        // is visible and stops in onStop.
        if(mHomeListAdapter!=null)
            mHomeListAdapter.startTurning();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mHomeListAdapter!=null)
            mHomeListAdapter.stopTurning();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initListener. Nulling the field prevents a second
        // unregister.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        // layout_home_left_menu is registered in initListener but has no case here, so its clicks
        // fall to default and do nothing.
        switch (v.getId()) {
            case R.id.home_left_mltd_login:
                startActivity(new Intent(this, LoginActivity.class));//转登录界面
                break;
            case R.id.home_left_mltd_register:
                startActivity(new Intent(this, RegisterActivity.class));//转注册界面
                break;
            case R.id.home_left_mlt_user_head:
                startActivity(new Intent(this, UserCenterActivity.class));//转用户中心
                break;
            case R.id.list_home_menu_layout_wdjf:
                startActivity(new Intent(this, IntegralListActivity.class));//我的积分
                break;
            case R.id.list_home_menu_layout_wdsc:
                startActivity(new Intent(this, CollectionListActivity.class));//我的收藏
                break;
            case R.id.list_home_menu_layout_wddd:
                startActivity(new Intent(this, OrderListActivity.class));//我的订单
                break;
            case R.id.list_home_menu_layout_wdxx:
                startActivity(new Intent(this, MessageListActivity.class));//我的消息
                break;
            case R.id.list_home_menu_layout_more:
                startActivity(new Intent(this, MoreActivity.class));//更多
                break;
            // The header button set up in initView with this activity as its listener arrives here
            // and opens the drawer from the left.
            case R.id.head_left://左侧栏
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            default:
                break;
        }
    }

    /**
     * A non-null user info counts as signed in. It shows the login panel with avatar, nickname and
     * points, then writes the info back to the API.FILE_USER_INFO file. A null shows the
     * signed-out panel with the login and register entries.
     */
    private void refreshUser() {
        final UserInfo userInfo = CommonUtil.getUserInfo();
        if (userInfo != null) {
            findViewById(R.id.home_left_sign_out).setVisibility(View.GONE);
            findViewById(R.id.home_left_login).setVisibility(View.VISIBLE);

            SelectableRoundedImageView imageView = (SelectableRoundedImageView) findViewById(R.id.home_left_mlt_user_head);
            TextView nameView = (TextView) findViewById(R.id.home_left_mlt_user_name);
            TextView integralView = (TextView) findViewById(R.id.tv_home_integral);
            ImageLoadUtil.displayImageHead(userInfo.getFaceUrl(), imageView);//设置头像
            nameView.setText(userInfo.getNickName());//设置昵称
            integralView.setText(userInfo.getPoint());//设置积分
            // Runs on every signed-in refresh, so the saved file matches what the panel shows.
            CommonUtil.saveFileData(this, userInfo, API.FILE_USER_INFO);
        } else {
            findViewById(R.id.home_left_sign_out).setVisibility(View.VISIBLE);
            findViewById(R.id.home_left_login).setVisibility(View.GONE);
        }
    }

    /**
     * Handles only the two registered actions; a null intent or any other action is ignored.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "BROADCAST_REFRESH_USER".equals(intent.getAction())) {
                refreshUser();
            } else if (intent != null && "BROADCAST_REFRESH_HOME".equals(intent.getAction())) {
                // The helper is created in initView, so a broadcast arriving before then is
                // dropped instead of throwing.
                if (listViewHelper != null) {
                    listViewHelper.refresh();
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Example: with exitTime 0, a press at time 10,000 ms gives a gap of 10,000, more than
        // 2000, so the hint shows and exitTime becomes 10,000. A press at 11,500 gives a gap of
        // 1,500, so the app exits. A press at 12,500 would instead show the hint again and reset
        // exitTime.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序",  Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                MyApplication.getApplication().exit();
            }

            // Returns without calling super, so the back key-down never reaches the activity's
            // default handling.
            return false;
        }

        return super.dispatchKeyEvent(event);
    }


}
