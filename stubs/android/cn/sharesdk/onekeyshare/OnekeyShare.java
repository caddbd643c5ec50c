/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (share sheet, not rebuilt).
 * show(Context) hands on to Android's share chooser: ACTION_SEND with the title as subject,
 * text + url as text and the image file (when set) as stream.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class OnekeyShare {

	private String mTitle;
	private String mTitleUrl;
	private String mText;
	private String mImagePath;
	private String mUrl;
	private String mComment;
	private String mSite;
	private String mSiteUrl;
	private boolean mDisableSSO;
	private OnekeyShareTheme mTheme = OnekeyShareTheme.CLASSIC;

	/** 关闭 SSO 授权（系统分享不涉及授权，只记下设置） */
	public void disableSSOWhenAuthorize() {
		mDisableSSO = true;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
		mTitleUrl = titleUrl;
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
		mComment = comment;
	}

	public void setSite(String site) {
		mSite = site;
	}

	public void setSiteUrl(String siteUrl) {
		mSiteUrl = siteUrl;
	}

	public void setTheme(OnekeyShareTheme theme) {
		mTheme = theme;
	}

	/** 打开系统的分享选择器 */
	public void show(Context ctx) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		String text = mText == null ? "" : mText;
		if (!TextUtils.isEmpty(mUrl)) {
			text = TextUtils.isEmpty(text) ? mUrl : text + "\n" + mUrl;
		}
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (!TextUtils.isEmpty(mImagePath)) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, "分享");
		if (!(ctx instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(chooser);
	}
}
