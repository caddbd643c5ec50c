/*
 * Shows completed orders, using the same pull-to-refresh list, adapter and tap handling as the
 * all-orders screen; only the OrderAllListDataSource is built with 7. MVCUltraHelper drives
 * loading from the refresh layout into an OrderListAdapter and starts the first load in initData.
 * Tapping a row passes its "id" to OrderInfoActivity, and refreshUI reloads the list once it
 * exists.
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

/**
 * 完成任务
 */
public class OrderCompleteFragment extends Fragment {

	/**
	 * This stays null until onCreateView runs; refreshUI checks it before use.
	 */
	private MVCHelper<List<Map<String, Object>>> listViewHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This reuses the all-orders layout, so the ids pcf_refresh_layout and pcf_listview must
		// exist in it.
		View view = inflater.inflate(R.layout.fragment_order_all, null);
		initData(view);
		return view;
	}
	
	private void initData(View view){
		PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pcf_refresh_layout);
		
		listViewHelper = new MVCUltraHelper<List<Map<String, Object>>>(mPtrFrameLayout);
		// The data source and adapter are set before refresh() so the first load has a source and
		// a target.
		listViewHelper.setDataSource(new OrderAllListDataSource(getActivity(),7));
		final OrderListAdapter mAdapter = new OrderListAdapter(getActivity(), listViewHelper);
		listViewHelper.setAdapter(mAdapter);
		listViewHelper.refresh();
		
		ListView mListView = (ListView) mPtrFrameLayout.findViewById(R.id.pcf_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Rows are taken from the adapter when tapped, so the index matches what is
					// shown.
					List<Map<String, Object>> list = mAdapter.getData();
					Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
					intent.putExtra("id", CommonUtil.getMapStringValue(list.get(position),"id"));
					getActivity().startActivity(intent);
				} catch (Exception e) {}
			}
		});
	}
	
	public void refreshUI(){
		// Calls made before onCreateView do nothing.
		if(listViewHelper != null){
			listViewHelper.refresh();
		}
	}
	

}
