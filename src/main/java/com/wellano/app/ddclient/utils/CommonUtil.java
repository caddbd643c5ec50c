/*
 * Static helpers shared by the app. checkStatus reads a server response's code, and on code 1 it
 * also stops push and logs the user out. Other helpers read typed values from loosely typed maps,
 * format numbers with trailing zeros trimmed, and store Java-serialized objects in the app's
 * private files directory. The rest set up one-click sharing, WebView settings and JPush alias and
 * push state. Most helpers catch exceptions and return a default such as "", 0 or null instead of
 * throwing.
 */
package com.wellano.app.ddclient.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.MyApplication;
import com.wellano.app.ddclient.entity.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

	/**
	 * 获取版本
	 * @param context
	 * @return
	 */
	public static String getVersion(Context context) {
		// Returns "" when the package lookup fails.
		PackageManager pm = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo != null ? packInfo.versionName : "";
	}

	/**
	 * 检查返回
	 *
	 * @param response
	 * @return
	 */
	public static boolean checkStatus(JSONObject response) {
		try {
			// A missing or non-numeric "code" throws JSONException, which is treated as a failed
			// response.
			int result = response.getInt("code");
			if (0 != result) {
				// Code 1 stops push and logs out with the server message before returning false;
				// other non-zero codes only return false.
				if (1 == result) {
					CommonUtil.stopPush();
					MyApplication.getApplication().loginOut(response.optString("msg"));
				}
				return false;
			} else {
				return true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 返回map中的字符
	 *
	 * @param mMap
	 * @param key
	 * @return
	 */
	public static String getMapStringValue(Map mMap, String key) {
		if (mMap != null && mMap.containsKey(key)) {
			// null, the empty string and the literal text "null" all yield ""; any other value is
			// returned through toString.
			return mMap.get(key) != null && !"".equals(mMap.get(key))&& !"null".equals(mMap.get(key)) ? mMap.get(key).toString()
					: "";
		}
		return "";
	}

	/**
	 * 返回map中的float值
	 *
	 * @param mMap
	 * @param key
	 * @return
	 */
	public static Float getMapFloatValue(Map mMap, String key) {
		if (mMap != null && mMap.containsKey(key)) {
			// A null value, a missing key or unparsable text all give 0; "12.5" gives 12.5 and
			// "abc" gives 0.
			if (mMap.get(key) == null) {
				return 0f;
			}

			try {
				return Float.parseFloat(mMap.get(key).toString());
			} catch (Exception e) {
				return 0f;
			}
		}
		return 0f;
	}

	/**
	 * 返回map中的Boolean值
	 *
	 * @param mMap
	 * @param key
	 * @return
	 */
	public static Boolean getMapBooleanValue(Map mMap, String key) {
		if (mMap != null && mMap.containsKey(key)) {
			// Returns the stored value as it is, so the value must be a Boolean; false comes only
			// from a null map or a missing key.
			return (Boolean) mMap.get(key);
		}

		return false;
	}

	/**
	 * 返回map中的double值
	 *
	 * @param mMap
	 * @param key
	 * @return
	 */
	public static Double getMapDoubleValue(Map mMap, String key) {
		if (mMap != null && mMap.containsKey(key)) {
			if (mMap.get(key) == null) {
				return 0d;
			}
			try {
				return Double.parseDouble(mMap.get(key).toString());
			} catch (Exception e) {
				return 0d;
			}
		}
		return 0d;
	}

	/**
	 * 返回map中toDouble型的字符串
	 *
	 * @param mMap
	 * @param key
	 * @return
	 */
	public static String getMapDouble2ValueStr(Map mMap, String key) {
		// For example, "3.50" parses to 3.5 and is formatted as "3.5".
		double resultNum = getMapDoubleValue(mMap, key);
		return getDouble2ValueStr(resultNum);
	}

	/**
	 * 返回map中的int值
	 *
	 * @param mMap
	 * @param key
	 * @return
	 */
	public static Integer getMapIntValue(Map mMap, String key) {
		if (mMap != null && mMap.containsKey(key)) {
			if (mMap.get(key) == null) {
				return 0;
			}
			try {
				// Decimal text fails parseInt, so "3.0" gives 0.
				return Integer.parseInt(mMap.get(key).toString());
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * 返回map中的Long值
	 *
	 * @param mMap
	 * @param key
	 * @return
	 */
	public static Long getMapLongValue(Map mMap, String key) {
		if (mMap != null && mMap.containsKey(key)) {
			if (mMap.get(key) == null) {
				return 0l;
			}

			try {
				return Long.parseLong(mMap.get(key).toString());
			} catch (Exception e) {
				return 0l;
			}
		}
		return 0l;
	}

	/**
	 * 把双精度值转换成文本
	 *
	 * @param objSum
	 * @return
	 */
	public static String getDouble2ValueStr(Object objSum) {
		String rtnStr = "";

		try {
			// Rounds half up to two decimals through BigDecimal, then prints two digits; for
			// example, 2.005 becomes "2.01".
			DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
			rtnStr = df.format(new BigDecimal(objSum.toString()).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue());
			if(rtnStr.indexOf(".")!=0){
				String tmpStr = "";
				// Trims trailing zeros; "2.50" becomes "2.5", and "3.00" becomes "3.0" and then
				// "3", since the second cut removes the zero and the point.
				if(rtnStr.lastIndexOf("0")==rtnStr.length()-1){//如果以0结尾
					tmpStr = rtnStr.substring(0, rtnStr.length()-1);
					if(tmpStr.lastIndexOf("0")==tmpStr.length()-1){//如果再以0结尾，连同小数点一起去掉
						tmpStr = tmpStr.substring(0,tmpStr.length()-2);
					}

					rtnStr = tmpStr;
				}
			}
		} catch (Exception e) {
			// Null or non-numeric input gives "0".
			rtnStr = "0";
		}

		return rtnStr;
	}

	/**
	 * 从文件读取数据
	 * @param activity
	 * @param filename
	 * @return
	 */
	public static Object loadFileData(Context activity, String filename){
		// Reads one Java-serialized object from the app files directory; a missing file or a read
		// or class failure returns null.
		Object Data = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			File file = new File(activity.getFilesDir(),filename);
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			Data = ois.readObject();
		} catch (Exception e) {
			Data = null;
			e.printStackTrace();
		} finally{
			// Streams are closed outer first, and errors while closing are ignored.
			if(ois!= null){
				try {
					ois.close();
				} catch (IOException e) {
				}
			}
			if(fis!= null){
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return Data;
	}

	/**
	 * 保存数据到文件
	 * @param activity
	 * @param obj 保存的对象
	 * @param filename 文件名
	 */
	public static void saveFileData(Context activity, Object obj, String filename){
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {
			File file = new File(activity.getFilesDir(),filename);
			// Opening the stream replaces the file, so a failed writeObject, such as for a
			// non-Serializable object, is only printed and the old contents are gone.
			fos = new FileOutputStream(file);
			os = new ObjectOutputStream(fos);
			os.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(os!= null){
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 删除文件
	 * @param activity
	 * @param filename
	 */
	public static void deleteFileData(Context activity, String filename){
		File file = new File(activity.getFilesDir(),filename);
		// A missing file is a no-op, and the result of delete is not checked.
		if(file != null && file.exists()){
			file.delete();
		}
	}

	/**
	 * 获取当前有效用户
	 *
	 * @return
	 */
	public static UserInfo getUserInfo(){
		return MyApplication.getApplication().getUserInfo();
	}

	/**
	 * 获取当前用户的Token
	 *
	 */
	public static String getUserToken(){
		// Gives "" when no user is logged in.
		UserInfo userInfo = MyApplication.getApplication().getUserInfo();
		if (userInfo!=null){
			return userInfo.getToken();
		}
		return "";

	}
    /**
     * 进行UTF-8 decode
     * @param in
     * @return
     */
    public static String decode(String in){
        String rst = "";
        try {
            // Returns "" when decoding fails; for example, a malformed escape such as "%zz" throws
            // and is caught.
            rst = URLDecoder.decode(in,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }
    /**
     * 对string资源文件带占位符的解析
     * @param activity
     * @return
     */
    public static String getString(Context activity,int stringId,Object... objects){
        // The arguments fill the placeholders of the resource string, so their number and types
        // must match or String.format throws.
        return String.format(activity.getResources().getString(stringId), objects);
    }

	/**
	 * ShareSDK的一键分享
	 *
	 * @param activity
	 * @param title
	 * @param content
	 * @param shareUrl
	 * @param imageUrl
	 */
	public static void showShare(Activity activity,String title, String content,String shareUrl,String imageUrl) {
		// The SDK is initialized on every call before the share panel is built.
		ShareSDK.initSDK(activity);
		// The image must already be in ImageLoader's disk cache under imageUrl; only that cached
		// file's path is shared.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(content);
		// imagePath是图片的本地路径，取自图片磁盘缓存
		oks.setImagePath(ImageLoader.getInstance().getDiscCache().get(imageUrl).getPath());
		// url是分享的链接
		oks.setUrl(shareUrl);
		// comment是对这条分享的评论
		oks.setComment(content);
		// site是分享此内容的网站名称
		oks.setSite(activity.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(shareUrl);
		// 启动分享GUI
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.show(activity);
	}

	/**
	 * webView 的基本设置
	 * @param mWebView
	 */
	@SuppressLint("NewApi")
	public static void initWebViewSettings(WebView mWebView) {
		// JavaScript is on, and LOAD_NO_CACHE makes each load bypass the cache. Pages loaded from
		// file URLs may not read other files or origins.
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAllowContentAccess(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		mWebView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * 设置JPush别名
	 */
	public static void setJPushAlias(){
		UserInfo userInfo = getUserInfo();
		if (userInfo != null) {
			// The logged-in user's id becomes the push alias, and the callback ignores the result;
			// nothing happens when no user is logged in.
			JPushInterface.setAliasAndTags(MyApplication.getApplication(),userInfo.getId(), null, new TagAliasCallback(){
				@Override
				public void gotResult(int responseCode, String alias, Set<String> tags) {
				}
			});
		}
	}

	/**
	 * 停止JPush推送
	 */
	public static void stopPush(){
			// checkStatus calls this when a response has code 1; resumePush turns push back on.
			JPushInterface.stopPush(MyApplication.getApplication());
	}

	/**
	 * 重新JPush推送
	 */
	public static void resumePush(){
			JPushInterface.resumePush(MyApplication.getApplication());
	}
}
