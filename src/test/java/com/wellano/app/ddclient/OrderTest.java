/*
 * Covers booking, payment, order lists, the order page, refunds and comments against the test
 * backend. Before each test the user logs in and the server and phone number are kept; order()
 * books the first free slot and moves it through states with setOrderState, and after each test
 * releaseSlots sets the user's orders outside states 4 to 6 to 4 so the slots can be booked again.
 * Screens are built with Robolectric from recorded intents, lists inside ViewPager fragments are
 * reached through list(), and buttons() joins a tab's visible button texts into one string that
 * the waits compare. The tall qualifier keeps every row of a list laid out as a child.
 */
package com.wellano.app.ddclient;

import static com.wellano.app.ddclient.TestSupport.get;
import static com.wellano.app.ddclient.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellano.app.ddclient.activity.menu.CommentActivity;
import com.wellano.app.ddclient.activity.menu.MapNavigationActivity;
import com.wellano.app.ddclient.activity.menu.OrderInfoActivity;
import com.wellano.app.ddclient.activity.menu.OrderListActivity;
import com.wellano.app.ddclient.activity.menu.RefundActivity;
import com.wellano.app.ddclient.activity.teahouse.BookingConfirmActivity;
import com.wellano.app.ddclient.activity.teahouse.BookingSelectPayActivity;
import com.wellano.app.ddclient.activity.teahouse.PayActivity;
import com.wellano.app.ddclient.activity.teahouse.TeahouseActivity;
import com.wellano.app.ddclient.activity.user.UserUpdateNameActivity;
import com.wellano.app.ddclient.wxapi.WXPayEntryActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

