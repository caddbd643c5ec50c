/*
 * Robolectric tests of search and its history, the result and nearby lists with their filters, the
 * teahouse page and its three tabs, comment paging, the photo viewer, favorites and sharing, all
 * run against the loopback BackendServer. Expected values are read from the backend where they
 * vary, as with companyInfo, and are written out where its fixed data makes them known. The
 * helpers drive real views: waitFor runs the main looper until asynchronous loads land, row
 * scrolls a position into view, and tab finds a pager fragment by its tag. Tests share
 * MyApplication's user and location, the ddclient.server property and the shadow LocationManager,
 * so setUp re-points the property before each test.
 */
package com.wellano.app.ddclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shizhefei.mvc.IDataSource;
import com.wellano.app.ddclient.activity.ViewPagerActivity;
import com.wellano.app.ddclient.activity.menu.CollectionListActivity;
import com.wellano.app.ddclient.activity.menu.IntegralListActivity;
import com.wellano.app.ddclient.activity.teahouse.BookingConfirmActivity;
import com.wellano.app.ddclient.activity.teahouse.EvaluateListActivity;
import com.wellano.app.ddclient.activity.teahouse.NearbyTeahouseListActivity;
import com.wellano.app.ddclient.activity.teahouse.SearchActivity;
import com.wellano.app.ddclient.activity.teahouse.SearchKeyListActivity;
import com.wellano.app.ddclient.activity.teahouse.TeahouseActivity;
import com.wellano.app.ddclient.activity.user.LoginActivity;
import com.wellano.app.ddclient.base.MyApplication;
import com.wellano.app.ddclient.models.CollectionListDataSource;
import com.wellano.app.ddclient.models.EvaluateListDataSource;
import com.wellano.app.ddclient.models.HomeListDataSource;
import com.wellano.app.ddclient.models.IntegralListDataSource;
import com.wellano.app.ddclient.models.MessageListDataSource;
import com.wellano.app.ddclient.models.OrderAllListDataSource;
import com.wellano.app.ddclient.models.SearchKeyListDataSource;
import com.wellano.app.ddclient.models.TeahouseDataSource;

/** Other tests book and comment on the shared backend: slots, ratings, comments come from companyInfo. */
@RunWith(RobolectricTestRunner.class)
public class TeahouseTest {

	/**
	 * The application singleton, used to build intents and to reach the location service and its
	 * shadow.
	 */
	private Application app;

	@Before
	public void setUp() {
		// server() sets ddclient.server on every call, so each test starts pointed at the live
		// backend even if an earlier one changed it.
		TestSupport.server();
		app = MyApplication.getApplication();
	}

	/** A keyword opens the results and is kept newest first, ten at most; a history row reopens it. */
	@Test
	public void searchKeepsTheHistoryAndReopensIt() {
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = controller.get();
		EditText edit = (EditText) search.findViewById(R.id.head_center);
		// 只剩标点和空格的关键词被拒绝
		search(edit, " ！? ");
		// Only punctuation and spaces remain after stripping, so the search stops at a toast and
		// starts nothing.
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		search(edit, "绿茶 tea!");
		// Spaces and punctuation are removed before the search: "绿茶 tea!" becomes "绿茶tea", and
		// that is written back into the field.
		assertEquals("绿茶tea", edit.getText().toString());
		assertEquals("绿茶tea", next(search, SearchKeyListActivity.class).getStringExtra("key"));
		// getNextStartedActivity removes what it returns, so a second null shows that the down and
		// up events together opened only one screen.
		assertNull("one key press, one result screen", shadowOf(search).getNextStartedActivity());

		// With 绿茶tea and k1 to k10, eleven keys have been searched. Only ten are kept, so the
		// oldest, 绿茶tea, drops out.
		for (int i = 1; i <= 10; i++) {
			search(edit, "k" + i);
		}
		// Searching k3 again moves it to the front instead of adding a duplicate. The list becomes
		// k3, k10 down to k4, then k2 and k1, as asserted below.
		search(edit, "k3");
		// The history is read after a pause and resume, so the order checked is the one the screen
		// shows when it comes back to the front.
		controller.pause().resume();
		ListView history = (ListView) search.findViewById(R.id.pcf_listview);
		assertEquals(Arrays.asList("k3", "k10", "k9", "k8", "k7", "k6", "k5", "k4", "k2", "k1"), items(history));
		// Every search above queued a started intent. Clearing them lets next() see only the one
		// from the history click.
		shadowOf(search).clearNextStartedActivities();
		// Position 1 is the second row, k10 in the list above.
		history.performItemClick(history.getChildAt(1), 1, 1);
		assertEquals("k10", next(search, SearchKeyListActivity.class).getStringExtra("key"));
	}

