/*
 * Drives the app's side-menu screens under Robolectric: the points list, the message list, the
 * "more" settings screen, push notifications and logout. Each test clicks views and follows the
 * intent the shadow recorded, building the next activity from it, so screens are chained by hand
 * through the open helper. Backend data is prepared by commentedOrder, which leaves one served,
 * commented order worth 10 points. Asynchronous loads are awaited with TestSupport.waitFor polling
 * a condition, and dialogs are answered by confirm, which presses the latest dialog's positive
 * button and then drains the main looper.
 */
package com.wellano.app.ddclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.shizhefei.mvc.MVCHelper;
import com.wellano.app.ddclient.activity.MainActivity;
import com.wellano.app.ddclient.activity.SystemWebActivity;
import com.wellano.app.ddclient.activity.menu.AboutActivity;
import com.wellano.app.ddclient.activity.menu.IntegralListActivity;
import com.wellano.app.ddclient.activity.menu.MessageListActivity;
import com.wellano.app.ddclient.activity.menu.MoreActivity;
import com.wellano.app.ddclient.activity.menu.OrderInfoActivity;
import com.wellano.app.ddclient.activity.menu.SystemFeedbackActivity;
import com.wellano.app.ddclient.activity.user.LoginActivity;
import com.wellano.app.ddclient.activity.user.PushActivity;
import com.wellano.app.ddclient.base.API;
import com.wellano.app.ddclient.base.MyApplication;
import com.wellano.app.ddclient.entity.UserInfo;
import com.wellano.app.ddclient.utils.CommonUtil;

import backend.BackendServer;

