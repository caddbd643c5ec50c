/*
 * Shows user prompts through static helpers: short toasts, a confirm dialog, a bottom item picker
 * and one shared loading dialog. The loading dialog is kept in a static field, so at most one is
 * tracked at a time across all screens. Callers pair showLoadingMessage with dismiss, and a new
 * show replaces whatever was tracked before.
 */
package com.wellano.app.ddclient.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.bigkoo.alertview.OnItemClickListener;

/**
 * 提示框
 */
public class AlertUtil {

	/** 当前显示的加载框 */
	private static ProgressDialog mLoadingDialog;

	/**
	 * 显示加载中
	 */
	public static void showLoadingMessage(Context ctx) {
		// Closing any tracked dialog first means two shows in a row leave only the newest on
		// screen, not an untracked one that nothing can close.
		dismiss(ctx);
		mLoadingDialog = new ProgressDialog(ctx);
		mLoadingDialog.setMessage("加载中...");
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.show();
	}

	/**
	 * 关闭加载框，没有显示时不做处理
	 */
	public static void dismiss(Context ctx) {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, so a later dismiss does nothing.
		mLoadingDialog = null;
	}

	/**
	 * These four toast methods behave identically: each shows the given text as a short toast, and
	 * only the name differs.
	 */
	public static void showInfoMessage(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showErrorMessage(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showSuccessMessage(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 操作结果提示
	 */
	public static void alertMainMessage(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 确认框，点“确定”时执行listener
	 */
	public static void AlertDialog(Context ctx, String title, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 底部选择框
	 * @param cancelable 是否可取消
	 */
	public static void SheetAlertDialogIOS(Context ctx, String title, final String[] items,
			final OnItemClickListener listener, boolean cancelable) {
		new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's index, so the listener gets both the item text
						// and its position; a tap on the second row passes items[1] and 1.
						listener.onItemClick(items[which], which);
					}
				})
				.setNegativeButton("取消", null)
				.setCancelable(cancelable)
				.show();
	}
}
