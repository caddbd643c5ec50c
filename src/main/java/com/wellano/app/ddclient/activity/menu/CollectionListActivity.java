/*
 * Shows the user's saved items as a pull-to-refresh list. A helper attached to the refresh layout
 * pulls lists of string-keyed maps from CollectionListDataSource and passes them to
 * CollectionListAdapter. The first load starts as soon as the view is built.
 */
package com.wellano.app.ddclient.activity.menu;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.adapter.CollectionListAdapter;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.models.CollectionListDataSource;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
public class CollectionListActivity extends BaseActivity {
    /**
     * Typed to the list of maps that the data source produces and the adapter renders.
     */
    private MVCHelper<List<Map<String, Object>>> listViewHelper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_menu_collection);

        ViewUtil.setHead(this, "我的收藏");
        ViewUtil.setBackBtn(this);

        PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.pcf_refresh_layout);
        listViewHelper = new MVCUltraHelper<List<Map<String, Object>>>(mPtrFrameLayout);
        listViewHelper.setDataSource(new CollectionListDataSource(this));
        listViewHelper.setAdapter(new CollectionListAdapter(this));//收藏列表
        // Called only after the data source and adapter are attached, so the first result has a
        // source and a place to display.
        listViewHelper.refresh();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
