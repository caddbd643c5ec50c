/*
 * Shows a list of bookings inside TeahouseActivity, using a SubListView capped at the host's
 * maxScrollY and filled by BookingListAdapter. The list travels in the fragment arguments as a
 * Serializable, so the view is rebuilt from those arguments.
 */
package com.wellano.app.ddclient.activity.teahouse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.adapter.BookingListAdapter;
import com.wellano.app.ddclient.custom.SubListView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BookingFragment extends Fragment {
	
	SubListView mListView;
	List<Map<String, Object>> data;
	
	/** 系统重建页面时使用，数据从参数中取回 */
	public BookingFragment() {
	}

	/**
	 * The list is cast to Serializable, so a List type that does not implement it throws
	 * ClassCastException here.
	 */
	public BookingFragment(List<Map<String, Object>> data) {
		this.data = data;
		Bundle args = new Bundle();
		args.putSerializable("data", (Serializable) data);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read from the arguments rather than the field, so a fragment the system recreates with
		// the empty constructor gets the same list back.
		data = (List<Map<String, Object>>) getArguments().getSerializable("data");
		View view = inflater.inflate(R.layout.fragment_teahouse_booking,
				null);
		initData(view);
		
		return view;
	}
	

	private void initData(View view) {
		
		// The cast requires the host to be TeahouseActivity; any other host throws
		// ClassCastException.
		TeahouseActivity teahouseActivity=((TeahouseActivity)getActivity());
		
					mListView = (SubListView) view.findViewById(R.id.slv_listview);
					
					mListView.setMaxScrollY(teahouseActivity.maxScrollY);
					
		            BookingListAdapter adapter = new BookingListAdapter(getActivity(), data);
		            mListView.setAdapter(adapter);
	}
	
}