	/** The keyword's teahouses; each filter reloads with its parameters; a row opens the teahouse. */
	@Test
	public void resultsFollowTheKeywordAndTheFilters() {
		locate(30.21694, 120.12508); // 九溪茶庄门口
		Intent intent = new Intent(app, SearchKeyListActivity.class).putExtra("key", "西湖区");
		Activity results = Robolectric.buildActivity(SearchKeyListActivity.class, intent).setup().get();
		ListView list = list(results);
		// The backend's order for the keyword 西湖区, before any filter.
		waitForNames(list, "禅茶一味", "西湖龙井茶馆", "湖畔茶舍", "九溪茶庄");
		// Group 2 sorts by distance. 九溪茶庄 comes first because the simulated fix is at its door.
		filter(results, 2, "距离优先");
		waitForNames(list, "九溪茶庄", "禅茶一味", "西湖龙井茶馆", "湖畔茶舍");
		// The price filter is added to the sort, not in its place: only the two teahouses in that
		// range stay, still nearest first.
		filter(results, 1, "￥100~200");
		waitForNames(list, "九溪茶庄", "湖畔茶舍");
		filter(results, 0, "5km");
		waitForNames(list, "九溪茶庄");
		row(list, 0).performClick();
		// The one remaining row is 九溪茶庄, which the backend lists under id 4.
		assertEquals("4", next(results, TeahouseActivity.class).getStringExtra("id"));
	}

	/** Every teahouse around the current location, with the same filters; with no fix in time, a retry. */
	@Test
	public void nearbyListsAroundTheLocationWithTheFilters() {
		Activity nearby = Robolectric.buildActivity(NearbyTeahouseListActivity.class).setup().get();
		// 约5秒内没有定位：加载失败，可重试
		TestSupport.waitFor("the failure without a location", () -> retry(nearby.getWindow().getDecorView()) != null);
		locate(30.24512, 120.14662); // 西湖龙井茶馆门口
		retry(nearby.getWindow().getDecorView()).performClick();
		ListView list = list(nearby);
		// All six teahouses are listed, nearest first, from a fix at 西湖龙井茶馆.
		waitForNames(list, "西湖龙井茶馆", "湖畔茶舍", "禅茶一味", "宋韵茶坊", "九溪茶庄", "钱江茶楼");
		filter(nearby, 0, "3km");
		// The 3km filter keeps the three teahouses within that radius, in the same order.
		waitForNames(list, "西湖龙井茶馆", "湖畔茶舍", "宋韵茶坊");
	}

