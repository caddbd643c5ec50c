/*
 * Shared helpers that keep one loopback BackendServer for the whole JVM and point the app at it
 * through the ddclient.server property. waitFor runs the main looper until a condition holds, so
 * callbacks posted from the HTTP threads are delivered. login registers a fresh phone number
 * through the code, register and login calls, then installs the user in MyApplication. get and
 * post then send that user's token and fail unless the reply's envelope has code 0.
 */
package com.wellano.app.ddclient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.shadows.ShadowLooper;

import com.google.gson.Gson;
import com.wellano.app.ddclient.base.MyApplication;
import com.wellano.app.ddclient.entity.UserInfo;

import backend.BackendServer;

/**
 * Shared by the tests and the start: the backend replacement on loopback, the ddclient.server setting that points
 * the app at it, and a wait that lets the main looper run the HTTP callbacks.
 */
public final class TestSupport {

	/**
	 * Started on the first server() call and reused by all later tests.
	 */
	private static BackendServer server;
	/**
	 * The counter is seeded from nanoTime modulo 1000, times 10000. A remainder of 437, for
	 * example, makes the first number 13904370001.
	 */
	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000) * 10000);

	private TestSupport() {
	}

	public static synchronized BackendServer server() {
		if (server == null) {
			server = BackendServer.start();
		}
		// Set on every call, not only at start, so a property that a test moved elsewhere is put
		// back.
		System.setProperty("ddclient.server", server.url());
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before each check, so results posted by background threads are
			// delivered before the condition is read.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// The short sleep gives the server and HTTP threads time between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A phone number no test has used yet. */
	public static String newPhone() {
		// %08d pads the counter to eight digits after 139, giving eleven digits in all.
		return String.format("139%08d", phones.incrementAndGet());
	}

	/** Registers a new user on the backend and logs it in as the app's user (set-up for jobs behind the login). */
	public static UserInfo login() throws Exception {
		String tel = newPhone();
		get("/api/code?tel=" + tel);
		post("/api/member/register", "nickName=" + URLEncoder.encode("茶客", "UTF-8") + "&loginName=" + tel
				+ "&loginPwd=123456&code=" + server().lastCode(tel));
		JSONObject login = post("/api/member/login", "loginName=" + tel + "&loginPwd=123456");
		// The login reply's data object is parsed into UserInfo with Gson.
		UserInfo user = new Gson().fromJson(login.getJSONObject("data").toString(), UserInfo.class);
		// Installing the user makes the post calls below send its token.
		MyApplication.getApplication().setUserInfo(user);
		return user;
	}

	/** A GET straight to the backend as the app's user, for set-up and checks; its envelope must say code 0. */
	public static JSONObject get(String pathAndQuery) throws Exception {
		return post(pathAndQuery, null);
	}

	/** The same with a form posted (a GET when the form is null), as the password calls need. */
	public static JSONObject post(String pathAndQuery, String form) throws Exception {
		URLConnection connection = new URL(server().url() + pathAndQuery).openConnection();
		UserInfo user = MyApplication.getApplication().getUserInfo();
		if (user != null) {
			// Set only when a user is logged in, so calls made before login go without a token.
			connection.setRequestProperty("token", user.getToken());
		}
		if (form != null) {
			// Turning on output makes the connection send the form as a request body; with a null
			// form it stays a plain GET.
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() read the whole body as one token.
			JSONObject json = new JSONObject(s.useDelimiter("\\A").next());
			// A reply whose code is not 0 fails the calling test, showing the path and the full
			// reply.
			if (json.getInt("code") != 0) {
				throw new AssertionError(pathAndQuery + ": " + json);
			}
			return json;
		}
	}
}
