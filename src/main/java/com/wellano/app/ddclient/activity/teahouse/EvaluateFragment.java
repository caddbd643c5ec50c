/*
 * Shows the first reviews inside TeahouseActivity in a SubListView capped at the host's
 * maxScrollY. When five or more reviews are given, a footer opens EvaluateListActivity for the
 * full list, using the id from the host's intent. The list is carried in the fragment arguments so
 * a recreated fragment can restore it.
 */
package com.wellano.app.ddclient.activity.teahouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.adapter.EvaluateAdapter;
import com.wellano.app.ddclient.custom.SubListView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class EvaluateFragment extends Fragment {
	
	SubListView mListView;
	List<Map<String, Object>> data;
	
	/** 系统重建页面时使用，数据从参数中取回 */
	public EvaluateFragment() {
	}

	public EvaluateFragment(List<Map<String, Object>> data) {
		this.data = data;
		Bundle args = new Bundle();
		args.putSerializable("data", (Serializable) data);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken from the arguments, not the field, so a fragment rebuilt through the empty
		// constructor still gets its list.
		data = (List<Map<String, Object>>) getArguments().getSerializable("data");
		View view = inflater.inflate(R.layout.fragment_teahouse_evaluate,
				null);
		initData(view);
		
		return view;
	}
	

	private void initData(View view) {
		
		TeahouseActivity teahouseActivity=((TeahouseActivity)getActivity());
		
					mListView = (SubListView) view.findViewById(R.id.slv_listview);

					// A list of at least five reviews, for example five items, gets the footer;
					// four or fewer show none.
					if(data.size()>=5){
						View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_evaluate, null);
						footerView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(EvaluateFragment.this.getActivity(), EvaluateListActivity.class);
								// Reuses the id from the host activity's launching intent so the
								// full list is for the same place.
								intent.putExtra("id", EvaluateFragment.this.getActivity().getIntent().getStringExtra("id"));
								startActivity(intent);
							}
						});
						// Added before setAdapter, which older platform versions require for
						// footers to be shown.
						mListView.addFooterView(footerView);
					}
					
					mListView.setMaxScrollY(teahouseActivity.maxScrollY);
					
		            EvaluateAdapter adapter = new EvaluateAdapter(getActivity(), data);
		            mListView.setAdapter(adapter);
	}
	
}