	/** The head from companyInfo; rooms and their slots (only bookable ones book), comments and photos. */
	@Test
	public void teahousePageShowsTheCompanyAndItsTabs() throws Exception {
		// The backend's own data for teahouse 1, so the rating, slots and comments below are
		// checked against what the server sends.
		JSONObject info = TestSupport.get("/api/member/companyInfo?id=1").getJSONObject("data");
		TeahouseActivity page = openTeahouse("1");
		assertEquals("西湖龙井茶馆", text(page, R.id.tv_teahouse_name));
		assertEquals("均价￥88", text(page, R.id.tv_teahouse_price));
		assertEquals("杭州市西湖区龙井路18号", text(page, R.id.tv_teahouse_address));
		assertEquals("湖边老茶馆，主营明前龙井，环境安静", text(page, R.id.tv_teahouse_info));
		// Math.round gives a long, and the int from stars is widened to match. An averageStar of
		// 4.5, for example, expects 5 highlighted stars.
		assertEquals(Math.round(info.getDouble("averageStar")), stars(page.findViewById(R.id.rb_teahouse_star)));
		// ImageLoader caches a downloaded image under its URL; the file appears once the logo has
		// been fetched.
		File logo = ImageLoader.getInstance().getDiskCache().get(info.getString("logoUrl"));
		TestSupport.waitFor("the logo", () -> logo.exists());

		AbsListView rooms = tab(page, 0);
		assertEquals(2, rooms.getAdapter().getCount());
		assertEquals("名称：听雨轩", text(row(rooms, 0), R.id.tv_teahouse_name));
		// Tapping a slot whose state is not 1 starts nothing.
		slotButton(rooms, slot(info, false)).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
		int[] free = slot(info, true);
		slotButton(rooms, free).performClick();
		// With no user logged in, a bookable slot leads to login first.
		next(page, LoginActivity.class);
		TestSupport.login();
		// The same button, now with a user, opens the booking confirmation.
		slotButton(rooms, free).performClick();
		Intent confirm = next(page, BookingConfirmActivity.class);
		// free[0] indexes the room, free[1] the slot within its price array.
		JSONObject slot = info.getJSONArray("room").getJSONObject(free[0]).getJSONArray("price").getJSONObject(free[1]);
		assertEquals(slot.getString("id"), confirm.getStringExtra("id"));
		// The confirmation receives the slot's time as "beginTime~endTime".
		assertEquals(slot.getString("beginTime") + "~" + slot.getString("endTime"), confirm.getStringExtra("time"));

		((ViewGroup) page.findViewById(R.id.ll_teahouse_tab)).getChildAt(1).performClick();
		// The tab header's second child switches the pager to page 1.
		assertEquals(1, ((ViewPager) page.findViewById(R.id.vp_viewPager)).getCurrentItem());
		JSONArray comments = info.getJSONArray("comment");
		// The preview shows every comment that companyInfo returns.
		assertEquals(comments.length(), items((ListView) tab(page, 1)).size());
		View first = row(tab(page, 1), 0);
		assertEquals(comments.getJSONObject(0).getString("nickName"), text(first, R.id.tv_user_name));
		assertEquals(comments.getJSONObject(0).getInt("star"), stars(first.findViewById(R.id.rb_star)));
		// The album tab has three photos: photo1, photo2 and room1, as assertPhotos checks below.
		assertEquals(3, tab(page, 2).getAdapter().getCount());
	}

	/** Turned, the page is rebuilt by the system with its tab pages, which still list the rooms, comments and photos. */
	@Test
	public void teahousePageIsRebuiltWithItsTabs() throws Exception {
		JSONObject info = TestSupport.get("/api/member/companyInfo?id=1").getJSONObject("data");
		Intent intent = new Intent(app, TeahouseActivity.class).putExtra("id", "1");
		ActivityController<TeahouseActivity> controller = Robolectric.buildActivity(TeahouseActivity.class, intent).setup();
		// Waiting for tab 2's fragment ensures all three tab fragments exist before the rebuild,
		// so the recreated activity has to restore them.
		tab(controller.get(), 2);
		TeahouseActivity page = controller.recreate().get();
		assertEquals(2, tab(page, 0).getAdapter().getCount());
		assertEquals(info.getJSONArray("comment").length(), items((ListView) tab(page, 1)).size());
		assertEquals(3, tab(page, 2).getAdapter().getCount());
	}

	/** The comment tab's link opens the full list, which pages on at its end until a page is empty. */
	@Test
	public void commentsPageUntilAnEmptyPage() throws Exception {
		// The expected total after all pages load comes from the server.
		int total = TestSupport.get("/api/member/companyInfo?id=3").getJSONObject("data").getInt("totalComment");
		TeahouseActivity page = openTeahouse("3");
		AbsListView preview = tab(page, 1);
		TextView more = (TextView) row(preview, 5); // 5 comments, then the link
		assertEquals("查看全部评价", more.getText().toString());
		more.performClick();
		Intent intent = next(page, EvaluateListActivity.class);
		assertEquals("3", intent.getStringExtra("id"));
		Activity all = Robolectric.buildActivity(EvaluateListActivity.class, intent).setup().get();
		ListView list = list(all);
		// The first page holds ten comments.
		TestSupport.waitFor("the first page", () -> items(list).size() == 10);
		// Scrolling to the end and going idle asks for the next page, which brings the list up to
		// the total.
		scrollToEnd(list);
		TestSupport.waitFor("the second page", () -> items(list).size() == total);
		View footer = all.findViewById(R.id.btn_checkmore);
		// The third load returns an empty page. The footer's load-more view is then hidden and the
		// count stays the same.
		scrollToEnd(list);
		TestSupport.waitFor("the empty page", () -> footer.getVisibility() == View.GONE);
		assertEquals(total, items(list).size());
	}