/** The drawer's points, messages and "more" screens, and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/** The balance and history come from the backend; a new balance reaches the kept user and the drawer. */
	@Test
	public void pointsShowBalanceAndHistoryAndUpdateTheDrawer() throws Exception {
		// Logging in first lets commentedOrder's backend calls book and comment the order for the
		// app's user.
		TestSupport.login();
		String order = commentedOrder();
		MainActivity main = AppStart.enterHome();
		// The drawer starts at 0, so the later "10" on the same main screen shows that the points
		// screen pushed its balance back to the drawer.
		assertEquals("0", text(main, R.id.tv_home_integral));
		IntegralListActivity points = open(main, R.id.list_home_menu_layout_wdjf, IntegralListActivity.class);
		// rows gives -1 while the list view is not in the window, so this wait passes only once
		// the list exists and holds exactly the one row earned by the comment.
		TestSupport.waitFor("the history", () -> rows(points) == 1);
		ListView list = (ListView) points.findViewById(R.id.pcf_listview);
		assertEquals("10", text(points, R.id.tv_point));
		assertEquals("评价订单" + order + "获得10积分", text(list.getChildAt(0), R.id.tv_integral_info));
		assertEquals("+10", text(list.getChildAt(0), R.id.tv_integral_num));
		assertEquals("10", CommonUtil.getUserInfo().getPoint());
		// The balance is checked both in memory and in the file stored under API.FILE_USER_INFO.
		assertEquals("10", ((UserInfo) CommonUtil.loadFileData(points, API.FILE_USER_INFO)).getPoint());
		assertEquals("10", text(main, R.id.tv_home_integral));
		// 滑到底部再取一页：空页结束分页
		View foot = list.findViewById(R.id.btn_checkmore);
		// Reaching the end with the scroll at rest asks for the next page, which is empty, so the
		// footer goes GONE and the row count stays at 1.
		scrollToEnd(list);
		TestSupport.waitFor("the empty page", () -> foot.getVisibility() == View.GONE);
		assertEquals(1, rows(list));
		// a refresh pages again
		ReflectionHelpers.<MVCHelper<?>>getField(points, "listViewHelper").refresh();
		TestSupport.waitFor("load-more offered again", () -> foot.getVisibility() == View.INVISIBLE);
	}

	/** Messages page in, open by type, delete after a confirm; back returns home with the unread dot refreshed. */
	@Test
	public void messagesPageOpenByTypeDeleteAndReturnHome() throws Exception {
		TestSupport.login();
		String order = commentedOrder(); // 欢迎、订单 1/3/7/8、积分：6 条
		// Five more state-8 changes bring the messages to 11, which the waits below see as a first
		// page of 10 and a second page of 1.
		for (int k = 0; k < 5; k++) {
			TestSupport.server().setOrderState(order, 8);
		}
		MainActivity main = AppStart.enterHome();
		assertEquals(View.VISIBLE, main.findViewById(R.id.head_left_point).getVisibility());
		MessageListActivity messages = open(main, R.id.list_home_menu_layout_wdxx, MessageListActivity.class);
		TestSupport.waitFor("the first page", () -> rows(messages) == 10);
		ListView list = (ListView) messages.findViewById(R.id.pcf_listview);
		assertEquals("订单消息", text(list.getChildAt(0), R.id.tv_name));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_state).getVisibility());
		scrollToEnd(list);
		TestSupport.waitFor("the second page", () -> rows(list) == 11);

		// find matches the "type" value against the string "1", so this is the first system
		// message; its position is passed as both position and id.
		int system = find(list, 1);
		list.performItemClick(null, system, system);
		Intent web = shadowOf(messages).getNextStartedActivity();
		assertEquals(SystemWebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith("https://"));
		String id = String.valueOf(((Map<?, ?>) list.getItemAtPosition(system)).get("id"));
		// Building the web screen from the started intent checks that it loads msgContent for this
		// message's id from the test server.
		SystemWebActivity page = Robolectric.buildActivity(SystemWebActivity.class, web).setup().get();
		assertEquals(TestSupport.server().url() + "/api/member/msgContent?id=" + id,
				shadowOf((android.webkit.WebView) page.findViewById(R.id.web_content)).getLastLoadedUrl());
		// Type 2 opens the order page with the order id as its "id" extra, and type 3 opens the
		// points list.
		list.performItemClick(null, find(list, 2), 0);
		Intent info = shadowOf(messages).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(order, info.getStringExtra("id"));
		list.performItemClick(null, find(list, 3), 0);
		assertEquals(IntegralListActivity.class.getName(),
				shadowOf(messages).getNextStartedActivity().getComponent().getClassName());

		// 长按删除：确认后从后台删除并刷新
		list.getOnItemLongClickListener().onItemLongClick(list, null, system, system);
		confirm();
		TestSupport.waitFor("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor("the refreshed list", () -> rows(list) == 10);
		assertFalse(TestSupport.get("/api/member/msg").toString().contains("欢迎加入"));

		// Back must finish both the message list and the web page; home then refreshes its unread
		// dot and hides it.
		messages.findViewById(R.id.head_left).performClick();
		assertTrue(messages.isFinishing() && page.isFinishing());
		TestSupport.waitFor("the unread dot", () -> main.findViewById(R.id.head_left_point).getVisibility() == View.GONE);
	}

	/** More: cache size and clearing, update check, feedback (login first, empty refused), about, call. */
	@Test
	public void moreCacheUpdateFeedbackAboutAndCall() throws Exception {
		// No login here, so the feedback step below first meets the logged-out path.
		MainActivity main = AppStart.enterHome();
		// 图片加载器是测试进程里的单例，先前测试的应用初始化过它：让它用这个应用的缓存目录，如同应用独占进程
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(main));
		// 524288 bytes is exactly 0.5 MB (524288 / 1024 / 1024), which the screen shows with two
		// decimals as "0.50MB".
		File cached = new File(StorageUtils.getCacheDirectory(main), "cached");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[524288]);
		}
		MoreActivity more = open(main, R.id.list_home_menu_layout_more, MoreActivity.class);
		assertEquals("0.50MB", text(more, R.id.tv_cache));
		// Clearing the cache deletes the file, so the size drops to "0MB".
		more.findViewById(R.id.rl_clean_layout).performClick();
		assertEquals("0MB", text(more, R.id.tv_cache));
		assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		more.findViewById(R.id.rl_update_layout).performClick();
		TestSupport.waitFor("the update check", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		BackendServer server = TestSupport.server();
		// A higher backend version makes the next check offer an update; the finally block puts
		// 1.0 back even if the wait fails, so later checks still answer "已是最新版本".
		server.setVersion("1.1");
		try {
			more.findViewById(R.id.rl_update_layout).performClick();
			// A ProgressDialog is showing while the check runs, so the latest dialog no longer
			// being one means the answer dialog has appeared.
			TestSupport.waitFor("the new version", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		} finally {
			server.setVersion("1.0");
		}
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.1", shadowOf(update).getTitle().toString());
		// Confirming the update opens an ACTION_VIEW intent on the apk's address under the server
		// URL.
		confirm();
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.url() + "/download/ddclient.apk", download.getDataString());

		// 反馈：未登录先去登录，空内容不发送，登录后提交
		SystemFeedbackActivity feedback = open(more, R.id.rl_feedback_layout, SystemFeedbackActivity.class);
		// When logged out, submitting shows a toast and starts LoginActivity instead of sending
		// anything.
		feedback.findViewById(R.id.head_right_text).performClick();
		assertEquals("用户未登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
		// The login happens while the feedback screen stays open; an empty text is then refused
		// and the screen stays up.
		TestSupport.login();
		feedback.findViewById(R.id.head_right_text).performClick();
		assertEquals("反馈意见不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.comment_value)).setText("包间预订很方便");
		feedback.findViewById(R.id.head_right_text).performClick();
		TestSupport.waitFor("the feedback", () -> feedback.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		AboutActivity about = open(more, R.id.rl_about_layout, AboutActivity.class);
		assertEquals("关于我们", text(about, R.id.head_center));

		// The phone row asks for confirmation before an ACTION_CALL to the number shown in
		// tv_phone.
		more.findViewById(R.id.rl_phone_layout).performClick();
		confirm();
		Intent call = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + text(more, R.id.tv_phone), call.getDataString());
	}

	/** An opened notification reaches the app's receiver, which opens the push page with its title and content. */
	@Test
	public void openedNotificationShowsThePushPage() {
		MyApplication app = MyApplication.getApplication();
		JPushInterface.notificationOpened(app, "新活动", "周末茶馆八折");
		// The receiver starts PushActivity from the application context, so the intent is recorded
		// on the application's shadow; peek leaves it for getNextStartedActivity below.
		TestSupport.waitFor("the push page", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PushActivity.class.getName(), intent.getComponent().getClassName());
		PushActivity push = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
		assertEquals("新活动", text(push, R.id.head_center));
		assertEquals("周末茶馆八折", text(push, R.id.tv_state));
	}

	/** Logging out and an answer of code 1 (the login no longer valid) both stop push. */
	@Test
	public void logoutAndCodeOneStopPush() throws Exception {
		MyApplication app = MyApplication.getApplication();
		TestSupport.login();
		// Built without an intent; the logout button needs a confirmation before push stops.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.tv_cancel).performClick();
		confirm();
		assertTrue(JPushInterface.isPushStopped(app));

		// 后台不认识的登录（例如后台重启过）
		CommonUtil.resumePush();
		app.setUserInfo(new Gson().fromJson("{\"id\":\"1\",\"token\":\"unknown\",\"point\":\"0\"}", UserInfo.class));
		// Loading the points screen with the unknown token gets the code-1 answer, which starts
		// the login page with a message, stops push and clears the kept user.
		Robolectric.buildActivity(IntegralListActivity.class).setup();
		TestSupport.waitFor("the login page", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("登录已失效，请重新登录", login.getStringExtra("msg"));
		assertTrue(JPushInterface.isPushStopped(app));
		assertNull(MyApplication.getApplication().getUserInfo());
	}

	// ---------- helpers ----------

	/** Books the first free slot for the app's user, serves it and comments it (+10 points) on the backend. */
	private static String commentedOrder() throws Exception {
		// Walks every company, its rooms and their price slots, and takes the first slot whose
		// state is 1. It orders that slot, sets the order to state 3, finishes it and comments
		// with 5 stars, which earns the 10 points the tests expect. If no company has a free slot,
		// the AssertionError ends the test.
		JSONArray houses = TestSupport.get("/api/member/company").getJSONArray("data");
		for (int i = 0; i < houses.length(); i++) {
			JSONArray rooms = TestSupport.get("/api/member/companyInfo?id=" + houses.getJSONObject(i).getString("id"))
					.getJSONObject("data").getJSONArray("room");
			for (int r = 0; r < rooms.length(); r++) {
				JSONArray slots = rooms.getJSONObject(r).getJSONArray("price");
				for (int s = 0; s < slots.length(); s++) {
					if (slots.getJSONObject(s).getInt("state") == 1) {
						String order = TestSupport.get("/api/member/createTrade?id=" + slots.getJSONObject(s).getString("id"))
								.getJSONObject("data").getString("id");
						TestSupport.server().setOrderState(order, 3);
						TestSupport.get("/api/member/finished?id=" + order);
						TestSupport.get("/api/member/addComment?id=" + order + "&star=5&content=ok");
						return order;
					}
				}
			}
		}
		throw new AssertionError("no free slot");
	}

	/** Presses the latest dialog's "确定". */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the caller checks its
		// results.
		ShadowLooper.idleMainLooper();
	}

	/** Clicks a view of the screen and builds the activity it starts. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		// getNextStartedActivity consumes the recorded intent, so the next call sees only
		// activities started after this click; a different target fails the assertion.
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** What a user scrolling to the list's end does: the last row shown, then the scroll comes to rest. */
	private static void scrollToEnd(ListView list) {
		// setSelection alone never tells the scroll listener anything, so after the last row is
		// laid out the idle state is sent by hand to the listener read from the field
		// mOnScrollListener.
		list.setSelection(list.getCount() - 1);
		TestSupport.waitFor("the list's end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The rows of the screen's list; -1 while the loading view stands in its place. */
	private static int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.pcf_listview);
		return list == null ? -1 : rows(list);
	}

	private static int rows(ListView list) {
		// getCount includes footers such as the load-more button; for example 10 messages and one
		// footer give 11 - 1 = 10.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** The position of the first message of the type. */
	private static int find(ListView list, int type) {
		// The item's "type" must be the string form of the number; a value held as an Integer
		// would not match and would end in the AssertionError.
		for (int i = 0; i < rows(list); i++) {
			if (String.valueOf(type).equals(((Map<?, ?>) list.getItemAtPosition(i)).get("type"))) {
				return i;
			}
		}
		throw new AssertionError("no message of type " + type);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
