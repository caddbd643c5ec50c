/*
 * Reacts only to the push library's notification-opened action, copying the notification title and
 * alert text into the extras title and content for PushActivity. NEW_TASK is set because a
 * receiver's context is not an Activity.
 */
package com.wellano.app.ddclient.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.wellano.app.ddclient.activity.user.PushActivity;

/**
 * 极光推送：用户点开通知时打开推送详情（标题和内容）。
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			Intent i = new Intent(context, PushActivity.class);
			i.putExtra("title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			i.putExtra("content", bundle.getString(JPushInterface.EXTRA_ALERT));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