	/** A room's, a comment's or the album's photo opens the viewer at that photo; it pages over the list. */
	@Test
	public void photosOpenAtTheTappedPhotoAndPage() throws Exception {
		JSONArray comments = TestSupport.get("/api/member/companyInfo?id=1").getJSONObject("data").getJSONArray("comment");
		TeahouseActivity page = openTeahouse("1");
		row(tab(page, 0), 0).findViewById(R.id.iv_teahouse_image).performClick();
		// A room photo opens the viewer over that room's photos, at index 0.
		assertPhotos(next(page, ViewPagerActivity.class), 0, "room1", "photo1");
		// Finds the first comment with at least two photos, so its second photo can be tapped. If
		// no such comment exists, getJSONObject throws.
		int c = 0;
		while (comments.getJSONObject(c).getJSONArray("photo").length() < 2) {
			c++;
		}
		((ViewGroup) row(tab(page, 1), c).findViewById(R.id.ll_photo)).getChildAt(1).performClick();
		assertPhotos(next(page, ViewPagerActivity.class), 1, "photo1", "photo2");
		row(tab(page, 2), 2).findViewById(R.id.iv_photo).performClick();
		Intent fromAlbum = next(page, ViewPagerActivity.class);
		// The album's third photo opens the viewer at index 2, over all three album photos.
		assertPhotos(fromAlbum, 2, "photo1", "photo2", "room1");

		Activity viewer = Robolectric.buildActivity(ViewPagerActivity.class, fromAlbum).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		// The index label is 1-based: item 2 of three shows "3/3".
		assertEquals("3/3", text(viewer, R.id.textview_index));
		pager.setCurrentItem(0);
		assertEquals("1/3", text(viewer, R.id.textview_index));
	}

	/** Paged lists: a page, then an empty page ends paging; a refresh (a pull) pages again. */
	@Test
	public void listsPageAgainAfterARefresh() throws Exception {
		TestSupport.login(); // the welcome message
		// Adds a favorite so that the collection list has a first page.
		TestSupport.get("/api/member/addFavorites?id=1");
		// Sets the location directly, without the location service, for the search list source.
		MyApplication.getApplication().setmLatLng(new LatLng(30.24512, 120.14662));
		// A plain host activity whose intent carries id 1, the extra under which
		// EvaluateListActivity receives its teahouse above.
		Activity host = Robolectric.buildActivity(Activity.class, new Intent().putExtra("id", "1")).setup().get();
		for (IDataSource<List<Map<String, Object>>> source : Arrays.<IDataSource<List<Map<String, Object>>>>asList(
				new CollectionListDataSource(host), new EvaluateListDataSource(host),
				new SearchKeyListDataSource(host, ""), new MessageListDataSource(host))) {
			String name = source.getClass().getSimpleName();
			// The checks trace one cycle. refresh gives a non-empty page and hasMore is true.
			// loadMore gives an empty page and hasMore turns false. A second refresh makes hasMore
			// true again.
			assertFalse(name, source.refresh().isEmpty());
			assertTrue(name, source.hasMore());
			assertTrue(name, source.loadMore().isEmpty());
			assertFalse(name, source.hasMore());
			source.refresh();
			assertTrue(name, source.hasMore());
		}
	}

	/** A server error page (a text body) fails each list's load, as no answer does, instead of showing it empty. */
	@Test
	public void anErrorPageFailsTheLoads() throws Exception {
		TestSupport.login();
		MyApplication.getApplication().setmLatLng(new LatLng(30.24512, 120.14662));
		Activity host = Robolectric.buildActivity(Activity.class, new Intent().putExtra("id", "1")).setup().get();
		String server = TestSupport.server().url();
		// From here, every request the sources build goes to a path that answers with a text 404
		// body.
		System.setProperty("ddclient.server", server + "/down"); // every path answers 404 "not found"
		try {
			for (IDataSource<?> source : Arrays.<IDataSource<?>>asList(new HomeListDataSource(host),
					new TeahouseDataSource(host), new CollectionListDataSource(host), new EvaluateListDataSource(host),
					new SearchKeyListDataSource(host, ""), new MessageListDataSource(host), new OrderAllListDataSource(host, 0),
					new IntegralListDataSource(Robolectric.buildActivity(IntegralListActivity.class).get()))) {
				try {
					source.refresh();
					// fail throws an AssertionError, which is an Error and not an Exception, so
					// the empty catch below does not swallow it.
					fail(source.getClass().getSimpleName());
				} catch (Exception expected) {
				}
			}
		} finally {
			// Restored even when a source fails, so later tests in the class reach the real paths
			// again.
			System.setProperty("ddclient.server", server);
		}
	}

