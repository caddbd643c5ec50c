/*
 * Robolectric tests of the app's start: the launch path into the home screen with its list loaded,
 * the guide surviving a rebuild by the system, and a data source's request reaching the loopback
 * backend. The backend is found through the ddclient.server system property that
 * TestSupport.server() sets.
 */
package com.wellano.app.ddclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.wellano.app.ddclient.activity.AppLoadingActivity;
import com.wellano.app.ddclient.activity.MainActivity;
import com.wellano.app.ddclient.entity.HomeData;
import com.wellano.app.ddclient.models.HomeListDataSource;
import com.wellano.app.ddclient.utils.CommonUtil;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The launcher's guide leads into the home screen, whose list is filled from the backend. */
	@Test
	public void launcherReachesTheHomeListFromTheBackend() {
		MainActivity main = AppStart.enterHome();
		assertEquals("滴滴邀茶", ((TextView) main.findViewById(R.id.head_center)).getText().toString());
		RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
		// Child 1 of the list is checked, not child 0. If that child has no tv_teahouse_name view,
		// findViewById gives null and the test fails with a NullPointerException rather than an
		// assertion.
		TextView firstName = (TextView) list.getChildAt(1).findViewById(R.id.tv_teahouse_name);
		assertTrue(firstName.getText().length() > 0);
	}

	/** Turned on the guide, the system rebuilds it with its pages; the last page's button still enters the home screen. */
	@Test
	public void guideIsRebuiltWithItsEnterButton() {
		// recreate() destroys the set-up activity and builds a new one, so get() returns the
		// rebuilt instance and the pager is looked up on it.
		ViewPager pager = (ViewPager) Robolectric.buildActivity(AppLoadingActivity.class).setup().recreate().get()
				.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// The last page's button may not exist right after setCurrentItem. waitFor runs the main
		// looper until AppStart.enterButton finds it.
		TestSupport.waitFor("the guide's enter button", () -> AppStart.enterButton(pager) != null);
		AppStart.enterButton(pager).performClick();
		// The pager's context is the rebuilt activity, so its shadow holds the intent that the
		// click started.
		Intent next = shadowOf((Activity) pager.getContext()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A request of the app's own code goes to the backend replacement through the ddclient.server setting. */
	@Test
	public void requestsReachTheReplacementThroughTheSetting() throws Exception {
		// Called before the data source is made, so ddclient.server points at the replacement.
		TestSupport.server();
		// refresh() runs on the test thread and returns the parsed page. anErrorPageFailsTheLoads
		// shows that it throws on a failed load.
		HomeData home = new HomeListDataSource(Robolectric.setupActivity(Activity.class)).refresh();
		List<Map<String, Object>> teahouses = home.getContentList();
		assertTrue(teahouses.size() > 0);
		// The logo URL starts with the loopback server's address, so images are fetched from the
		// replacement too.
		assertTrue(CommonUtil.getMapStringValue(teahouses.get(0), "logoUrl").startsWith(TestSupport.server().url()));
	}
}
