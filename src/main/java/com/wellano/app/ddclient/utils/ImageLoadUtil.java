/*
 * Loads remote images into image views through the shared ImageLoader, with memory and disk
 * caching, using one of three option sets. Ordinary images and avatars differ only in the
 * placeholder shown while loading, for an empty URL and on failure. The comment-image set copies
 * the ordinary set and swaps only the displayer, so it shares the same placeholders and caching.
 * The ImageLoader singleton must be initialised before the first call.
 */
package com.wellano.app.ddclient.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.custom.MySimpleBitmapDisplayer;

/**
 * 图片加载（内存+磁盘缓存）
 */
public class ImageLoadUtil {

	/** 普通图片 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_def_img)
			.showImageForEmptyUri(R.drawable.ic_def_img)
			.showImageOnFail(R.drawable.ic_def_img)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/** 头像 */
	private static DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_def_head)
			.showImageForEmptyUri(R.drawable.ic_def_head)
			.showImageOnFail(R.drawable.ic_def_head)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/** 评论图片：图片作为背景铺满控件 */
	private static DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
			.cloneFrom(options)
			.displayer(new MySimpleBitmapDisplayer())
			.build();

	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static void displayImageHead(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, headOptions);
	}

	public static void displayMyImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, myOptions);
	}
}
