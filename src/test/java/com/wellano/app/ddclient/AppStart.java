/*
 * Drives the app from its launcher screen to the filled home list the way a user would, then
 * reports what the home screen shows. enterHome calls TestSupport.server() and builds the guide
 * activity. It jumps the guide's pager to the last page, waits until the enter button is shown,
 * clicks it, builds MainActivity from the intent the guide recorded, and waits for the list to
 * fill. start prints the title and each teahouse row, then draws the window into a bitmap saved as
 * a PNG. HomeTest also enters through enterHome, so these wait conditions decide when those tests
 * begin asserting.
 */
package com.wellano.app.ddclient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellano.app.ddclient.activity.AppLoadingActivity;
import com.wellano.app.ddclient.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test of the suite): `mvn -q test -Dtest=AppStart` launches the manifest's launcher under
 * Robolectric against the backend replacement on loopback, pages the guide, enters the home screen, prints what
 * it shows and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity main = enterHome();
		RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
		System.out.println("== " + ((TextView) main.findViewById(R.id.head_center)).getText() + " ==");
		// Only children currently laid out are visited, so rows scrolled off screen are not
		// printed; children without a tv_teahouse_name, such as the header at position 0, are
		// skipped by the null check.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_teahouse_name);
			if (name != null) {
				TextView price = (TextView) list.getChildAt(i).findViewById(R.id.tv_teahouse_price);
				TextView address = (TextView) list.getChildAt(i).findViewById(R.id.tv_teahouse_address);
				System.out.println(name.getText() + "  " + price.getText() + "  " + address.getText());
			}
		}
		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and drawing into it needs the NATIVE
		// graphics mode declared on the class to produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		// try-with-resources closes the file even if compress throws; PNG is lossless, so the
		// quality argument of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	/** As a user starts the app: the launcher's guide, its last page's button, then the home list filled. */
	static MainActivity enterHome() {
		TestSupport.server();
		Activity guide = Robolectric.buildActivity(AppLoadingActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Setting the current item replaces swiping through the guide; the enter button is then
		// searched for among the pager's attached children.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// The page change and its layout are not finished on return, so the button is polled for
		// instead of being looked up at once.
		TestSupport.waitFor("the guide's enter button", () -> enterButton(pager) != null);
		enterButton(pager).performClick();
		// The click only records the intent; Robolectric starts nothing, so MainActivity is built
		// from that recorded intent by hand.
		Intent next = shadowOf(guide).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
		// The header is always item 0, so more than one item and more than one child means at
		// least one row arrived from the server and has been laid out.
		TestSupport.waitFor("the home list", () -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1);
		return main;
	}

	/**
	 * Returns the first tvInNew that isShown, meaning it and all its ancestors are visible, or
	 * null when none is; the wait in enterHome depends on that null.
	 */
	static View enterButton(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(R.id.tvInNew);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}
}
