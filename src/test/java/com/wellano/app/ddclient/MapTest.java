/*
 * Checks location handling and the map screens of the nearby list, the search results, the
 * teahouse page and the order page. device configures the shadow LocationManager's providers and
 * last known location, and located makes the application take that position before any list loads.
 * checkMapOf builds the map activity from the list's recorded intent-for-result and reads markers
 * from MapView children that carry a content description. It then hands the map's result back to
 * the list with receiveResult. Expected ids, names and counts depend on the server's data around
 * LAT, LNG.
 */
package com.wellano.app.ddclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.wellano.app.ddclient.activity.menu.MapNavigationActivity;
import com.wellano.app.ddclient.activity.menu.OrderInfoActivity;
import com.wellano.app.ddclient.activity.teahouse.LocationActivity;
import com.wellano.app.ddclient.activity.teahouse.LocationNearbyActivity;
import com.wellano.app.ddclient.activity.teahouse.NearbyTeahouseListActivity;
import com.wellano.app.ddclient.activity.teahouse.SearchKeyListActivity;
import com.wellano.app.ddclient.activity.teahouse.TeahouseActivity;
import com.wellano.app.ddclient.base.MyApplication;

/** Location and the map screens, reached as a user reaches them, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** At the door of teahouse 1 (西湖龙井茶馆); teahouses 2 and 3 lie within 3 km, the others farther. */
	private static final double LAT = 30.24512, LNG = 120.14662;

	/** Without a fix the nearby list fails; after a fix the retry loads it with lng/lat; later fixes are not kept. */
	@Test
	public void firstFixIsKeptAndSentWithTheList() {
		TestSupport.server();
		// With no last known location the list has no position to send, so it shows its failure
		// view with button1.
		ShadowLocationManager lm = device(null);
		NearbyTeahouseListActivity nearby = Robolectric.setupActivity(NearbyTeahouseListActivity.class);
		TestSupport.waitFor("the failure", () -> nearby.findViewById(R.id.button1) != null);
		assertEquals("网络异常", ((TextView) nearby.findViewById(R.id.textView1)).getText().toString());

		// The location is set only after the failure, so the retry is the first load that has a
		// position.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LAT, LNG));
		nearby.findViewById(R.id.button1).performClick();
		TestSupport.waitFor("the nearby list", () -> count(nearby) > 0);
		ListView list = (ListView) nearby.findViewById(R.id.pcf_listview);
		// the backend measured the distance from the lng/lat sent: teahouse 1 is right here
		assertEquals("0.0", ((Map<?, ?>) list.getItemAtPosition(0)).get("distance"));

		// A later location elsewhere is simulated; the application's stored position must stay at
		// the first one, to within 1e-9 degrees.
		lm.simulateLocation(location(30.3, 120.2));
		ShadowLooper.idleMainLooper();
		assertEquals(LAT, MyApplication.getApplication().getmLatLng().latitude, 1e-9);
		assertEquals(LNG, MyApplication.getApplication().getmLatLng().longitude, 1e-9);
	}

	@Test
	public void resultsMapShowsFiltersAndOpensTheTeahouses() {
		TestSupport.server();
		located();
		// The search term travels in the "key" extra, as the search screen would pass it.
		Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchKeyListActivity.class).putExtra("key", "湖");
		// "湖" matches 1, 2, 4 and 6: within 3 km only 1 and 2 (3 is near but does not match)
		checkMapOf(Robolectric.buildActivity(SearchKeyListActivity.class, search).setup().get(), LocationActivity.class, 2);
	}

	@Test
	public void nearbyMapShowsFiltersAndOpensTheTeahouses() {
		TestSupport.server();
		located();
		// Three teahouses lie within 3 km of LAT, LNG: 1, 2 and 3.
		checkMapOf(Robolectric.setupActivity(NearbyTeahouseListActivity.class), LocationNearbyActivity.class, 3);
	}

	/** From the teahouse page and from the order page: the teahouse's marker, my location, and 导航 without a map app. */
	@Test
	public void teahouseMapShowsItAndMeAndAsksForNavigation() throws Exception {
		TestSupport.server();
		device(location(LAT, LNG));
		Intent page = new Intent(RuntimeEnvironment.getApplication(), TeahouseActivity.class).putExtra("id", "2");
		TeahouseActivity teahouse = Robolectric.buildActivity(TeahouseActivity.class, page).setup().get();
		// The address view exists and gets its click listener only after the page data loads, so
		// both conditions are awaited.
		TestSupport.waitFor("the teahouse page", () -> teahouse.findViewById(R.id.tv_teahouse_address) != null
				&& teahouse.findViewById(R.id.tv_teahouse_address).hasOnClickListeners());
		teahouse.findViewById(R.id.tv_teahouse_address).performClick();
		MapNavigationActivity map = openMap(teahouse);
		assertEquals("湖畔茶舍", ((TextView) map.findViewById(R.id.head_center)).getText().toString());
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		assertEquals(View.VISIBLE, mapView.getChildAt(1).getVisibility()); // 我的位置（logo 已移除）

		TextView navigate = (TextView) map.findViewById(R.id.head_right_text);
		assertEquals("导航", navigate.getText().toString());
		// The navigation failure is printed to System.err, so the stream is swapped for a buffer
		// and restored in finally whatever the click does.
		PrintStream err = System.err;
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		System.setErr(new PrintStream(said, true));
		try {
			navigate.performClick();
		} finally {
			System.setErr(err);
		}
		assertTrue(said.toString().contains("BaiduMapAppNotSupportNaviException"));
		assertEquals("请先安装最新版百度地图", ShadowToast.getTextOfLatestToast());
		// With no map app the screen only shows the toast; no activity is started.
		assertNull(shadowOf(map).getNextStartedActivity());

		// the order page opens the same map for its teahouse
		TestSupport.login();
		// The first price slot of the first room of teahouse 2 is ordered straight through the
		// server, giving an order id for OrderInfoActivity.
		JSONArray slots = TestSupport.get("/api/member/companyInfo?id=2").getJSONObject("data")
				.getJSONArray("room").getJSONObject(0).getJSONArray("price");
		String orderId = TestSupport.get("/api/member/createTrade?id=" + slots.getJSONObject(0).getString("id"))
				.getJSONObject("data").getString("id");
		Intent orderIntent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("id", orderId);
		OrderInfoActivity order = Robolectric.buildActivity(OrderInfoActivity.class, orderIntent).setup().get();
		TestSupport.waitFor("the order page", () -> order.findViewById(R.id.rl_addr) != null
				&& order.findViewById(R.id.rl_addr).hasOnClickListeners());
		order.findViewById(R.id.rl_addr).performClick();
		openMap(order);
	}

	/** A list screen's map button: markers of the list, the 3km filter, a marker's info window to the teahouse, back. */
	private static void checkMapOf(Activity results, Class<? extends Activity> mapClass, int within3km) {
		TestSupport.waitFor("the results", () -> count(results) > 0);
		// Rows are counted once shown; the map must then show one marker per row.
		int count = count(results);
		results.findViewById(R.id.head_right).performClick();
		// The map is opened for a result so the filter chosen there comes back to the list.
		ShadowActivity.IntentForResult forMap = shadowOf(results).getNextStartedActivityForResult();
		assertEquals(mapClass.getName(), forMap.intent.getComponent().getClassName());
		Activity map = Robolectric.buildActivity(mapClass, forMap.intent).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		TestSupport.waitFor("a marker per teahouse", () -> markers(mapView).size() == count);

		((ViewGroup) map.findViewById(R.id.ll_search_list_head)).getChildAt(0).performClick();
		// rb_distance_2 is the 3 km choice, as the head label asserted further down shows.
		map.findViewById(R.id.rb_distance_2).performClick();
		TestSupport.waitFor("the teahouses within 3km", () -> markers(mapView).size() == within3km);
		for (View marker : markers(mapView)) {
			// A marker's description starts with the teahouse id and "=", so "1=" selects teahouse
			// 1 and opens its info window inside the map view.
			if (marker.getContentDescription().toString().startsWith("1=")) {
				marker.performClick();
			}
		}
		TextView name = (TextView) mapView.findViewById(R.id.tv_name);
		assertEquals("西湖龙井茶馆", name.getText().toString());
		((View) name.getParent()).performClick();
		Intent teahouse = shadowOf(map).getNextStartedActivity();
		assertEquals(TeahouseActivity.class.getName(), teahouse.getComponent().getClassName());
		assertEquals("1", teahouse.getStringExtra("id"));

		map.findViewById(R.id.head_left).performClick();
		// Going back sets result code 1; receiveResult passes it to the list the way
		// onActivityResult would, so the list takes the 3 km filter, relabels its head and
		// reloads.
		assertEquals(1, shadowOf(map).getResultCode());
		shadowOf(results).receiveResult(forMap.intent, 1, shadowOf(map).getResultIntent());
		TextView distance = (TextView) ((ViewGroup) ((ViewGroup) results.findViewById(R.id.ll_search_list_head))
				.getChildAt(0)).getChildAt(0);
		assertEquals("3km", distance.getText().toString());
		TestSupport.waitFor("the list within 3km", () -> count(results) == within3km);
	}

	/** Rows of a list screen's list (without its load-more footer); 0 while it is not shown. */
	private static int count(Activity listScreen) {
		ListView list = (ListView) listScreen.findViewById(R.id.pcf_listview);
		// The load-more footer is counted by getCount, so it is subtracted to leave only the rows.
		return list == null ? 0 : list.getCount() - list.getFooterViewsCount();
	}

	/** Opens the map the activity started; waits for the fix that shows the teahouse's marker. */
	private static MapNavigationActivity openMap(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		MapNavigationActivity map = Robolectric.buildActivity(MapNavigationActivity.class, intent).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// The teahouse's marker appears only after the map has its data and a location, so it is
		// awaited.
		TestSupport.waitFor("the teahouse's marker", () -> markers(mapView).size() == 1);
		// The description has the form id=name=..., here teahouse 2, 湖畔茶舍.
		assertTrue(markers(mapView).get(0).getContentDescription().toString().startsWith("2=湖畔茶舍="));
		return map;
	}

	/** The marker views of the map stand-in (each carries its marker's title). */
	private static List<View> markers(ViewGroup mapView) {
		List<View> markers = new ArrayList<View>();
		for (int i = 0; i < mapView.getChildCount(); i++) {
			// Only children with a content description count as markers; other map children have
			// none.
			if (mapView.getChildAt(i).getContentDescription() != null) {
				markers.add(mapView.getChildAt(i));
			}
		}
		return markers;
	}

	/**
	 * Set-up: the app already holds the fix here, so a list need not wait for it (its wait of 5 s runs out
	 * before Robolectric's main looper is idled when the machine is busy; the first test takes that path).
	 */
	private static void located() {
		device(location(LAT, LNG));
		// startLocation, followed by an idle of the main looper, lets the application receive the
		// location before the assertion.
		MyApplication.getApplication().startLocation();
		ShadowLooper.idleMainLooper();
		assertEquals(LAT, MyApplication.getApplication().getmLatLng().latitude, 1e-9);
	}

	/** GPS and network on, with the given last known fix (none if null). */
	private static ShadowLocationManager device(Location last) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(lm);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A null last location clears any left over from an earlier call.
		shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		return shadow;
	}

	private static Location location(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
