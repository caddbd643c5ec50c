/*
 * Backs a ListView of point records. notifyDataChanged receives each page of rows, clearing the
 * list first on a refresh and appending otherwise, and getView renders one row from its map. Each
 * row shows the description, or typeName when the description is empty, then the createTime, and
 * the point value with a sign and a matching star icon. Row views are recycled through a
 * ViewHolder kept in the row's tag.
 */
package com.wellano.app.ddclient.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的积分记录列表，按页由 IntegralListDataSource 送入。
 */
public class IntegralListAdapter extends BaseAdapter implements IDataAdapter<List<Map<String, Object>>> {

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Activity mActivity;

	public IntegralListAdapter(Activity context) {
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
			// Inflates against the parent with attachToRoot false, so the row gets the parent's
			// layout params while the ListView itself adds the row.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_integral_list, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		//说明，没有说明时显示类型名称
		String info = CommonUtil.getMapStringValue(map, "description");
		if ("".equals(info)) {
			info = CommonUtil.getMapStringValue(map, "typeName");
		}
		holder.tv_integral_info.setText(info);
		//时间
		holder.tv_integral_time.setText(CommonUtil.getMapStringValue(map, "createTime"));
		//积分：获得的显示 +，使用的显示 -（服务器给出负数）
		String point = CommonUtil.getMapStringValue(map, "point");
		// The sign comes from the string as received: "-20" stays as it is and gets the unchecked
		// star, while "15" becomes "+15" with the checked star.
		boolean spent = point.startsWith("-");
		holder.tv_integral_num.setText(spent ? point : "+" + point);
		//类型图标：获得与使用各一个
		holder.iv_integral_type.setImageResource(spent ? R.drawable.ic_comment_star_uncheck : R.drawable.ic_comment_star_checked);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_integral_type;
		TextView tv_integral_info;
		TextView tv_integral_time;
		TextView tv_integral_num;

		public ViewHolder(View itemView) {
			iv_integral_type = (ImageView) itemView.findViewById(R.id.iv_integral_type);
			tv_integral_info = (TextView) itemView.findViewById(R.id.tv_integral_info);
			tv_integral_time = (TextView) itemView.findViewById(R.id.tv_integral_time);
			tv_integral_num = (TextView) itemView.findViewById(R.id.tv_integral_num);
		}
	}

	@Override
	public void notifyDataChanged(List<Map<String, Object>> data, boolean isRefresh) {
		if (isRefresh) {
			// A refresh replaces the rows and a further page appends to them, so a second page of
			// 10 rows after the first gives 20 rows.
			list.clear();
		}
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public List<Map<String, Object>> getData() {
		return list;
	}
}
