/*
 * Renders message rows, each showing typeName, content and createTime from its map, with an unread
 * marker that is hidden once the row counts as read. Rows arrive page by page through
 * notifyDataChanged, and each list row reuses its views through the ViewHolder kept in its tag.
 */
package com.wellano.app.ddclient.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的消息列表。行由 MVCHelper 通过 notifyDataChanged 分页送入，点击和长按由 MessageListActivity 处理。
 */
public class MessageListAdapter extends BaseAdapter implements IDataAdapter<List<Map<String, Object>>> {

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Activity mActivity;

	public MessageListAdapter(Activity context) {
		this.mActivity = context;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list, parent, false);
			holder = new ViewHolder(convertView);
			// The holder is stored in the tag so that a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		//消息类型
		holder.tv_name.setText(CommonUtil.getMapStringValue(map, "typeName"));
		//消息内容
		holder.tv_info.setText(CommonUtil.getMapStringValue(map, "content"));
		//消息时间
		holder.tv_time.setText(CommonUtil.getMapStringValue(map, "createTime"));
		//未读标记：view 为 "1" 或 "true" 表示已读
		String view = CommonUtil.getMapStringValue(map, "view");
		// Any other value keeps the marker visible. Both branches set the visibility because a
		// recycled row may still carry the previous row's state.
		if ("1".equals(view) || "true".equals(view)) {
			holder.tv_state.setVisibility(View.GONE);
		} else {
			holder.tv_state.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_info;
		TextView tv_time;
		TextView tv_state;

		public ViewHolder(View itemView) {
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_info = (TextView) itemView.findViewById(R.id.tv_info);
			tv_time = (TextView) itemView.findViewById(R.id.tv_time);
			tv_state = (TextView) itemView.findViewById(R.id.tv_state);
		}
	}

	@Override
	public void notifyDataChanged(List<Map<String, Object>> data, boolean isRefresh) {
		// isRefresh clears the rows before adding, so a pull-to-refresh replaces the list while a
		// next page is appended after the existing rows.
		if (isRefresh) {
			list.clear();
		}
		list.addAll(data);
		// notifyDataSetChanged makes the ListView call getCount and getView again for the new
		// rows.
		notifyDataSetChanged();
	}

	@Override
	public List<Map<String, Object>> getData() {
		// MessageListActivity reads rows by ListView position from this live list.
		return list;
	}
}
