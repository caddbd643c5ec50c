/*
 * Shows the full review list with pull-to-refresh: an MVCUltraHelper wraps the
 * PtrClassicFrameLayout, gets pages from EvaluateListDataSource and shows them through
 * EvaluateListAdapter. The whole setup, including the first refresh, happens in initView, so the
 * other lifecycle hooks are empty.
 */
package com.wellano.app.ddclient.activity.teahouse;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.adapter.EvaluateListAdapter;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.models.EvaluateListDataSource;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;
import java.util.Map;

public class EvaluateListActivity extends BaseActivity {

	private MVCHelper<List<Map<String, Object>>> listViewHelper;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_evaluate_list);
		ViewUtil.setHead(this, "评论");
		ViewUtil.setBackBtn(this);
		
		PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout)findViewById(R.id.pcf_refresh_layout);
		// The helper owns pull-to-refresh and paging; refresh below loads the first page as soon
		// as the layout is set.
		listViewHelper = new MVCUltraHelper<List<Map<String, Object>>>(mPtrFrameLayout);
		// 设置数据源
		listViewHelper.setDataSource(new EvaluateListDataSource(this));
		// 设置适配器
		listViewHelper.setAdapter(new EvaluateListAdapter(this));
		//显示第一页
		listViewHelper.refresh();
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
	}

}
