/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (share service, not rebuilt).
 * OnekeyShare hands sharing on to Android's own share chooser, so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context ctx) {
		// 替身：没有需要初始化的平台，分享交给系统的分享选择器
	}
}
