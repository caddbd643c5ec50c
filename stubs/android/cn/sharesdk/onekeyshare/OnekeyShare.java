/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (share sheet, not rebuilt).
 * show(Context) hands on to Android's share chooser: ACTION_SEND with the title as subject,
 * text + url as text and the image file as stream. The other settings (title url, comment,
 * site, theme, SSO) have no place in that intent and are not kept.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {

	private String mTitle;
	private String mText;
	private String mImagePath;
	private String mUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		mText = text;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	/** 打开系统的分享选择器 */
	public void show(Context ctx) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		send.putExtra(Intent.EXTRA_TEXT, mText + "\n" + mUrl);
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
		ctx.startActivity(Intent.createChooser(send, "分享"));
	}
}
