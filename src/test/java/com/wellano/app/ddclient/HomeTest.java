/*
 * Checks the home screen, its drawer and the back key end to end under Robolectric, plus a few
 * CommonUtil helpers. Tests reach home through AppStart.enterHome or by building MainActivity
 * after TestSupport.server(). They compare the views with JSON fetched from the same server
 * through TestSupport.get. Clicks are checked by reading the next intent recorded on the
 * activity's shadow, since Robolectric does not start the screen. Background loads are awaited
 * with TestSupport.waitFor. pull reaches the refresh handler inside PtrFrameLayout by reflection,
 * and frames runs looper time and draws so the drawer animation can complete.
 */
package com.wellano.app.ddclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import com.bigkoo.convenientbanner.DDHomeConvenientBanner;
import com.wellano.app.ddclient.activity.MainActivity;
import com.wellano.app.ddclient.activity.SystemWebActivity;
import com.wellano.app.ddclient.activity.menu.CollectionListActivity;
import com.wellano.app.ddclient.activity.menu.MessageListActivity;
import com.wellano.app.ddclient.activity.menu.MoreActivity;
import com.wellano.app.ddclient.activity.menu.OrderListActivity;
import com.wellano.app.ddclient.activity.teahouse.NearbyTeahouseListActivity;
import com.wellano.app.ddclient.activity.teahouse.SearchActivity;
import com.wellano.app.ddclient.activity.teahouse.TeahouseActivity;
import com.wellano.app.ddclient.activity.user.LoginActivity;
import com.wellano.app.ddclient.activity.user.RegisterActivity;
import com.wellano.app.ddclient.base.MyApplication;
import com.wellano.app.ddclient.entity.UserInfo;
import com.wellano.app.ddclient.utils.CommonUtil;

