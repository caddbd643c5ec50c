/*
 * Drives the account screens end to end under Robolectric against a test backend. Each test starts
 * MainActivity and clicks through with next(), which catches the intent a click starts and builds
 * that activity. TestSupport.waitFor then waits for the replies that arrive asynchronously. State
 * is shared through the MyApplication singleton's logged-in user and the user file it writes, so
 * each test logs in or clears the user itself. relogin reads the stored profile straight from the
 * server to confirm each change, and countdown threads started by code buttons are stopped after
 * every test.
 */
package com.wellano.app.ddclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.wellano.app.ddclient.activity.MainActivity;
import com.wellano.app.ddclient.activity.menu.MoreActivity;
import com.wellano.app.ddclient.activity.user.FindPwdActivity;
import com.wellano.app.ddclient.activity.user.LoginActivity;
import com.wellano.app.ddclient.activity.user.RegisterActivity;
import com.wellano.app.ddclient.activity.user.UserCenterActivity;
import com.wellano.app.ddclient.activity.user.UserUpdateJobActivity;
import com.wellano.app.ddclient.activity.user.UserUpdateNameActivity;
import com.wellano.app.ddclient.activity.user.UserUpdateNickNameActivity;
import com.wellano.app.ddclient.activity.user.UserUpdatePhone1Activity;
import com.wellano.app.ddclient.activity.user.UserUpdatePhone2Activity;
import com.wellano.app.ddclient.base.API;
import com.wellano.app.ddclient.base.MyApplication;
import com.wellano.app.ddclient.custom.CheckCodeThread;
import com.wellano.app.ddclient.entity.UserInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import backend.BackendServer;

