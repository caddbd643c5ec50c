/*
 * Shows a list of photo strings in a SubGridView inside TeahouseActivity. The list is kept in the
 * fragment's arguments, so the page can be rebuilt after the system recreates the fragment. The
 * grid's scroll limit is taken from the host activity.
 */
package com.wellano.app.ddclient.activity.teahouse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.adapter.PhotoListAdapter;
import com.wellano.app.ddclient.custom.SubGridView;

import java.io.Serializable;
import java.util.List;

public  class PhotoFragment extends Fragment{
    SubGridView mGridView;
	List<String> data;

	/** 系统重建页面时使用，数据从参数中取回 */
	public PhotoFragment() {
	}

	/**
	 * The list must be Serializable because it is stored in the arguments. onCreateView always
	 * reads it back from there, replacing the field set here.
	 */
	public PhotoFragment(List<String> data){
		this.data = data;
		Bundle args = new Bundle();
		args.putSerializable("data", (Serializable) data);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		data = (List<String>) getArguments().getSerializable("data");
		View view = inflater.inflate(R.layout.fragment_teahouse_photo, null);
		initData(view);
		return view;
	}
	private void initData(View view) {
		// The host must be a TeahouseActivity, whose maxScrollY limits how far the grid scrolls.
		TeahouseActivity activity = (TeahouseActivity) getActivity();
		mGridView = (SubGridView) view.findViewById(R.id.slv_listview);
		mGridView.setMaxScrollY(activity.maxScrollY);
		PhotoListAdapter adapter = new PhotoListAdapter(getActivity(), data);
		mGridView.setAdapter(adapter);
	}
}