	/** A favorite asks for login first; added, it is listed under 我的收藏; removed, it is gone. */
	@Test
	public void favoritesAddListAndRemove() throws Exception {
		// Teahouse 2 is 湖畔茶舍, the name expected in the favorites list below.
		TeahouseActivity page = openTeahouse("2");
		TextView favorite = (TextView) page.findViewById(R.id.tv_teahouse_collection);
		assertEquals("收藏", favorite.getText().toString());
		favorite.performClick();
		// With no user logged in, the favorite button leads to login.
		next(page, LoginActivity.class);

		TestSupport.login();
		favorite.performClick();
		// The label flips to 取消收藏 once the backend confirms the favorite.
		TestSupport.waitFor("收藏成功", () -> "取消收藏".equals(favorite.getText().toString()));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		Activity favorites = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
		waitForNames(list(favorites), "湖畔茶舍");

		favorite.performClick();
		TestSupport.waitFor("取消收藏成功", () -> "收藏".equals(favorite.getText().toString()));
		// Checked directly on the backend, with the same user's token, that no favorite remains.
		assertEquals(0, TestSupport.get("/api/member/favorites").getJSONArray("data").length());
	}

	/** The head's share button opens the share sheet with the title, text, link and the cached logo. */
	@Test
	public void shareSendsTheTeahouseWithItsCachedLogo() {
		TeahouseActivity page = openTeahouse("1");
		// The share takes its image from the disk cache, so the test waits until teahouse 1's logo
		// file exists.
		File logo = ImageLoader.getInstance().getDiskCache().get(TestSupport.server().url() + "/img/logo1.png");
		TestSupport.waitFor("the logo in the disk cache", () -> logo.exists());
		page.findViewById(R.id.head_right).performClick();
		// The head's right button starts a chooser wrapping an ACTION_SEND intent.
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("我在【西湖龙井茶馆】这里，你还没来过？", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("三缺一，就等你！\nhttp://service.example/share", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(logo), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	// ---------- helpers ----------

	/** Types the keyword and presses Enter (down, up). */
	private static void search(EditText edit, String keyword) {
		// Both the down and the up event are sent, so the test at the top shows that a full key
		// press starts only one search.
		edit.setText(keyword);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private void locate(double lat, double lng) {
		// The location permissions are granted first, then a GPS fix is simulated on the shadow
		// LocationManager. The fix is stamped with the current time.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	/** Opens filter group `group` from its header and picks the option labelled `label`. */
	private static void filter(Activity activity, int group, String label) {
		((ViewGroup) activity.findViewById(R.id.ll_search_list_head)).getChildAt(group).performClick();
		// The option group at the same index as its header child.
		ViewGroup options = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ll_search_list_items)).getChildAt(group);
		assertTrue(options.isShown());
		// Every option whose text matches is clicked. No match leaves the group open, and the
		// assertFalse below fails.
		for (int i = 0; i < options.getChildCount(); i++) {
			if (label.equals(((TextView) options.getChildAt(i)).getText().toString())) {
				options.getChildAt(i).performClick();
			}
		}
		assertFalse(options.isShown());
	}

	/** The load view's retry button, if shown. */
	private static Button retry(View view) {
		// CompoundButton subclasses such as check boxes and switches are skipped. The search is
		// depth-first and returns the first shown plain Button, or null when none is visible.
		if (view instanceof Button && !(view instanceof CompoundButton) && view.isShown()) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button button = retry(((ViewGroup) view).getChildAt(i));
			if (button != null) {
				return button;
			}
		}
		return null;
	}

	private TeahouseActivity openTeahouse(String id) {
		Intent intent = new Intent(app, TeahouseActivity.class).putExtra("id", id);
		TeahouseActivity page = Robolectric.buildActivity(TeahouseActivity.class, intent).setup().get();
		// The name view may be missing or empty until companyInfo has loaded, so the page is
		// returned only once it shows a name.
		TestSupport.waitFor("the teahouse", () -> page.findViewById(R.id.tv_teahouse_name) != null
				&& text(page, R.id.tv_teahouse_name).length() > 0);
		return page;
	}

	/** The list of tab page `index` (0 booking, 1 comments, 2 photos): the fragment the pager shows under its tag. */
	private static AbsListView tab(TeahouseActivity page, int index) {
		// The tag form "android:switcher:<pager id>:<position>" is how FragmentPagerAdapter
		// registers its fragments.
		String tag = "android:switcher:" + R.id.vp_viewPager + ":" + index;
		TestSupport.waitFor("tab " + index, () -> page.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& page.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		// Every tab's fragment keeps its list under slv_listview.
		return (AbsListView) page.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.slv_listview);
	}

	/** {room, slot} of the first slot that is (or is not) bookable. */
	private static int[] slot(JSONObject info, boolean bookable) throws Exception {
		JSONArray rooms = info.getJSONArray("room");
		for (int r = 0; r < rooms.length(); r++) {
			JSONArray slots = rooms.getJSONObject(r).getJSONArray("price");
			for (int s = 0; s < slots.length(); s++) {
				// A slot counts as bookable when its state is 1. Comparing the two booleans lets
				// one loop find either kind.
				if ((slots.getJSONObject(s).getInt("state") == 1) == bookable) {
					return new int[] {r, s};
				}
			}
		}
		// Thrown when no slot of the asked kind exists in any room.
		throw new AssertionError("no such slot");
	}

	/** The booking button of a slot, its room opened first. */
	private static View slotButton(AbsListView rooms, int[] at) {
		View room = row(rooms, at[0]);
		ViewGroup slots = (ViewGroup) room.findViewById(R.id.ll_teahouse_booking_layout);
		// A room's slots stay hidden until its switch opens them. Clicking only when they are GONE
		// avoids closing a room that is already open.
		if (slots.getVisibility() == View.GONE) {
			room.findViewById(R.id.iv_teahouse_layout_switch).performClick();
		}
		return slots.getChildAt(at[1]).findViewById(R.id.tv_teahouse_booking_btn);
	}

	/** The row at `position`, scrolled into view. */
	private static View row(AbsListView list, int position) {
		list.setSelection(position);
		// setSelection takes effect at the next layout, so the main looper runs until the position
		// falls inside the visible range.
		TestSupport.waitFor("row " + position, () -> list.getFirstVisiblePosition() <= position
				&& position <= list.getLastVisiblePosition());
		// Children are indexed from the first visible row. For example, if rows 3 to 8 are
		// visible, position 5 is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Scrolls to the last row and lets the list come to rest there. */
	private static void scrollToEnd(ListView list) {
		row(list, list.getCount() - 1);
		// The list's own scroll listener is called with SCROLL_STATE_IDLE by hand, since
		// setSelection does not report a scroll state.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The screen's list, once the loading view has given way to it. */
	private static ListView list(Activity activity) {
		// The list view exists only once the loading view has been replaced.
		TestSupport.waitFor("the list", () -> activity.findViewById(R.id.pcf_listview) != null);
		return (ListView) activity.findViewById(R.id.pcf_listview);
	}

	private static void waitForNames(ListView list, String... expected) {
		// equals on lists means the same names in the same order and count.
		TestSupport.waitFor(Arrays.toString(expected), () -> items(list).equals(Arrays.asList(expected)));
	}

	/** The rows: history keywords, teahouse names, comments. */
	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		// Footer rows, such as the load-more view, are left out of the count.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			Object row = list.getItemAtPosition(i);
			// Teahouse rows are maps and are reduced to their companyName. Other rows, such as
			// history strings or comments, are kept whole.
			items.add(row instanceof Map && ((Map<?, ?>) row).containsKey("companyName")
					? ((Map<?, ?>) row).get("companyName") : row);
		}
		return items;
	}

	/** The activity started last, checked to be a `started`. */
	private static Intent next(Activity activity, Class<?> started) {
		// The intent is removed from the shadow's queue. With nothing started it is null, and the
		// next line throws a NullPointerException.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(started.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void assertPhotos(Intent viewer, int index, String... names) {
		// -1 stands in when the index extra is missing, so the comparison fails.
		assertEquals(index, viewer.getIntExtra("index", -1));
		List<String> urls = new ArrayList<String>();
		for (String name : names) {
			// Photo URLs are built from the live server's address, in the order the viewer is
			// expected to page.
			urls.add(TestSupport.server().url() + "/img/" + name + ".png");
		}
		assertEquals(urls, viewer.getStringArrayListExtra("urlList"));
	}

	private static int stars(View bar) {
		int n = 0;
		for (int i = 0; i < 5; i++) {
			// Counts how many of the first five children carry the highlight colour that this
			// check looks for.
			n += ((TextView) ((ViewGroup) bar).getChildAt(i)).getCurrentTextColor() == 0xFFFFA200 ? 1 : 0;
		}
		return n;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
