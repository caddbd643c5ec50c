/*
 * Backs a paged list of collected teahouses, showing each one's logo, name, average price,
 * description, comment count, address and star rating. notifyDataChanged receives each page: a
 * refresh replaces the list's contents, while any other call appends to it, and both then redraw
 * the list. Tapping a row opens TeahouseActivity with that teahouse's "id".
 */
package com.wellano.app.ddclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.teahouse.TeahouseActivity;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.ImageLoadUtil;
import com.shizhefei.mvc.IDataAdapter;

import io.techery.properratingbar.ProperRatingBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class CollectionListAdapter extends BaseAdapter implements IDataAdapter<List<Map<String, Object>>> {
    /**
     * The adapter owns this list; getData returns the same instance rather than a copy.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    Activity mActivity;

    public CollectionListAdapter(Activity context) {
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
            // Inflating with the parent but without attaching lets the row use the parent's layout
            // parameters.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_home_center, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Map<String, Object> map = list.get(position);
        ImageLoadUtil.displayImage(CommonUtil.getMapStringValue(map, "logoUrl"), holder.imageView);
        holder.tv_teahouse_name.setText(CommonUtil.getMapStringValue(map, "companyName"));
        holder.tv_teahouse_price.setText("均价￥" + CommonUtil.getMapDouble2ValueStr(map, "averagePrice"));
        holder.tv_teahouse_info.setText(CommonUtil.getMapStringValue(map, "description"));
        holder.tv_teahouse_evaluate.setText(CommonUtil.getMapStringValue(map, "totalComment") + "评价");
        holder.tv_teahouse_address.setText(CommonUtil.getMapStringValue(map, "address"));

        final String star = CommonUtil.getMapStringValue(map, "averageStar");
        // averageStar may have a decimal part; it is rounded to whole stars. Null or empty gives 0
        // stars.
        if (star != null && !"".equals(star)) {
            // Math.round rounds halves up, so "3.5" gives 4 stars and "3.4" gives 3; text that is
            // not a number makes parseFloat throw.
            holder.rb_teahouse_star.setRating(Math.round(Float.parseFloat(star)));
        } else {
            holder.rb_teahouse_star.setRating(0);
        }

        // The id is captured per row so the listener set on a recycled view opens the teahouse the
        // row currently shows.
        final String id = CommonUtil.getMapStringValue(map, "id");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, TeahouseActivity.class);
                intent.putExtra("id", id);
                mActivity.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataChanged(List<Map<String, Object>> data, boolean isRefresh) {
        if (isRefresh)
            list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public List<Map<String, Object>> getData() {
        return list;
    }

    class ViewHolder {
        public View itemView;
        public SelectableRoundedImageView imageView;
        public TextView tv_teahouse_name;
        public TextView tv_teahouse_info;
        public TextView tv_teahouse_price;
        public TextView tv_teahouse_evaluate;
        public TextView tv_teahouse_address;
        public ProperRatingBar rb_teahouse_star;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            imageView = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_teahouse_image);
            tv_teahouse_name = (TextView) itemView.findViewById(R.id.tv_teahouse_name);
            tv_teahouse_info = (TextView) itemView.findViewById(R.id.tv_teahouse_info);
            tv_teahouse_price = (TextView) itemView.findViewById(R.id.tv_teahouse_price);
            tv_teahouse_evaluate = (TextView) itemView.findViewById(R.id.tv_teahouse_evaluate);
            tv_teahouse_address = (TextView) itemView.findViewById(R.id.tv_teahouse_address);
            rb_teahouse_star = (ProperRatingBar) itemView.findViewById(R.id.rb_teahouse_star);
        }
    }
}
