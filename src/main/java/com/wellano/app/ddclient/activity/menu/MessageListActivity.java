/*
 * Lists the member's messages in a pull-to-refresh list, opening a screen chosen by message type
 * on tap and deleting a message on long press after confirmation. The MVCUltraHelper owns the
 * list: MessageListDataSource loads it, MessageListAdapter holds the rows that both click handlers
 * read by position, and refresh() runs on start, on a new intent and after a successful delete.
 * Leaving the screen goes through back(), which either trims the application's activity list down
 * to MainActivity or starts MainActivity.
 */
package com.wellano.app.ddclient.activity.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.activity.MainActivity;
import com.wellano.app.ddclient.activity.SystemWebActivity;
import com.wellano.app.ddclient.adapter.MessageListAdapter;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.models.MessageListDataSource;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity {
	private MVCHelper<List<Map<String, Object>>> listViewHelper;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_menu_message);

		ViewUtil.setHead(this, "我的消息");

		PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.pcf_refresh_layout);
		listViewHelper = new MVCUltraHelper<List<Map<String, Object>>>(mPtrFrameLayout); // ultra形式
		listViewHelper.setDataSource(new MessageListDataSource(this));
		listViewHelper.setAdapter(new MessageListAdapter(this));

		// 加载数据
		listViewHelper.refresh();

		// 当点击条目的时候
		ListView mListView = (ListView) mPtrFrameLayout
		.findViewById(R.id.pcf_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any error while reading the row is swallowed, and the tap then does nothing.
				try {
					List<Map<String, Object>> list = listViewHelper
							.getAdapter().getData();
					Map<String, Object> map = list.get(position);

					int type = CommonUtil.getMapIntValue(map, "type"); // 类型：1系统消息;2订单;3积分
					String refId = CommonUtil.getMapStringValue(map, "refId"); // 关联的ID
					String ids = CommonUtil.getMapStringValue(map, "id"); // 消息主键id

					// Type values other than 1, 2 and 3 open nothing.
					if (type == 1) {
						// 系统消息
						Intent intent = new Intent(MessageListActivity.this, SystemWebActivity.class);
						// The message id is passed so the web page shows that message's content.
						intent.putExtra("url", "https://api.example/api/member/msgContent?id="+ ids);
						startActivity(intent);
					} else if (type == 2) {
						// 订单
						Intent intent = new Intent(MessageListActivity.this,
								OrderInfoActivity.class);
						intent.putExtra("id", refId);
						startActivity(intent);
					} else if (type == 3) {
						// 积分
						Intent intent = new Intent(MessageListActivity.this, IntegralListActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
		
		// ******************************************************
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// 提示是否确认删除
				AlertUtil.AlertDialog(ctx, "提示", "是否删除该条记录？ ", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							List<Map<String, Object>> list = listViewHelper.getAdapter().getData();
							String ids = CommonUtil.getMapStringValue(list.get(position), "id");
							del(ids); // 删除
						} catch (Exception e) {
							AlertUtil.showErrorMessage(ctx, "删除失败");
						}
					}
				});
				
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Guards against a new intent arriving before initView has created the helper.
		if (listViewHelper != null) {
			// 刷新数据
			listViewHelper.refresh();
		}
	}

	// ***************************************************************************************************************

	private void del(String id) {
		// The loading dialog is dismissed in onFinish, which runs after success and failure alike.
		AlertUtil.showLoadingMessage(ctx);
		
		RequestParams params = new RequestParams();
		params.put("id", id); // 删除的Id
		
		HttpUtil.asyncGet("https://api.example/api/member/delMsg", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						AlertUtil.dismiss(ctx);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						
						// When the status check fails, the server's msg is shown and the list is
						// kept as it was.
						if (!CommonUtil.checkStatus(response)) {
							Toast.makeText(ctx, response.optString("msg"), Toast.LENGTH_SHORT).show();
							return;
						}
						
						// Reloads so the deleted message disappears from the list.
						listViewHelper.refresh();
						
						Toast.makeText(ctx, "删除成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						AlertUtil.showErrorMessage(ctx, "删除失败");
					}
				});
	}

	// *************************************************************************************************************************************

	@Override
	protected void initListener() {
		// setBackBtn returns the back view, and its click is rerouted to back().
		View v = ViewUtil.setBackBtn(this);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * The first pass sets main to the last entry that is null or a MainActivity. For example,
	 * [Main, Order, this] gives main = Main; the second pass then finishes Order and this, the
	 * list becomes [Main] and a home refresh broadcast is sent. If the application returns no
	 * list, back() does nothing.
	 */
	private void back() {
		List<Activity> linkList = application.getLinkList();
		if (linkList != null) {
			Activity main = null;
			for (Activity activity : linkList) {
				if (activity != null && !(activity instanceof MainActivity)) {
					continue;
				}
				main = activity;
			}
			if (main != null) {
				for (Activity activity : linkList) {
					if (activity == null || activity instanceof MainActivity) {
						main = activity;
					} else {
						activity.finish();
					}
				}
				linkList.clear();
				linkList.add(main);
				Intent intent = new Intent();
				intent.setAction("BROADCAST_REFRESH_HOME");
				sendBroadcast(intent);
			} else {
				// No MainActivity was found, so a new one is started and this screen closes.
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
}
