/*
 * Shows one order list inside a pull-to-refresh frame and opens the detail screen for a tapped
 * row. onCreateView inflates the layout and hands it to initData, which wires a data source,
 * adapter and helper and starts the first load; refreshUI lets the host reload the list later.
 */
package com.wellano.app.ddclient.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.adapter.OrderListAdapter;
import com.wellano.app.ddclient.models.OrderAllListDataSource;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;
import java.util.Map;

public class OrderNoPayFragment extends Fragment {

	// -------------------listView--------------------
	private MVCHelper<List<Map<String, Object>>> listViewHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_order_all, null);
		initData(mView);
		return mView;
	}

	private void initData(View mView) {

		PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) mView
				.findViewById(R.id.pcf_refresh_layout);

		// The helper runs the refresh cycle: it asks the data source for rows and passes them to
		// the adapter, so both are set before refresh is called.
		listViewHelper = new MVCUltraHelper<List<Map<String, Object>>>(
				mPtrFrameLayout);

		// 设置数据源
		listViewHelper.setDataSource(new OrderAllListDataSource(getActivity(),
				1));
		// 设置适配器
		final OrderListAdapter mAdapter = new OrderListAdapter(getActivity(),
				listViewHelper);
		listViewHelper.setAdapter(mAdapter);

		// 加载数据
		listViewHelper.refresh();

		// 拿到实际的ListView
		ListView mListView = (ListView) mPtrFrameLayout
				.findViewById(R.id.pcf_listview);

		// The tapped position indexes the adapter's current rows, and only that row's id travels
		// to OrderInfoActivity as the "id" extra.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					List<Map<String, Object>> list = mAdapter
							.getData();
					Intent mIntent = new Intent(getActivity(),
							OrderInfoActivity.class);
					mIntent.putExtra("id",
							CommonUtil.getMapStringValue(list.get(position),
									"id"));
					getActivity().startActivity(mIntent);
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Before onCreateView has run the helper is still null, so a call at that point does nothing
	 * instead of loading.
	 */
	public void refreshUI() {
		if (listViewHelper != null)
			listViewHelper.refresh();
	}
}