/** The account jobs (register, login, forgotten password, logout) and the user centre, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * lastCode(tel) gives the code most recently issued for a phone, which the tests type in as a
	 * user would.
	 */
	private final BackendServer server = TestSupport.server();
	/**
	 * Holds the logged-in user; null means logged out.
	 */
	private final MyApplication app = MyApplication.getApplication();

	/** The code buttons' countdown threads tick for 60 s: stop them so no tick reaches a later test. */
	@After
	public void stopCountdowns() throws InterruptedException {
		// The countdown threads aren't reachable from the test, so all live threads are scanned;
		// join waits for each one to end after its interrupt.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof CheckCodeThread) {
				t.interrupt();
				t.join();
			}
		}
	}

	@Test
	public void registerWithTheSmsCode() throws Exception {
		RegisterActivity reg = next(main().findViewById(R.id.home_left_mltd_register), RegisterActivity.class);
		TextView codeBtn = (TextView) reg.findViewById(R.id.register_btn_checkNumber);
		String tel = TestSupport.newPhone();
		// Replacing the leading 1 with 2 keeps 11 digits but breaks the starts-with-1 rule, so the
		// button refuses before any request is sent.
		type(reg, R.id.register_text_phone, "2" + tel.substring(1));
		codeBtn.performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_text_phone, tel);
		getCode(reg);

		type(reg, R.id.register_text_name, "新茶客");
		// Five characters is one below the minimum, so the submit is refused locally with the
		// length message.
		type(reg, R.id.register_text_pwd, "12345");
		type(reg, R.id.register_text_checkNumber, server.lastCode(tel));
		click(reg, R.id.register_text_submit);
		assertEquals("只能输入6-16位字符", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_text_pwd, "123456");
		click(reg, R.id.register_text_submit);
		// Registration is asynchronous; the screen finishing is the sign that it succeeded.
		TestSupport.waitFor("the registration", reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// relogin reads what the server stored, so this proves the nickname was sent, not just
		// shown on screen.
		assertEquals("新茶客", relogin(tel).getString("nickName"));
	}

	@Test
	public void loginKeepsTheUserAndRefreshesTheDrawer() throws Exception {
		String tel = loggedOut();
		MainActivity main = main();
		LoginActivity login = next(main.findViewById(R.id.home_left_mltd_login), LoginActivity.class);
		type(login, R.id.login_text_name, tel);
		// A wrong password reaches the server, which refuses it; the screen stays open for the
		// retry.
		type(login, R.id.login_text_pwd, "654321");
		click(login, R.id.login_text_submit);
		TestSupport.waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.login_text_pwd, "123456");
		click(login, R.id.login_text_submit);
		TestSupport.waitFor("the login", login::isFinishing);

		assertEquals(tel, app.getUserInfo().getTel());
		// When logged in, the drawer shows the user panel and hides the logged-out one.
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_left_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.home_left_sign_out).getVisibility());
		assertEquals("茶客", text(main, R.id.home_left_mlt_user_name));
		// the next start restores the user from its file and pre-fills the phone
		app.setUserInfo(null);
		app.onCreate();
		assertEquals(tel, app.getUserInfo().getTel());
		assertEquals(tel, text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_text_name));
	}

	@Test
	public void aMemberCallAnsweredWithCode1LogsOut() {
		// The server won't accept this token, so the first member call comes back as an expired
		// login.
		app.setUserInfo(new Gson().fromJson("{\"token\":\"stale\",\"nickName\":\"茶客\"}", UserInfo.class));
		MainActivity main = main();
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_left_login).getVisibility());
		Activity edit = Robolectric.buildActivity(UserUpdateNickNameActivity.class).setup().get();
		click(edit, R.id.head_right_text);
		TestSupport.waitFor("the logout", () -> app.getUserInfo() == null);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The expired login opens the login screen and passes the reason as the "msg" extra.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("登录已失效，请重新登录", intent.getStringExtra("msg"));
		// the drawer behind shows the logged-out panel, should the user go back without logging in
		TestSupport.waitFor("the drawer", () -> main.findViewById(R.id.home_left_sign_out).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.home_left_login).getVisibility());
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		String tel = loggedOut();
		LoginActivity login = next(main().findViewById(R.id.home_left_mltd_login), LoginActivity.class);
		FindPwdActivity find = next(login.findViewById(R.id.login_text_forget_password), FindPwdActivity.class);
		type(find, R.id.register_text_phone, tel);
		getCode(find);
		// The reset screen has its own length message, distinct from the one on the registration
		// screen.
		type(find, R.id.register_text_pwd, "98765");
		type(find, R.id.register_text_checkNumber, server.lastCode(tel));
		click(find, R.id.register_text_submit);
		assertEquals("密码位数在6-16位", ShadowToast.getTextOfLatestToast());
		type(find, R.id.register_text_pwd, "987654");
		click(find, R.id.register_text_submit);
		TestSupport.waitFor("the reset", find::isFinishing);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

		// Back on the login screen, which is still open, the new password must work.
		type(login, R.id.login_text_name, tel);
		type(login, R.id.login_text_pwd, "987654");
		click(login, R.id.login_text_submit);
		TestSupport.waitFor("the login", login::isFinishing);
		assertEquals(tel, app.getUserInfo().getTel());
	}

	@Test
	public void logoutForgetsTheUser() throws Exception {
		TestSupport.login();
		MainActivity main = main();
		// Logging in writes the user to this file in the app's files directory, and logging out
		// must delete it.
		File file = new File(app.getFilesDir(), API.FILE_USER_INFO);
		assertTrue(file.exists());
		MoreActivity more = next(main.findViewById(R.id.list_home_menu_layout_more), MoreActivity.class);
		click(more, R.id.tv_cancel);
		// The negative button of the confirm dialog cancels, so the user is kept.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNotNull(app.getUserInfo());
		click(more, R.id.tv_cancel);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the drawer", () -> main.findViewById(R.id.home_left_sign_out).getVisibility() == View.VISIBLE);
		assertNull(app.getUserInfo());
		assertFalse(file.exists());
	}

	@Test
	public void userCentreEditsNicknameNameAndJob() throws Exception {
		UserInfo user = TestSupport.login();
		UserCenterActivity centre = centre(main());
		assertEquals("茶客", text(centre, R.id.tv_nickname));

		Activity nick = next(row(centre, 1), UserUpdateNickNameActivity.class);
		// Twelve characters are typed and the field keeps only the first ten, so the input is
		// capped before any check runs.
		type(nick, R.id.update_value, "一二三四五六七八九十十一");
		assertEquals("一二三四五六七八九十", text(nick, R.id.update_value));
		// One character is below the two-character minimum and is refused on save.
		type(nick, R.id.update_value, "茶");
		click(nick, R.id.head_right_text);
		assertEquals("请输入2-10个字符作为昵称", ShadowToast.getTextOfLatestToast());
		save(nick, "老茶客");
		save(next(row(centre, 2), UserUpdateNameActivity.class), "王小二");
		save(next(row(centre, 4), UserUpdateJobActivity.class), "茶艺师");
		assertEquals("老茶客王小二茶艺师", text(centre, R.id.tv_nickname) + text(centre, R.id.tv_name) + text(centre, R.id.tv_job));
		JSONObject saved = relogin(user.getTel());
		assertEquals("老茶客王小二茶艺师", saved.getString("nickName") + saved.getString("fullName") + saved.getString("job"));
	}

	@Test
	public void sexAndBirthdayThroughThePickers() throws Exception {
		UserInfo user = TestSupport.login();
		UserCenterActivity centre = centre(main());
		row(centre, 3).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) shadowOf(dialog).getView()).setValue(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the sex", () -> "女".equals(text(centre, R.id.tv_sex)));

		// A year 30 back from now, with month 5 and day 20, must be stored zero-padded as
		// year-05-20.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
		row(centre, 5).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup wheels = (ViewGroup) shadowOf(dialog).getView();
		((NumberPicker) wheels.getChildAt(0)).setValue(year);
		((NumberPicker) wheels.getChildAt(1)).setValue(5);
		((NumberPicker) wheels.getChildAt(2)).setValue(20);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the birthday", () -> (year + "-05-20").equals(text(centre, R.id.tv_year)));
		JSONObject saved = relogin(user.getTel());
		assertEquals("女", saved.getString("sexName"));
		assertEquals(year + "-05-20", saved.getString("birthday"));

		// a refused change (the login ran out) still closes the loading dialog
		ReflectionHelpers.setField(app.getUserInfo(), "token", "stale");
		// The token was overwritten in place by reflection, so this change is refused as an
		// expired login.
		row(centre, 3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the loading dialog and keeping a reference lets the last check follow this
		// exact dialog.
		TestSupport.waitFor("the loading dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor("the refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor("the loading dialog closed", () -> !loading.isShowing());
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		TestSupport.login();
		MainActivity main = main();
		UserCenterActivity centre = centre(main);
		row(centre, 0).performClick();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		// The second sheet item opens an image picker for a result.
		shadowOf(sheet).clickOnItem(1);
		Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
		// A cancelled pick must start nothing further.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(centre).peekNextStartedActivityForResult());
		// A picked 300 × 300 PNG sends the user on to the crop screen, which is told where to
		// write its output.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image(new File(centre.getCacheDir(), "picked.png"))));
		Intent crop = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// a crop whose output can't be read uploads nothing
		shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		// No loading dialog was opened, so the latest dialog is still the item sheet.
		assertSame(sheet, ShadowDialog.getLatestDialog());
		// Writing the image to the output path lets the same crop result upload this time.
		image(new File(output.getPath()));
		shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		TestSupport.waitFor("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		String faceUrl = app.getUserInfo().getFaceUrl();
		assertEquals(faceUrl, relogin(app.getUserInfo().getTel()).getString("faceUrl"));
		// The avatar in both the user centre and the drawer must show the uploaded picture.
		shows(faceUrl, (ImageView) centre.findViewById(R.id.iv_image));
		shows(faceUrl, (ImageView) main.findViewById(R.id.home_left_mlt_user_head));
	}

	@Test
	public void phoneIsChangedWithBothCodes() throws Exception {
		UserInfo user = TestSupport.login();
		UserCenterActivity centre = centre(main());
		UserUpdatePhone1Activity step1 = next(centre.findViewById(R.id.rl_contact_phone), UserUpdatePhone1Activity.class);
		// Step one fills in the current phone, whose code must be given before step two opens.
		assertEquals(user.getTel(), text(step1, R.id.register_text_phone));
		getCode(step1);
		type(step1, R.id.register_text_checkNumber, server.lastCode(user.getTel()));
		UserUpdatePhone2Activity step2 = next(step1.findViewById(R.id.register_text_submit), UserUpdatePhone2Activity.class);

		String tel = TestSupport.newPhone();
		// Twelve digits fail the format check before any request is sent.
		type(step2, R.id.register_text_phone, tel + "0");
		click(step2, R.id.register_btn_checkNumber);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(step2, R.id.register_text_phone, tel);
		getCode(step2);
		type(step2, R.id.register_text_checkNumber, server.lastCode(tel));
		click(step2, R.id.register_text_submit);
		TestSupport.waitFor("the change", step2::isFinishing);
		// The user centre shows the new phone, and the server accepts a login with it.
		assertEquals(tel, text(centre, R.id.tv_phone));
		assertEquals(tel, relogin(tel).getString("tel"));
	}

	// ---------- 辅助 ----------

	/**
	 * Gets a code with the screen's button, which is locked while it counts down; once the last tick (second 0)
	 * frees it, a second request within the minute is refused with the server's reason and starts no countdown.
	 */
	private void getCode(Activity screen) throws InterruptedException {
		TextView codeBtn = (TextView) screen.findViewById(R.id.register_btn_checkNumber);
		codeBtn.performClick();
		// The countdown text carries the remaining seconds in brackets, and the button can't be
		// clicked while it runs.
		TestSupport.waitFor("the countdown", () -> codeBtn.getText().toString().matches("重新获取\\(\\d+\\)"));
		assertFalse(codeBtn.isClickable());
		// Stopping the real countdown threads keeps their ticks from overwriting the last tick
		// sent next.
		stopCountdowns();
		// A message with "second" 0, sent to the screen's private handler, acts as the countdown's
		// last tick.
		Message tick = Message.obtain(ReflectionHelpers.<Handler>getField(screen, "handler"), 1000);
		tick.getData().putInt("second", 0);
		tick.sendToTarget();
		TestSupport.waitFor("the button reset", () -> "重新获取".equals(codeBtn.getText().toString()));
		assertTrue(codeBtn.isClickable());
		codeBtn.performClick();
		// The server still refuses a second code for the same phone within the minute, and the
		// button starts no new countdown.
		TestSupport.waitFor("the refusal", () -> "请勿频繁获取验证码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("重新获取", codeBtn.getText().toString());
	}

	/** A registered user that is not logged in; returns its phone (password 123456). */
	private String loggedOut() throws Exception {
		// Logs a fresh user in, then clears only the app's in-memory user.
		String tel = TestSupport.login().getTel();
		app.setUserInfo(null);
		return tel;
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks the view and builds the activity it starts, with the intent it started. */
	private static <T extends Activity> T next(View view, Class<T> type) {
		// The click may start the next screen only after a server reply, hence the wait.
		Activity from = (Activity) view.getContext();
		view.performClick();
		TestSupport.waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Clearing the record lets the next call see only the intents started after it.
		shadowOf(from).clearNextStartedActivities();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the caught intent, so its extras reach the new screen just as they do in the
		// app.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The user centre, as the drawer's avatar opens it. */
	private static UserCenterActivity centre(MainActivity main) {
		return next(main.findViewById(R.id.home_left_mlt_user_head), UserCenterActivity.class);
	}

	/** A row of the user centre's list (0 avatar, 1 nickname, 2 name, 3 sex, 4 job, 5 birthday). */
	private static View row(UserCenterActivity centre, int index) {
		return ((ViewGroup) centre.findViewById(R.id.ll_main)).getChildAt(index);
	}

	private static void save(Activity edit, String value) {
		type(edit, R.id.update_value, value);
		click(edit, R.id.head_right_text);
		// A save has succeeded once the edit screen finishes.
		TestSupport.waitFor("the save", edit::isFinishing);
	}

	private static JSONObject relogin(String tel) throws Exception {
		// Always sends password 123456, so it works only for users whose password the test has
		// left unchanged.
		return TestSupport.post("/api/member/login", "loginName=" + tel + "&loginPwd=123456").getJSONObject("data");
	}

	private static Uri image(File file) throws Exception {
		// A solid-colour 300 × 300 bitmap saved as PNG gives the picker and crop steps a readable
		// file.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff8b4513);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** The (rounded) image view shows the picture loaded from the url. */
	private static void shows(String url, ImageView view) {
		// Loading is asynchronous, so this waits until the bitmap inside the view's drawable, read
		// by reflection, is one of those cached in memory for the url.
		TestSupport.waitFor(url, () -> MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
				.contains(ReflectionHelpers.getField(view.getDrawable(), "mBitmap")));
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * setText passes through the view's input filters as typing would, which the nickname test
	 * relies on for its ten-character cap.
	 */
	private static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
