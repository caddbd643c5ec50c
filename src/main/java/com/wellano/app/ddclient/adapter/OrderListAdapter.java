/*
 * Backs a list of orders, one map of field names to values per row, which the MVCHelper fills
 * through notifyDataChanged and reloads through refresh. getView binds a map to a recycled row and
 * picks the action button from the integer state field: 1 pays, 2 cancels, 3 completes, 4 to 6
 * open the refund screen, 7 opens the comment screen, and any other value hides the button. Pay,
 * refund and comment start another activity with the order id. Cancel and complete send an async
 * request behind a loading dialog, then call refresh on success so each row shows its new state.
 */
package com.wellano.app.ddclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.menu.CommentActivity;
import com.wellano.app.ddclient.activity.menu.RefundActivity;
import com.wellano.app.ddclient.activity.teahouse.PayActivity;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ImageLoadUtil;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class OrderListAdapter extends BaseAdapter implements IDataAdapter<List<Map<String, Object>>> {

    /**
     * Owned by the adapter; getData hands out this same instance, so a caller that changes it must
     * still trigger notifyDataSetChanged.
     */
    private List<Map<String, Object>> list;
    Activity mActivity;

    /**
     * Only used to reload the whole list after a successful cancel or complete.
     */
    MVCHelper<List<Map<String, Object>>> listViewHelper;

    public OrderListAdapter(Activity context, MVCHelper<List<Map<String, Object>>> listViewHelper) {
        list = new ArrayList<Map<String, Object>>();
        this.mActivity = context;
        this.listViewHelper = listViewHelper;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable when the list is cleared or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is inflated once per recycled view and its child lookups are cached in the
        // tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, parent,
                    false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> map = list.get(position);
        ImageLoadUtil.displayImage(CommonUtil.getMapStringValue(map, "logoUrl"), holder.iv_image);
        holder.tv_name.setText(CommonUtil.getMapStringValue(map, "companyName"));
        holder.tv_state.setText(CommonUtil.getMapStringValue(map, "stateName"));
        holder.tv_room.setText("名称：" + CommonUtil.getMapStringValue(map, "roomName"));
        holder.tv_time.setText("时间：" + CommonUtil.getMapStringValue(map, "beginTime") + "~"
                + CommonUtil.getMapStringValue(map, "endTime"));

        // The amount is formatted by the same helper that produces the price passed to pay, so the
        // row and the dialog show the same figure.
        holder.tv_price.setText("￥" + CommonUtil.getMapDouble2ValueStr(map, "amount"));
        holder.tv_order_time.setText("时间：" + CommonUtil.getMapStringValue(map, "createTime"));
        holder.tv_btn.setText(CommonUtil.getMapStringValue(map, "num"));

        // Captured as final so the click listener decides with the state this row was bound with.
        final int state = CommonUtil.getMapIntValue(map, "state");
        if (state == 1) { // 待支付
            holder.tv_btn.setText("付款");
            // The drawable needs bounds because setCompoundDrawables draws it at whatever bounds
            // it has; getDrawableById sets them to its minimum size.
            holder.tv_btn.setCompoundDrawables(getDrawableById(R.drawable.ic_shopping_cart_white), null, null, null);
            holder.tv_btn.setVisibility(View.VISIBLE);
        } else if (state == 2) { // 已预约，取消预约
            holder.tv_btn.setText("取消");
            holder.tv_btn.setCompoundDrawables(getDrawableById(R.drawable.ic_order_cancel_icon_white), null, null,
                    null);
            holder.tv_btn.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            holder.tv_btn.setText("完成");
            holder.tv_btn.setCompoundDrawables(getDrawableById(R.drawable.ic_complete_icon_while), null, null,
                    null);
            holder.tv_btn.setVisibility(View.VISIBLE);
        } else if (state == 4 || state == 5 || state == 6) {
            holder.tv_btn.setText("退款单");
            // Clearing the icon matters because a recycled row may still carry one from an earlier
            // state.
            holder.tv_btn.setCompoundDrawables(null, null, null, null);
            holder.tv_btn.setVisibility(View.VISIBLE);
        } else if (state == 7) {
            holder.tv_btn.setText("获取积分");
            holder.tv_btn.setCompoundDrawables(getDrawableById(R.drawable.ic_comment_icon), null, null, null);
            holder.tv_btn.setVisibility(View.VISIBLE);
        } else {
            // Every other state leaves the row with no action; for example a state of 0 or 8 hides
            // the button.
            holder.tv_btn.setVisibility(View.GONE);
        }

        // These are read once at bind time and captured for the listener; pay gets the formatted
        // amount string, not the raw number.
        final String id = CommonUtil.getMapStringValue(map, "id");
        final String name = CommonUtil.getMapStringValue(map, "roomName");
        final String payType = CommonUtil.getMapStringValue(map, "provider");
        final String amount = CommonUtil.getMapDouble2ValueStr(map, "amount");

        // A fresh listener replaces the one from the row's previous bind, so a recycled view never
        // acts on another order's id or state.
        holder.tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same state checks as above are repeated so the action always matches the
                // label shown.
                if (state == 1) {
                    pay(id, payType, name, amount);
                } else if (state == 2) {
                    cancel(id);
                } else if (state == 3) {
                    complete(id);
                } else if (state == 4 || state == 5 || state == 6) {
                    refund(id);
                } else if (state == 7) {
                    comment(id);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_image;
        TextView tv_name;
        TextView tv_state;
        TextView tv_room;
        TextView tv_time;
        TextView tv_price;
        TextView tv_order_time;
        TextView tv_btn;

        public ViewHolder(View itemView) {
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_room = (TextView) itemView.findViewById(R.id.tv_room);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_order_time = (TextView) itemView.findViewById(R.id.tv_order_time);
            tv_btn = (TextView) itemView.findViewById(R.id.tv_btn);
        }
    }

    /**
     * With isRefresh true the list is replaced by data; with false data is appended as a further
     * page, and duplicates are kept as given.
     */
    @Override
    public void notifyDataChanged(List<Map<String, Object>> data, boolean isRefresh) {
        if (isRefresh) {
            list.clear();
        }
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public List<Map<String, Object>> getData() {
        return list;
    }

    /**
     * 根据 id 获取图片
     */
    private Drawable getDrawableById(int id) {
        // setBounds to the minimum size gives the icon its natural dimensions inside the TextView;
        // without bounds it would not appear.
        Drawable d = mActivity.getResources().getDrawable(id);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        return d;
    }

    /**
     * Nothing changes until the user confirms the dialog; the confirm handler only opens
     * PayActivity and does no payment itself.
     */
    private void pay(final String id, final String payType, final String name, final String price) {
        AlertUtil.AlertDialog(mActivity, "确定要支付该订单？", "需要支付￥ " + price + "元", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mActivity, PayActivity.class);
                intent.putExtra("id", id);
                // The provider field is sent as an int extra, so it must hold a whole number
                // string.
                intent.putExtra("payType", Integer.parseInt(payType));
                intent.putExtra("name", name);
                intent.putExtra("price", price);

                mActivity.startActivity(intent);
            }
        });

    }

    private void cancel(String id) {
        // The loading dialog stays up until onFinish, which runs after either onSuccess or
        // onFailure.
        AlertUtil.showLoadingMessage(mActivity);
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpUtil.asyncGet("https://orders.example/api/member/refund", params, new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                AlertUtil.dismiss(mActivity);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A response whose status check fails shows its msg text and leaves the list as it
                // is.
                if (!CommonUtil.checkStatus(response)) {
                    Toast.makeText(mActivity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    // Refreshing reloads the list, so this order is shown with its new state and
                    // button.
                    listViewHelper.refresh();
                    AlertUtil.alertMainMessage(mActivity, "取消成功");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A transport or parse failure shows a fixed message and does not refresh.
                AlertUtil.showErrorMessage(mActivity, "取消失败");
            }
        });

    }

    /**
     * Follows the same steps as cancel, against another endpoint and with other messages.
     */
    private void complete(String id) {
        AlertUtil.showLoadingMessage(mActivity);
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpUtil.asyncGet("https://orders.example/api/member/finished", params, new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                AlertUtil.dismiss(mActivity);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (!CommonUtil.checkStatus(response)) {
                    Toast.makeText(mActivity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    listViewHelper.refresh();
                    AlertUtil.alertMainMessage(mActivity, "操作成功");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                AlertUtil.showErrorMessage(mActivity, "操作失败");
            }
        });

    }

    /**
     * No request is made here; the refund screen gets only the order id.
     */
    private void refund(String id) {
        Intent intent = new Intent(mActivity, RefundActivity.class);
        intent.putExtra("id", id);
        mActivity.startActivity(intent);
    }

    /**
     * Opened for state 7; the comment screen gets only the order id.
     */
    private void comment(String id) {
        Intent intent = new Intent(mActivity, CommentActivity.class);
        intent.putExtra("id", id);
        mActivity.startActivity(intent);
    }
}
