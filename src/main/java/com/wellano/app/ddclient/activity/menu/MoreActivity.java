/*
 * Builds the "more" settings screen, which shows the size of the image cache, clears it, checks
 * for a new version, opens the feedback and about screens, and asks for confirmation before
 * placing a phone call or logging out. initView must run first: it inflates the layout and fills
 * every view field, and initListener and initData read those fields. initData measures the cache
 * folder with getDirSize and formats the result with FormetFileSize for tv_cache. onClick sends
 * each row's click to its action by view id.
 */
package com.wellano.app.ddclient.activity.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.API;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.base.MyApplication;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.DownLoadUtil;
import com.wellano.app.ddclient.utils.ViewUtil;

import java.io.File;
import java.text.DecimalFormat;

public class MoreActivity extends BaseActivity {

	//单击事件
	ViewGroup rl_clean_layout;
	/**
	 * Row views; clicks on them reach onClick because this activity is registered as their
	 * listener.
	 */
	ViewGroup rl_update_layout;
	ViewGroup rl_feedback_layout;
	ViewGroup rl_phone_layout;
	ViewGroup rl_about_layout;
	/**
	 * Shows the formatted cache size: it is set in initData and reset to "0MB" after clearing.
	 */
	TextView tv_cache;
	TextView tv_update;
	TextView tv_phone;
	TextView tv_cancel;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_menu_more);
		ViewUtil.setHead(this, "更多");
		ViewUtil.setBackBtn(this);
		
		rl_clean_layout = (ViewGroup) findViewById(R.id.rl_clean_layout);
		rl_update_layout = (ViewGroup) findViewById(R.id.rl_update_layout);
		rl_feedback_layout = (ViewGroup) findViewById(R.id.rl_feedback_layout);
		rl_phone_layout = (ViewGroup) findViewById(R.id.rl_phone_layout);
		rl_about_layout = (ViewGroup) findViewById(R.id.rl_about_layout);
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_phone  = (TextView) findViewById(R.id.tv_phone);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
	}

	@Override
	protected void initListener() {
		rl_clean_layout.setOnClickListener(this);
		rl_update_layout.setOnClickListener(this);
		rl_feedback_layout.setOnClickListener(this);
		rl_phone_layout.setOnClickListener(this);
		rl_about_layout.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		//获取缓存大小
		File cacheDir = StorageUtils.getCacheDirectory(this);
		// An empty or missing cache folder sums to 0, which FormetFileSize shows as "0MB".
		tv_cache.setText(FormetFileSize(getDirSize(cacheDir)));

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_clean_layout://清除缓存 
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			Toast.makeText(this, "缓存已清理", Toast.LENGTH_SHORT).show();
			// The label is set to the same text FormetFileSize gives for zero, rather than
			// measuring the folder again.
			tv_cache.setText("0MB");
			break;
		case R.id.rl_update_layout://软件更新
			//检测是否更新
			DownLoadUtil.checkNewVersion(this, true);
			
			break;
		case R.id.rl_feedback_layout://系统反馈
			startActivity(new Intent(this, SystemFeedbackActivity.class));
			
			break;
		case R.id.rl_phone_layout://电话
			// The number is read from the label when the row is clicked and kept in a final local
			// so the dialog listener can use it later.
			final StringBuffer sb = new StringBuffer(tv_phone.getText().toString());
			AlertUtil.AlertDialog(this, "拨打电话", "确定拨打 "+sb.toString(), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL places the call directly, so the app needs the CALL_PHONE
					// permission; the "tel:" scheme makes the dialer read the rest of the string
					// as the number.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+sb.toString()));
					startActivity(intent);
				}
			});
			
			break;
		case R.id.rl_about_layout://关于嘟嘟
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.tv_cancel:
			AlertUtil.AlertDialog(this, "提示", "是否注销账号 ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Logout clears the in-memory user first, then stops push, then deletes the
					// stored user file, so no saved user remains to be reloaded.
					MyApplication.getApplication().setUserInfo(null);
					CommonUtil.stopPush();
					CommonUtil.deleteFileData(MoreActivity.this,API.FILE_USER_INFO);
					
					Intent intent = new Intent();
					// Receivers registered for this action are told to refresh their user display.
					intent.setAction("BROADCAST_REFRESH_USER");
					sendBroadcast(intent);
					
					finish();
					
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Recursive size in bytes: a file returns its length, and a folder returns the sum over its
	 * children. When listFiles gives null, as for a missing or unreadable path, that branch counts
	 * as 0.
	 */
	public static long getDirSize(File file) { 
		if (file.isFile()) { 
			return file.length(); 
			} 
		final File[] children = file.listFiles(); 
		long total = 0; 
		if (children != null) 
			for (final File child : children) 
				total += getDirSize(child); 
		return total; 
	} 
	
	/**
	 * Returns "0MB" for zero. For any other size the second check runs last and overwrites the
	 * KB/MB/GB text, so the result always ends in MB. Examples: 3145728 bytes gives 3.0, formatted
	 * "3.00MB"; 512 bytes gives 0.000488, which "#.00" turns into ".00", and the "0" prefix makes
	 * "0.00MB".
	 */
	private static String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0MB";
		if (fileS != 0) {
		if (fileS >= 1024) {
		if (fileS < 1048576) {
		fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
		fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
		fileSizeString = df.format((double) fileS / 1073741824) + "GB";
			}
		}
		if ((double) fileS / 1048576 >= 1.0) {
		fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
		fileSizeString ="0"+ df.format((double) fileS / 1048576) + "MB";
		}
		}
		return fileSizeString;
	}
	

}
