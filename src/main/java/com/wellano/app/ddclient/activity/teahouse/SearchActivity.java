/*
 * Runs the keyword search entry screen: a header text field for typing and a list of past keywords
 * read from local file storage. Pressing Enter cleans the typed text and moves it to the front of
 * the saved history, which holds each keyword once and at most ten entries. It then opens
 * SearchKeyListActivity with that keyword. Tapping a history row opens the results screen with the
 * stored keyword as it is. The history is reloaded from the file on every resume.
 */
package com.wellano.app.ddclient.activity.teahouse;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.API;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends BaseActivity {

	MyListAdapter myListAdapter;

	private EditText edit_goods_selecter;
	private TextView searchView;

	@Override
	protected void initView() {

		setContentView(R.layout.activity_teahouse_search);

		ViewUtil.setBackBtn(this);
		edit_goods_selecter = (EditText) findViewById(R.id.head_center);
		searchView = (TextView) findViewById(R.id.head_right_text);

		myListAdapter = new MyListAdapter(this);

		ListView listView = (ListView) findViewById(R.id.pcf_listview);
		listView.setAdapter(myListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The position indexes the adapter's list, which mirrors the saved history in
					// order, so the stored keyword is passed on without cleaning or reordering the
					// history.
					String key = myListAdapter.getData().get(position);
					toSearch(key);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void initListener() {
		edit_goods_selecter.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN half of an Enter press searches, so one press runs one
				// search; returning false leaves the event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					searchGoods(edit_goods_selecter.getText().toString());
				}
				return false;
			}
		});
	}

	@Override
	protected void initData() {

	}

	public void searchGoods(String keyWords) {
		ViewUtil.colseSoftInput(this);
		// Keeps only ASCII letters, digits, underscore and the CJK Unified Ideographs range; e.g.
		// "green tea!" becomes "greentea".
		String reg = "[^a-zA-Z0-9\u4E00-\u9FA5_]";
		String s = keyWords.replaceAll(reg, "");
		if (s == null || s.length() == 0) {
			Toast.makeText(this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
		} else {
			edit_goods_selecter.setText(s);
			edit_goods_selecter.setSelection(s.length());

			LinkedList<String> historyList = new LinkedList<String>();
			Object obj = CommonUtil.loadFileData(this, API.FILE_SEARCH_INFO);
			if (obj != null) {
				historyList = (LinkedList<String>) obj;
			}

			boolean isSave = false;
			for (String name : historyList) {
				if (name.equals(s)) {
					isSave = true;
					break;
				}
			}
			// remove(s) uses the Object overload, dropping the old copy so the keyword appears
			// only once after moving to the front.
			if (isSave) {
				historyList.remove(s);
			}
			historyList.add(0, s);
			// After the insert the list holds at most one extra entry; e.g. ten saved plus a new
			// keyword gives eleven, and index 10, the oldest, is dropped.
			if (historyList.size() > 10) {
				historyList.remove(10);
			}
			CommonUtil.saveFileData(this, historyList, API.FILE_SEARCH_INFO);

			toSearch(s);
		}

	}

	private void toSearch(String key) {
		// Passes the keyword to this screen's header, then starts the results screen with it under
		// the "key" extra, which SearchKeyListActivity reads in initView.
		ViewUtil.setHead(this, key);
		Intent intent = new Intent(SearchActivity.this,
				SearchKeyListActivity.class);
		intent.putExtra("key", key);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, not in searchGoods, picks up the history saved just before the results
		// screen was started.
		myListAdapter.loadData();
		myListAdapter.notifyDataSetChanged();
	}

	public class MyListAdapter extends BaseAdapter implements
			IDataAdapter<List<String>> {
		Activity mActivity;
		private List<String> list = new ArrayList<String>();

		public MyListAdapter(Activity context) {
			mActivity = context;
		}

		/**
		 * Clears before refilling, so repeated calls never duplicate rows; a missing file leaves
		 * the list empty.
		 */
		public void loadData() {
			list.clear();
			Object obj = CommonUtil.loadFileData(SearchActivity.this,
					API.FILE_SEARCH_INFO);
			if (obj != null) {
				list.addAll((LinkedList<String>) obj);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder holder = null;

			if (convertView == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_search_key_list, parent, false);

				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The first row hides its divider; both branches are needed because a recycled view
			// keeps the visibility from its last row.
			if (position == 0) {
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}

			String key = list.get(position);
			holder.keyView.setText(key);

			return view;
		}

		@Override
		public void notifyDataChanged(List<String> data, boolean isRefresh) {
			if (isRefresh) {
				list.clear();
			}
			list.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public List<String> getData() {
			return list;
		}

		class ViewHolder {
			TextView keyView, lineView;

			public ViewHolder(View view) {
				keyView = (TextView) view.findViewById(R.id.tv_key);
				lineView = (TextView) view.findViewById(R.id.tv_line);
			}
		}

	}
}
