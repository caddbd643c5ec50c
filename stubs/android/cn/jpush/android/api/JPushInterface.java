/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (push service, not rebuilt).
 * There is no push server: the alias is only handed back to the callback, the stopped flag is kept
 * per process, and the hook notificationOpened(...) plays the broadcast JPush sends when the user
 * taps a notification.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static boolean sStopped;

	/** 没有推送服务可连：替身里初始化只意味着推送处于开启状态 */
	public static void init(Context ctx) {
		sStopped = false;
	}

	/** 结果码 0 表示成功 */
	public static void setAliasAndTags(Context ctx, String alias, Set<String> tags, TagAliasCallback callback) {
		// Calls back at once, on the caller's thread, always with code 0. The real JPush answers
		// asynchronously, after its server has replied.
		callback.gotResult(0, alias, tags);
	}

	public static void stopPush(Context ctx) {
		sStopped = true;
	}

	public static void resumePush(Context ctx) {
		sStopped = false;
	}

	public static boolean isPushStopped(Context ctx) {
		return sStopped;
	}

	/**
	 * Stand-in hook: the user opened a notification with this title and content. Unless push is
	 * stopped, sends ACTION_NOTIFICATION_OPENED to the app's own package with
	 * EXTRA_NOTIFICATION_TITLE and EXTRA_ALERT, as JPush does.
	 */
	public static void notificationOpened(Context ctx, String title, String content) {
		if (sStopped) {
			return;
		}
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.setPackage(ctx.getPackageName());
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(EXTRA_ALERT, content);
		ctx.sendBroadcast(intent);
	}
}