import io.techery.properratingbar.ProperRatingBar;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** The backend's images are 64 px; the placeholders (ic_def_img, ic_def_head) are not. */
	private static final int SERVED_IMAGE_PX = 64;

	/** Head, banner from slider, rows from company (name, price, ticks, address, logo); a row opens its teahouse. */
	@Test
	public void homeShowsTheBackendsTeahousesAndARowOpensOne() throws Exception {
		MainActivity main = AppStart.enterHome();
		// Expected values come from the endpoint the app itself loads, so the assertions follow
		// whatever data the server holds instead of fixed copies.
		JSONObject data = TestSupport.get("/api/member/home").getJSONObject("data");
		JSONObject first = data.getJSONArray("company").getJSONObject(0);
		assertEquals("滴滴邀茶", text(main.getWindow().getDecorView(), R.id.head_center));
		RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
		// One more item than companies because the adapter keeps the header (search and nearby
		// entries) at position 0.
		assertEquals(data.getJSONArray("company").length() + 1, list.getAdapter().getItemCount());
		assertEquals(data.getJSONArray("slider").length(), banner(main).getAdapter().getCount());

		// Child 1 is the first company row only while the list is scrolled to the top, as it is
		// right after loading.
		View row = list.getChildAt(1);
		assertEquals(first.getString("companyName"), text(row, R.id.tv_teahouse_name));
		// The price text is a fixed prefix plus the two-place formatting tested in
		// double2ValueStr, so an averagePrice of 88.50 shows as 均价￥88.5.
		assertEquals("均价￥" + CommonUtil.getDouble2ValueStr(first.get("averagePrice")), text(row, R.id.tv_teahouse_price));
		assertEquals(first.getString("address"), text(row, R.id.tv_teahouse_address));
		ProperRatingBar ticks = (ProperRatingBar) row.findViewById(R.id.rb_teahouse_star);
		// The first tick of a freshly made bar is taken as the unlit colour; every tick of the row
		// whose colour differs from it is counted as lit.
		int unlit = ((TextView) new ProperRatingBar(main, null).getChildAt(0)).getCurrentTextColor();
		int lit = 0;
		for (int i = 0; i < ticks.getChildCount(); i++) {
			lit += ((TextView) ticks.getChildAt(i)).getCurrentTextColor() != unlit ? 1 : 0;
		}
		// Math.round gives a long, so assertEquals compares it with lit as longs; for example,
		// averageStar 3.6 expects 4 lit ticks.
		assertEquals(Math.round(first.getDouble("averageStar")), lit);
		ImageView logo = (ImageView) row.findViewById(R.id.iv_teahouse_image);
		// The logo loads in the background; an intrinsic width of SERVED_IMAGE_PX shows the served
		// image has replaced the placeholder.
		TestSupport.waitFor("the logo", () -> logo.getDrawable().getIntrinsicWidth() == SERVED_IMAGE_PX);

		row.performClick();
		// getNextStartedActivity removes the oldest recorded intent, so exactly one read follows
		// each click; otherwise later reads return stale intents.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(TeahouseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(first.getString("id"), open.getStringExtra("id"));
	}

	/** Banner items open the slider page (type 1) or their teahouse; the search and nearby entries open their screens. */
	@Test
	public void bannerAndEntriesOpenTheirScreens() throws Exception {
		MainActivity main = AppStart.enterHome();
		ViewPager pager = banner(main);
		Map<String, Intent> opened = new HashMap<String, Intent>();
		// Only pages the pager has attached are clicked. opened is keyed by target class, so a
		// later item opening the same screen overwrites the earlier one.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent it = shadowOf(main).getNextStartedActivity();
			opened.put(it.getComponent().getClassName(), it);
		}
		// endsWith leaves out the server address, which TestSupport chooses, and checks only the
		// path and the slider id.
		assertTrue(opened.get(SystemWebActivity.class.getName()).getStringExtra("url").endsWith("/api/member/slider?id=1"));
		assertEquals("2", opened.get(TeahouseActivity.class.getName()).getStringExtra("id"));

		View top = ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0);
		assertStarts(main, top.findViewById(R.id.rl_home_hone_search), SearchActivity.class);
		assertStarts(main, top.findViewById(R.id.rl_home_hone_nearby), NearbyTeahouseListActivity.class);
	}

	/** The unread dot follows msg; a pull reloads the list, here after the user logged in and got the welcome message. */
	@Test
	public void pullReloadsAndShowsTheUnreadDot() throws Exception {
		MainActivity main = AppStart.enterHome();
		View dot = main.findViewById(R.id.head_left_point);
		assertEquals(View.GONE, dot.getVisibility());
		// Logging in after the first load means the dot can only come from the reload that pull
		// starts.
		TestSupport.login();
		pull(main);
		TestSupport.waitFor("the unread dot", () -> dot.getVisibility() == View.VISIBLE);
		// The drawer's menu_point must be shown together with the head's dot.
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_point).getVisibility());
	}

	/** With the server unreachable the load fails with a tip and no rows (the header stays); a pull retries once it is back. */
	@Test
	public void failedLoadTipsAndAPullRetries() throws Exception {
		// The working URL is saved first so the finally block can put it back; port 1 on loopback
		// is expected to refuse connections, which makes the first load fail.
		String server = TestSupport.server().url();
		System.setProperty("ddclient.server", "http://127.0.0.1:1");
		MainActivity main;
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			TestSupport.waitFor("the failure tip", () -> "网络加载失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally so a failed wait does not leave later tests pointed at the
			// refusing port; the retry below must reach the restored server.
			System.setProperty("ddclient.server", server);
		}
		RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
		// After the failure only the header item is left.
		assertEquals(1, list.getAdapter().getItemCount());
		assertTrue(list.getChildAt(0).findViewById(R.id.rl_home_hone_search).isShown());
		pull(main);
		TestSupport.waitFor("the rows", () -> list.getAdapter().getItemCount() > 1);
	}

	/** Logged out, the head's left button opens the drawer with login and register, and no points; its other four entries open their screens. */
	@Test
	public void drawerLoggedOutOffersLoginAndRegister() {
		// Built without enterHome because the drawer does not depend on the list being loaded.
		TestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.layout_home_main);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		main.findViewById(R.id.head_left).performClick();
		// Without these frames the drawer's slide never advances and isDrawerOpen stays false.
		frames(main);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		// home_left_sign_out is the panel shown while logged out and home_left_login the one shown
		// while logged in; the logged-in test asserts the reverse pair.
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_left_sign_out).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.home_left_login).getVisibility());
		assertStarts(main, main.findViewById(R.id.home_left_mltd_login), LoginActivity.class);
		assertStarts(main, main.findViewById(R.id.home_left_mltd_register), RegisterActivity.class);
		assertFalse(main.findViewById(R.id.list_home_menu_layout_wdjf).isShown());
		assertStarts(main, main.findViewById(R.id.list_home_menu_layout_wdsc), CollectionListActivity.class);
		assertStarts(main, main.findViewById(R.id.list_home_menu_layout_wddd), OrderListActivity.class);
		assertStarts(main, main.findViewById(R.id.list_home_menu_layout_wdxx), MessageListActivity.class);
		assertStarts(main, main.findViewById(R.id.list_home_menu_layout_more), MoreActivity.class);
	}

	/** Logged in, the drawer shows face, nickname and points, and shows them again on BROADCAST_REFRESH_USER. */
	@Test
	public void drawerLoggedInShowsTheUserAndRefreshes() throws Exception {
		// Login happens before the activity is built so its setup already finds a user.
		UserInfo user = TestSupport.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_left_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.home_left_sign_out).getVisibility());
		assertEquals(user.getNickName(), text(main.getWindow().getDecorView(), R.id.home_left_mlt_user_name));
		assertEquals(user.getPoint(), text(main.getWindow().getDecorView(), R.id.tv_home_integral));

		// The UserInfo that login returned is changed in place; the broadcast below is what makes
		// the drawer read it again.
		user.setNickName("新茶客");
		user.setPoint("10");
		user.setFaceUrl(TestSupport.server().url() + "/img/face.png");
		main.sendBroadcast(new Intent("BROADCAST_REFRESH_USER"));
		// Idling delivers the broadcast to the activity's receiver and runs the view updates it
		// queues.
		ShadowLooper.idleMainLooper();
		assertEquals("新茶客", text(main.getWindow().getDecorView(), R.id.home_left_mlt_user_name));
		assertEquals("10", text(main.getWindow().getDecorView(), R.id.tv_home_integral));
		ImageView face = (ImageView) main.findViewById(R.id.home_left_mlt_user_head);
		TestSupport.waitFor("the face", () -> face.getDrawable().getIntrinsicWidth() == SERVED_IMAGE_PX);
	}

	/** Back once warns; back again within 2 s exits through MyApplication.exit(); after 2 s it only warns again. */
	@Test
	public void backTwiceExits() {
		TestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press shows the warning toast and stores the time of the press in exitTime.
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Moving exitTime back by 2500 ms makes the first press older than the 2 s window, so the
		// second press only warns again.
		main.exitTime -= 2500;
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		// The third press comes right after the second, inside the window, so the activity
		// finishes and the application's link list is emptied.
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
		assertTrue(MyApplication.getApplication().getLinkList().isEmpty());
	}

	/** checkStatus: code 0 passes; other codes fail; code 1 also stops push and logs out to the login screen; no code fails. */
	@Test
	public void checkStatusRules() throws Exception {
		MyApplication app = MyApplication.getApplication();
		// A non-null user is set so the test can see whether a failing code clears it.
		app.setUserInfo(new UserInfo());
		assertTrue(CommonUtil.checkStatus(new JSONObject("{\"code\":0,\"data\":{}}")));
		assertFalse(CommonUtil.checkStatus(new JSONObject("{\"code\":2,\"msg\":\"错误\"}")));
		assertFalse(CommonUtil.checkStatus(new JSONObject("{\"msg\":\"x\"}")));
		// Idling lets any queued logout work run before checking that codes 2 and a missing code
		// kept the user and started nothing.
		ShadowLooper.idleMainLooper();
		assertTrue(app.getUserInfo() != null);
		assertNull(shadowOf(app).getNextStartedActivity());

		// Code 1 must clear the user, stop push and start LoginActivity carrying the server's msg;
		// those effects are checked only after idling.
		assertFalse(CommonUtil.checkStatus(new JSONObject("{\"code\":1,\"msg\":\"请重新登录\"}")));
		ShadowLooper.idleMainLooper();
		assertNull(app.getUserInfo());
		assertTrue(JPushInterface.isPushStopped(app));
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("请重新登录", login.getStringExtra("msg"));
	}

	/** getDouble2ValueStr rounds half up to two places and drops trailing zeros; bad input gives "0". */
	@Test
	public void double2ValueStr() {
		// 3.10 keeps its significant digit and drops the trailing zero.
		assertEquals("3.1", CommonUtil.getDouble2ValueStr(3.10));
		assertEquals("3", CommonUtil.getDouble2ValueStr("3.00"));
		assertEquals("10", CommonUtil.getDouble2ValueStr(10));
		assertEquals("3.05", CommonUtil.getDouble2ValueStr(3.05));
		// Given as text, 3.005 rounds half up to 3.01.
		assertEquals("3.01", CommonUtil.getDouble2ValueStr("3.005"));
		assertEquals("0", CommonUtil.getDouble2ValueStr("abc"));
		// null gives "0", the same as unparsable text.
		assertEquals("0", CommonUtil.getDouble2ValueStr(null));
	}

	/** The map getters: missing keys, nulls and unparsable text give ""/0/false; "null" text gives "". */
	@Test
	public void mapGetters() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("s", "茶");
		m.put("nullText", "null");
		m.put("none", null);
		m.put("n", "7");
		m.put("d", "88.50");
		m.put("bad", "x");
		m.put("b", true);
		assertEquals("茶", CommonUtil.getMapStringValue(m, "s"));
		// The text "null" counts as missing for the string getter.
		assertEquals("", CommonUtil.getMapStringValue(m, "nullText"));
		assertEquals("", CommonUtil.getMapStringValue(m, "none"));
		assertEquals("", CommonUtil.getMapStringValue(null, "s"));
		assertEquals(7, (int) CommonUtil.getMapIntValue(m, "n"));
		assertEquals(0, (int) CommonUtil.getMapIntValue(m, "bad"));
		assertEquals(0, (int) CommonUtil.getMapIntValue(m, "none"));
		assertEquals(7L, (long) CommonUtil.getMapLongValue(m, "n"));
		assertEquals(0L, (long) CommonUtil.getMapLongValue(m, "missing"));
		assertEquals(88.5, CommonUtil.getMapDoubleValue(m, "d"), 0);
		assertEquals(0, CommonUtil.getMapDoubleValue(m, "bad"), 0);
		assertEquals(88.5f, CommonUtil.getMapFloatValue(m, "d"), 0);
		assertEquals(0f, CommonUtil.getMapFloatValue(m, "none"), 0);
		assertEquals("88.5", CommonUtil.getMapDouble2ValueStr(m, "d"));
		assertTrue(CommonUtil.getMapBooleanValue(m, "b"));
		assertFalse(CommonUtil.getMapBooleanValue(m, "missing"));
		// The Boolean getter returns false for a missing key but null for a key mapped to null,
		// unlike the other getters, which give "" or 0 for both.
		assertNull(CommonUtil.getMapBooleanValue(m, "none"));
	}

	/** What a pull calls when released: the frame's PtrHandler.onRefreshBegin (the pull animation never ends here). */
	private static void pull(Activity main) throws Exception {
		PtrFrameLayout frame = (PtrFrameLayout) main.findViewById(R.id.rotate_header_list_view_frame);
		// mPtrHandler is private in PtrFrameLayout; reading it by reflection gets the handler the
		// activity installed, so calling onRefreshBegin starts the same reload a released pull
		// would, without a touch gesture.
		Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
		handler.setAccessible(true);
		((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
	}

	/** Draws a second of frames, as the screen would, so the drawer's slide runs (Robolectric draws nothing itself). */
	private static void frames(Activity a) {
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// 50 steps of 20 ms make one second of looper time, with a draw after each step; the final
		// idle runs whatever is still queued.
		for (int i = 0; i < 50; i++) {
			shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(new Canvas(bitmap));
		}
		shadowOf(a.getMainLooper()).idle();
	}

	private static ViewPager banner(Activity main) {
		// The banner's inner ViewPager supplies both the clickable pages and the adapter count
		// compared with slider.
		return ((DDHomeConvenientBanner<?>) main.findViewById(R.id.convenientBanner)).getViewPager();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The next recorded intent must target screen; an intent left unread by an earlier click would
	 * fail this check.
	 */
	private static void assertStarts(Activity from, View entry, Class<?> screen) {
		entry.performClick();
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}
}
