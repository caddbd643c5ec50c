/*
 * Shows search results for the keyword in the "key" extra and lets the user narrow them with a
 * drop-down filter bar. Rows come from SearchKeyListDataSource through an MVCHelper bound to a
 * pull-to-refresh layout. A filter is applied by setting fields on that data source and
 * refreshing. Tabs in ll_search_list_head and RadioGroups in ll_search_list_items are matched by
 * child index, so tab i opens group i and group i's choice feeds load(i, ...). The right header
 * button sends the rows and filter choices to LocationActivity, and result code 1 restores the
 * choices here.
 */
package com.wellano.app.ddclient.activity.teahouse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.adapter.SearchKeyListAdapter;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.models.SearchKeyListDataSource;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchKeyListActivity extends BaseActivity {
	private EditText edit_goods_selecter;
	private TextView searchView;

	ViewGroup ll_search_list_head, ll_search_list_items;
	private TextView tv_background;
	private MVCHelper<List<Map<String, Object>>> listViewHelper;
	SearchKeyListDataSource mDataSource;

	String key = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_teahouse_search_list);
		key = getIntent().getStringExtra("key");
		ViewUtil.setHead(this, key);

		ViewUtil.setBackBtn(this);

		ViewUtil.setRightBtn(this, R.drawable.ic_earth_icon, this);

		edit_goods_selecter = (EditText) findViewById(R.id.head_center);
		searchView = (TextView) findViewById(R.id.head_right_text);
		ll_search_list_head = (ViewGroup) findViewById(R.id.ll_search_list_head);
		ll_search_list_items = (ViewGroup) findViewById(R.id.ll_search_list_items);
		tv_background = (TextView) findViewById(R.id.tv_background);

		PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.pcf_refresh_layout);
		listViewHelper = new MVCUltraHelper<List<Map<String, Object>>>(
				mPtrFrameLayout);
		mDataSource = new SearchKeyListDataSource(this, key);

		listViewHelper.setDataSource(mDataSource);
		listViewHelper.setAdapter(new SearchKeyListAdapter(this));
		listViewHelper.refresh();
	}

	/**
	 * With text null, the tab at index is highlighted with an up arrow and every other tab is
	 * reset. With text set, that tab's label becomes text and every tab gets the down arrow. Index
	 * -1 matches no tab, so it resets them all.
	 */
	private void cleanView(int index, String text) {
		for (int i = 0; i < ll_search_list_head.getChildCount(); i++) {
			ViewGroup vg = (ViewGroup) ll_search_list_head.getChildAt(i);
			TextView tv = (TextView) vg.getChildAt(0);

			if (text == null) {
				if (index == i) {
					tv.setTextColor(getResources().getColor(R.color.main_style));
					tv.setCompoundDrawables(null, null,
							getDrawableById(R.drawable.ic_arrow_up), null);
				} else {
					tv.setTextColor(getResources().getColor(R.color.text_main));
					tv.setCompoundDrawables(null, null,
							getDrawableById(R.drawable.ic_arrow_down), null);
				}
			} else {
				if (index == i) {
					tv.setText(text);
				}

				tv.setTextColor(getResources().getColor(R.color.text_main));
				tv.setCompoundDrawables(null, null,
						getDrawableById(R.drawable.ic_arrow_down), null);
			}
		}
	}

	@Override
	protected void initListener() {
		// 搜索
		edit_goods_selecter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the search field closes this screen and returns to SearchActivity, where
				// a new keyword can be typed.
				finish();
			}
		});

		// 导航
		for (int i = 0; i < ll_search_list_head.getChildCount(); i++) {
			final int j = i;
			ViewGroup vg = (ViewGroup) ll_search_list_head.getChildAt(j);
			vg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cleanView(j, null);
					ll_search_list_items.setVisibility(View.VISIBLE);
					tv_background.setVisibility(View.VISIBLE);

					// Only the RadioGroup at the tapped tab's index stays visible inside the
					// shared panel.
					for (int m = 0; m < ll_search_list_items.getChildCount(); m++) {
						RadioGroup rg = (RadioGroup) ll_search_list_items
								.getChildAt(m);
						if (j == m) {
							rg.setVisibility(View.VISIBLE);
						} else {
							rg.setVisibility(View.GONE);
						}
					}
				}
			});
		}

		for (int m = 0; m < ll_search_list_items.getChildCount(); m++) {
			final int n = m;
			RadioGroup rg = (RadioGroup) ll_search_list_items.getChildAt(m);
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup rg, int checkedId) {
					ll_search_list_items.setVisibility(View.GONE);
					tv_background.setVisibility(View.GONE);

					// The chosen label is both shown on tab n and parsed by load, so the label
					// text itself is the filter value.
					RadioButton rb = (RadioButton) findViewById(rg
							.getCheckedRadioButtonId());
					cleanView(n, rb.getText().toString());
					load(n, rb.getText().toString());
				}
			});
		}

		// The dimmed background acts as a cancel area: it closes the panel and resets every tab
		// without changing any filter.
		tv_background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanView(-1, null);
				ll_search_list_items.setVisibility(View.GONE);
				tv_background.setVisibility(View.GONE);
			}
		});
	}

	private Drawable getDrawableById(int id) {
		Drawable drawable = getResources().getDrawable(id);
		// Bounds are needed because setCompoundDrawables draws a drawable at its own bounds;
		// without them the arrow has zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right:
			// Each row becomes one string of six "="-separated fields; e.g. id 7, name A, price
			// 25, address B, lat 30.1, lng 120.2 gives "7=A=25=B=30.1=120.2".
			List<Map<String, Object>> data = listViewHelper.getAdapter()
					.getData();
			ArrayList<String> list = new ArrayList<String>();
			if (data != null) {
				for (Map<String, Object> map : data) {
					String id = CommonUtil.getMapStringValue(map, "id");
					String companyName = CommonUtil.getMapStringValue(map,
							"companyName");
					String averagePrice = CommonUtil.getMapStringValue(map,
							"averagePrice");
					String address = CommonUtil.getMapStringValue(map,
							"address");
					String lat = CommonUtil.getMapStringValue(map, "lat");
					String lng = CommonUtil.getMapStringValue(map, "lng");
					list.add(id + "=" + companyName + "=" + averagePrice + "="
							+ address + "=" + lat + "=" + lng);
				}
			}

			Intent intent = new Intent(this,
					LocationActivity.class);
			intent.putExtra("key", key);
			intent.putExtra("list", list);

			ArrayList<String> selectList = new ArrayList<String>();
			// Holds every group's checked label in panel order, the same order onActivityResult
			// uses to restore them.
			for (int m = 0; m < ll_search_list_items.getChildCount(); m++) {
				RadioGroup rg = (RadioGroup) ll_search_list_items.getChildAt(m);
				RadioButton rb = (RadioButton) findViewById(rg
						.getCheckedRadioButtonId());
				selectList.add(rb.getText().toString());
			}
			intent.putExtra("selectList", selectList);

			startActivityForResult(intent, 0);

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 carries choices back; entry i is matched by label text against the
		// buttons of group i.
		if (resultCode == 1) {
			if (data.getStringArrayListExtra("selectList") != null) {
				ArrayList<String> list = data
						.getStringArrayListExtra("selectList");
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						String str = list.get(i);
						RadioGroup rg = (RadioGroup) ll_search_list_items
								.getChildAt(i);
						for (int m = 0; m < rg.getChildCount(); m++) {
							RadioButton rb = (RadioButton) rg.getChildAt(m);
							if (str.equals(rb.getText().toString())) {
								// Checking a different button fires that group's
								// OnCheckedChangeListener, which updates the data source through
								// load; the refresh below also covers the case where nothing
								// changed.
								rb.setChecked(true);
							}
						}
					}
					listViewHelper.refresh();
				}
			}
		}
	}

	/**
	 * Turns an option label into data source parameters; index 0 is distance, 1 is price and 2 is
	 * sort order, matching the tab order.
	 */
	private void load(int index, String text) {
		if (index == 0) {
			// The no-limit distance label sends 0; other labels lose their "km" suffix, so "3km"
			// becomes "3".
			if ("距离不限".equals(text)) {
				mDataSource.setDistance("0");
			} else {
				text = text.replace("km", "");
				mDataSource.setDistance(text);
			}
		}

		if (index == 1) {
			if ("价格不限".equals(text)) {
				mDataSource.setPriceBegin(null);
			} else {
				// The first character is skipped and the rest split on "~"; one prefix character
				// followed by "50~100" gives begin 50 and end 100.
				String[] price = text.substring(1).split("~");
				mDataSource.setPriceBegin(price[0]);
				mDataSource.setPriceEnd(price[1]);
			}
		}

		if (index == 2) {
			// The three sort labels map to codes 1, 2 and 3 in the order tested; any other label
			// leaves the sequence unchanged.
			if ("智能排序".equals(text)) {
				mDataSource.setSequence("1");
			} else if ("距离优先".equals(text)) {
				mDataSource.setSequence("2");
			} else if ("好评优先".equals(text)) {
				mDataSource.setSequence("3");
			}
		}

		listViewHelper.refresh();
	}
}