/** Booking, payment and orders. A tall screen, so that every order of a list is a row on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class OrderTest {

	/**
	 * Both fields are set in login before every test.
	 */
	private BackendServer server;
	private String tel;

	@Before
	public void login() throws Exception {
		server = TestSupport.server();
		// The phone number is kept to compare with the contact phone that the screens show.
		tel = TestSupport.login().getTel();
	}

	/** All tests share the slots: cancelling each order that holds one makes it bookable again. */
	@After
	public void releaseSlots() throws Exception {
		JSONArray mine = get("/api/member/trade?state=0").getJSONArray("data");
		for (int i = 0; i < mine.length(); i++) {
			int state = mine.getJSONObject(i).getInt("state");
			// Orders in states 4 to 6 are left alone; any other is moved to 4, e.g. an order at 2
			// or at 8 becomes 4.
			if (state < 4 || state > 6) {
				server.setOrderState(mine.getJSONObject(i).getString("id"), 4);
			}
		}
	}

	@Test
	public void bookingASlotCreatesTheOrderAndOpensPayment() throws Exception {
		// slot holds {company id, room index, slot index, slot id}; the room index is used as a
		// child position in the room list, so the wait needs more children than r.
		String[] slot = freeSlot();
		TeahouseActivity house = Robolectric.buildActivity(TeahouseActivity.class, intent(TeahouseActivity.class, slot[0])).setup().get();
		int r = Integer.parseInt(slot[1]);
		waitFor("the rooms", () -> list(house, 0, R.id.slv_listview) != null && list(house, 0, R.id.slv_listview).getChildCount() > r);
		View room = list(house, 0, R.id.slv_listview).getChildAt(r);
		for (int k = 0; k < 3; k++) { // 展开、收起、再展开
			room.findViewById(R.id.iv_teahouse_layout_switch).performClick();
		}
		assertEquals(View.VISIBLE, room.findViewById(R.id.ll_teahouse_booking_layout).getVisibility());
		View row = ((ViewGroup) room.findViewById(R.id.ll_teahouse_booking_layout)).getChildAt(Integer.parseInt(slot[2]));
		row.findViewById(R.id.tv_teahouse_booking_btn).performClick();
		BookingConfirmActivity confirm = Robolectric.buildActivity(BookingConfirmActivity.class, next(house)).setup().get();
		waitFor("the booking", () -> shown(confirm, R.id.ll_submit_layout));
		assertEquals(text(house, R.id.head_center), text(confirm, R.id.head_center));
		// The room row carries a prefix that the confirm screen's name omits.
		assertEquals(text(room, R.id.tv_teahouse_name), "名称：" + text(confirm, R.id.tv_name));
		assertEquals(text(row, R.id.tv_teahouse_booking_time), text(confirm, R.id.tv_time));
		assertEquals(text(row, R.id.tv_teahouse_booking_price) + "元", text(confirm, R.id.tv_price));
		assertEquals(tel, text(confirm, R.id.tv_contact_phone));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_contact_info).getVisibility());

		// 联系人姓名
		click(confirm, R.id.rl_contact_name);
		UserUpdateNameActivity name = Robolectric.buildActivity(UserUpdateNameActivity.class, next(confirm)).setup().get();
		((EditText) name.findViewById(R.id.update_value)).setText("张三");
		click(name, R.id.head_right_text);
		waitFor("the name saved", () -> "张三".equals(text(confirm, R.id.tv_contact_name)));
		// Once a name is saved, the hint in tv_contact_info is hidden.
		assertEquals(View.GONE, confirm.findViewById(R.id.tv_contact_info).getVisibility());

		// 支付方式：微信
		click(confirm, R.id.rl_select_pay);
		Intent toSelect = next(confirm);
		BookingSelectPayActivity select = Robolectric.buildActivity(BookingSelectPayActivity.class, toSelect).setup().get();
		ListView ways = (ListView) select.findViewById(R.id.lv_listview);
		waitFor("the pay ways", () -> ways.getChildCount() == 2);
		ways.performItemClick(ways.getChildAt(1), 1, 1);
		// Results are not passed between separately built activities, so the selection's result is
		// handed to the confirm screen by hand with receiveResult.
		shadowOf(confirm).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("微信", text(confirm, R.id.tv_pay_name));
		click(confirm, R.id.rl_select_pay); // 再进：微信排第一，点它仍标记它
		ListView again = (ListView) Robolectric.buildActivity(BookingSelectPayActivity.class, next(confirm)).setup().get().findViewById(R.id.lv_listview);
		waitFor("the pay ways", () -> again.getChildCount() == 2);
		again.performItemClick(again.getChildAt(0), 0, 0);
		// The click's posted work must run before the tick on the first row is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, again.getChildAt(0).findViewById(R.id.iv_pay_select).getVisibility());

		click(confirm, R.id.tv_pay_submit);
		// The order is created on the backend before the pay screen opens, so the start is polled;
		// WeChat is payType 2 and the price extra lacks the "￥" and "元" the confirm screen adds.
		Intent pay = waitForNext(confirm);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(2, pay.getIntExtra("payType", 0));
		assertEquals(text(confirm, R.id.tv_price), "￥" + pay.getStringExtra("price") + "元");
		assertTrue(confirm.isFinishing());
		JSONObject order = get("/api/member/tradeInfo?id=" + pay.getStringExtra("id")).getJSONObject("data");
		assertEquals("待支付", order.getString("stateName"));
		assertEquals("张三", order.getString("fullName"));
	}

	@Test
	public void paymentAnswersAsTheBillingStandInsDo() throws Exception {
		// By default both pay types fail; switching the SDK classes to answer paid makes both
		// succeed, and the finally block switches them back for the other tests.
		String id = order();
		assertEquals("支付失败", pay(id, 1));
		assertEquals("支付失败", pay(id, 2));
		PayTask.setAnswerPaid(true);
		WXAPIFactory.setAnswerPaid(true);
		try {
			assertEquals("支付成功", pay(id, 1));
			assertEquals("支付成功", pay(id, 2));
		} finally {
			PayTask.setAnswerPaid(false);
			WXAPIFactory.setAnswerPaid(false);
		}
	}

	@Test
	public void paymentFailures() throws Exception {
		String id = order();
		// /pay 请求失败（地址不通）
		System.setProperty("ddclient.server", server.url() + "/down");
		try {
			assertEquals("获取支付信息失败", pay(id, 1));
		} finally {
			TestSupport.server();
		}
		// 后端拒绝：订单已支付
		server.setOrderState(id, 2);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent(id, 1)).setup().get();
		waitFor("the refusal", () -> "订单状态已变更，无法支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.head_left).getVisibility());
	}

	@Test
	public void ordersListByTabWithTheButtonOfEachState() throws Exception {
		String unpaid = order();
		String booked = order(2);
		String started = order(2, 3);
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		// Rows run newest first: the started order (finish), the booked one (cancel), then the
		// unpaid one (pay).
		waitFor("all orders", () -> "完成 取消 付款".equals(buttons(orders, 0)));

		// 待付款：付款先确认
		tab(orders, 1);
		waitFor("the unpaid tab", () -> "付款".equals(buttons(orders, 1)));
		button(orders, 1, 0).performClick();
		confirmDialog();
		Intent pay = assertStarted(orders, PayActivity.class, unpaid);
		assertEquals(1, pay.getIntExtra("payType", 0));

		// 全部：取消 -> 退款单，完成 -> 获取积分
		tab(orders, 0);
		// Row 1 is the booked order: cancelling turns its button into the refund record; row 0 is
		// then finished and offers points.
		button(orders, 0, 1).performClick();
		waitFor("the cancel", () -> "完成 退款单 付款".equals(buttons(orders, 0)));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		button(orders, 0, 0).performClick();
		waitFor("the finish", () -> "获取积分 退款单 付款".equals(buttons(orders, 0)));
		button(orders, 0, 1).performClick();
		assertStarted(orders, RefundActivity.class, booked);
		button(orders, 0, 0).performClick();
		assertStarted(orders, CommentActivity.class, started);

		// The complete tab holds only the finished order.
		tab(orders, 2);
		waitFor("the complete tab", () -> "获取积分".equals(buttons(orders, 2)));
	}

	@Test
	public void orderPageShowsTheOrderAndActsByState() throws Exception {
		get("/api/member/editInfo?fullName=%E6%9D%8E%E5%9B%9B"); // 李四
		String id = order();
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		waitFor("the order row", () -> "付款".equals(buttons(orders, 0)));
		ListView list = list(orders, 0, R.id.pcf_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent toPage = next(orders);
		OrderInfoActivity page = page(toPage);
		JSONObject order = get("/api/member/tradeInfo?id=" + id).getJSONObject("data");
		// The state line joins the state name with the price shown on the same page.
		assertEquals("待支付：" + text(page, R.id.tv_price), text(page, R.id.tv_state));
		assertEquals("李四", text(page, R.id.tv_contact_name));
		assertEquals(tel, text(page, R.id.tv_contact_phone));
		assertEquals(order.getString("companyName"), text(page, R.id.tv_name));
		assertEquals("付款", text(page, R.id.tv_pay_submit));
		click(page, R.id.tv_pay_submit);
		assertStarted(page, PayActivity.class, id);
		click(page, R.id.rl_phone);
		confirmDialog();
		// The phone call goes to the order's barPhone after confirmation.
		assertEquals("tel:" + order.getString("barPhone"), next(page).getData().toString());
		click(page, R.id.rl_addr);
		// A null id skips the "id" check, since only the target screen is compared here.
		assertStarted(page, MapNavigationActivity.class, null);
		click(page, R.id.rl_name);
		assertStarted(page, TeahouseActivity.class, order.getString("companyId"));

		server.setOrderState(id, 2);
		// The same intent builds a fresh page that reloads the order now at state 2; cancelling
		// turns the button into the refund record and the state into a refund request.
		OrderInfoActivity booked = page(toPage);
		assertEquals("已预约", text(booked, R.id.tv_state));
		click(booked, R.id.tv_pay_submit);
		waitFor("the cancel", () -> "退款单".equals(text(booked, R.id.tv_pay_submit)));
		assertEquals("退款申请中", text(booked, R.id.tv_state));
		click(booked, R.id.tv_pay_submit);
		assertStarted(booked, RefundActivity.class, id);

		String started = order(2, 3);
		// A fresh intent for the started order, whose button finishes it and then leads to the
		// comment screen.
		OrderInfoActivity service = page(intent(OrderInfoActivity.class, started));
		assertEquals("完成", text(service, R.id.tv_pay_submit));
		click(service, R.id.tv_pay_submit);
		waitFor("the finish", () -> "获取积分".equals(text(service, R.id.tv_pay_submit)));
		assertEquals("已完成", text(service, R.id.tv_state));
		click(service, R.id.tv_pay_submit);
		assertStarted(service, CommentActivity.class, started);
	}

	@Test
	public void refundRecordShowsTheSteps() throws Exception {
		String id = order(2);
		get("/api/member/refund?id=" + id);
		// refund waits until the given step's view is shown, so ll_state1 is the last step present
		// for a new request.
		RefundActivity refund = refund(id, R.id.ll_state1);
		String amount = get("/api/member/tradeInfo?id=" + id).getJSONObject("data").getString("amount");
		// The amount is shown without trailing zeros, e.g. "128.00" gives 1.28E+2, printed plainly
		// as "128", so the text reads "￥128元".
		assertEquals("￥" + new BigDecimal(amount).stripTrailingZeros().toPlainString() + "元", text(refund, R.id.tv_price));
		assertEquals("支付宝支付账户", text(refund, R.id.tv_name));
		assertEquals("3-7个工作日", text(refund, R.id.tv_info));
		assertEquals("退款申请已提交，等待商家处理", text(refund, R.id.tv_info1));
		assertEquals(View.GONE, refund.findViewById(R.id.ll_state2).getVisibility());

		server.setOrderState(id, 6);
		// At state 6 all three steps and their texts are shown, and the info line says the money
		// has arrived.
		RefundActivity done = refund(id, R.id.ll_state3);
		assertEquals("退款申请已提交，等待商家处理", text(done, R.id.tv_info1));
		assertEquals("商家已同意退款，款项处理中", text(done, R.id.tv_info2));
		assertEquals("退款已原路退回支付账户", text(done, R.id.tv_info3));
		assertEquals("已到帐", text(done, R.id.tv_info));
	}

	@Test
	public void commentOnACompletedOrderEarnsPoints() throws Exception {
		String id = order(2, 3);
		get("/api/member/finished?id=" + id);
		OrderInfoActivity page = page(intent(OrderInfoActivity.class, id));
		click(page, R.id.tv_pay_submit);
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, next(page)).setup().get();
		click(comment, R.id.head_right_text);
		assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
		((ViewGroup) comment.findViewById(R.id.ll_star)).getChildAt(2).performClick();
		((EditText) comment.findViewById(R.id.comment_value)).setText("环境清幽，茶好");
		click(comment, R.id.head_right_text);
		waitFor("the comment", comment::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// After the comment screen finishes, the order page reloads and shows the commented state.
		waitFor("the order reloaded", () -> "已评价".equals(text(page, R.id.tv_state)));
		assertEquals("10", get("/api/member/point").getJSONObject("data").getString("point"));
		String company = get("/api/member/tradeInfo?id=" + id).getJSONObject("data").getString("companyId");
		JSONObject stored = get("/api/member/comment?id=" + company).getJSONArray("data").getJSONObject(0);
		assertEquals(3, stored.getInt("star"));
		assertEquals("环境清幽，茶好", stored.getString("content"));
	}

	/** A slot bookable now: {company id, room index, slot index, slot id}. */
	private static String[] freeSlot() throws Exception {
		// Company ids are tried from 1 upward with no bound; the method returns only when a slot
		// of state 1 is found.
		for (int c = 1; ; c++) {
			JSONArray rooms = get("/api/member/companyInfo?id=" + c).getJSONObject("data").getJSONArray("room");
			for (int r = 0; r < rooms.length(); r++) {
				JSONArray slots = rooms.getJSONObject(r).getJSONArray("price");
				for (int s = 0; s < slots.length(); s++) {
					if (slots.getJSONObject(s).getInt("state") == 1) {
						return new String[] {"" + c, "" + r, "" + s, slots.getJSONObject(s).getString("id")};
					}
				}
			}
		}
	}

	/** A new order of the user, then moved by the backend through the given states. */
	private String order(int... states) throws Exception {
		// freeSlot()[3] is the slot id, which createTrade books for the logged-in user.
		String id = get("/api/member/createTrade?id=" + freeSlot()[3]).getJSONObject("data").getString("id");
		for (int state : states) {
			server.setOrderState(id, state);
		}
		return id;
	}

	/** Pays as the order screens start it (payType 1 Alipay, 2 WeChat); gives the result shown. */
	private static String pay(String id, int payType) {
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent(id, payType)).setup().get();
		if (payType == 2) {
			// For WeChat the pay screen starts WXPayEntryActivity, which must be built for the
			// result to reach the pay screen.
			Robolectric.buildActivity(WXPayEntryActivity.class, waitForNext(pay)).setup();
		}
		// Waits until the state leaves the in-progress text; the title must then match the result.
		waitFor("the pay result", () -> !"正在支付…".equals(text(pay, R.id.tv_state)));
		assertEquals(text(pay, R.id.tv_state), text(pay, R.id.head_center));
		return text(pay, R.id.tv_state);
	}

	private static Intent payIntent(String id, int payType) {
		// The name and price extras are fixed, since these tests read only the result text.
		return intent(PayActivity.class, id).putExtra("payType", payType).putExtra("name", "雅间").putExtra("price", "128");
	}

	private static OrderInfoActivity page(Intent intent) {
		OrderInfoActivity page = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
		// The page counts as loaded once its submit layout is visible.
		waitFor("the order page", () -> shown(page, R.id.ll_submit_layout));
		return page;
	}

	private static RefundActivity refund(String id, int lastStep) {
		RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, intent(RefundActivity.class, id)).setup().get();
		waitFor("the refund", () -> shown(refund, lastStep));
		return refund;
	}

	/** While a load view stands in for the content, the content's views are not in the window. */
	private static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	private static Intent intent(Class<?> activity, String id) {
		// The "id" extra is what the order, refund, pay and house screens read in these tests.
		return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("id", id);
	}

	private static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	private static Intent waitForNext(Activity from) {
		Intent[] next = new Intent[1];
		// A lambda can't assign a local, so the one-element array carries out the intent; each
		// poll consumes any recorded start.
		waitFor("the next screen", () -> (next[0] = next(from)) != null);
		return next[0];
	}

	private static Intent assertStarted(Activity from, Class<?> activity, String id) {
		Intent next = next(from);
		assertEquals(activity.getName(), next.getComponent().getClassName());
		if (id != null) {
			assertEquals(id, next.getStringExtra("id"));
		}
		return next;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		// Reading through the decor view finds views anywhere in the window.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void tab(OrderListActivity orders, int index) {
		((ViewGroup) orders.findViewById(R.id.ll_teahouse_tab)).getChildAt(index).performClick();
	}

	/** A list in a page of the ViewPager; null while the loading view stands in. */
	private static ListView list(Activity a, int page, int id) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_viewPager);
		// The result is null until the pager has an adapter and the page's fragment has a view.
		View view = pager == null || pager.getAdapter() == null ? null
				: ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		return view == null ? null : (ListView) view.findViewById(id);
	}

	private static View button(OrderListActivity orders, int tab, int row) {
		// The row must be laid out, since it is taken as a child of the tab's list.
		return list(orders, tab, R.id.pcf_listview).getChildAt(row).findViewById(R.id.tv_btn);
	}

	/** The shown buttons of a tab's rows, top down. */
	private static String buttons(OrderListActivity orders, int tab) {
		ListView list = list(orders, tab, R.id.pcf_listview);
		StringBuilder sb = new StringBuilder();
		// A null list gives an empty string; missing or hidden buttons are skipped, and trim drops
		// the leading space.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView button = (TextView) list.getChildAt(i).findViewById(R.id.tv_btn);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				sb.append(' ').append(button.getText());
			}
		}
		return sb.toString().trim();
	}
}
