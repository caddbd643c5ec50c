/*
 * Wires up an activity's shared title bar and common form behaviour. Every method looks views up
 * by id in the activity's current layout, so the content view must already be set and must contain
 * the title-bar ids or the given input ids. A missing id yields a null view and a
 * NullPointerException. The title-bar setters make their view visible and return it, so callers
 * can adjust it further.
 */
package com.wellano.app.ddclient.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellano.app.ddclient.R;

/**
 * 标题栏及常用控件设置
 */
public class ViewUtil {

	/**
	 * 设置标题
	 */
	public static void setHead(Activity activity, String title) {
		TextView titleText = (TextView) activity.findViewById(R.id.head_center);
		titleText.setText(title);
	}

	/**
	 * 显示返回按钮，默认点击关闭页面
	 */
	public static ImageView setBackBtn(final Activity activity) {
		ImageView backView = (ImageView) activity.findViewById(R.id.head_left);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		return backView;
	}

	/**
	 * 显示左侧按钮并设置图标
	 */
	public static ImageView setBackBtn(Activity activity, int drawableRes) {
		// Delegating keeps the finish-on-click listener; only the icon is replaced.
		ImageView backView = setBackBtn(activity);
		backView.setImageResource(drawableRes);
		return backView;
	}

	/**
	 * 显示右侧图标按钮
	 */
	public static ImageView setRightBtn(Activity activity, int drawableRes, View.OnClickListener listener) {
		ImageView rightView = (ImageView) activity.findViewById(R.id.head_right);
		rightView.setImageResource(drawableRes);
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(listener);
		return rightView;
	}

	/**
	 * 显示右侧文字按钮
	 */
	public static TextView setRightTextBtn(Activity activity, String text, View.OnClickListener listener) {
		TextView rightText = (TextView) activity.findViewById(R.id.head_right_text);
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(listener);
		return rightText;
	}

	/**
	 * 关闭软键盘
	 */
	public static void colseSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With nothing focused, the decor view still supplies the window token that
		// hideSoftInputFromWindow needs.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 点击该布局时关闭软键盘
	 */
	public static void colseSoftInput(final Activity activity, int layoutId) {
		activity.findViewById(layoutId).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				colseSoftInput(activity);
				// Returning false leaves the touch unconsumed, so the layout's own touch handling
				// still runs.
				return false;
			}
		});
	}

	/**
	 * 输入框有内容时显示清除按钮，点击清空
	 */
	public static void setEditTextDeleteListener(Activity activity, int editTextId, int deleteViewId) {
		final EditText editText = (EditText) activity.findViewById(editTextId);
		final View deleteView = activity.findViewById(deleteViewId);
		// Set once up front because the watcher fires only on later changes; a field that already
		// holds text shows the button at once.
		deleteView.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				deleteView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with empty text, which hides the button
				// again.
				editText.setText("");
			}
		});
	}

	/**
	 * 点击切换密码显示/隐藏
	 */
	public static void setShowPwdTextListener(Activity activity, int pwdEditTextId, int toggleViewId) {
		final EditText pwdText = (EditText) activity.findViewById(pwdEditTextId);
		final ImageView toggleView = (ImageView) activity.findViewById(toggleViewId);
		toggleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field's current transformation decides the direction, so repeated taps
				// alternate between shown and hidden.
				if (pwdText.getTransformationMethod() instanceof PasswordTransformationMethod) {
					// 显示密码
					pwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					toggleView.setImageResource(R.drawable.icon_login_visible_press);
				} else {
					// 隐藏密码
					pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					toggleView.setImageResource(R.drawable.icon_login_visible_normal);
				}
				// Puts the cursor back at the end of the text after the switch.
				pwdText.setSelection(pwdText.length());
			}
		});
	}

	/**
	 * 按设计宽高比计算控件高度（宽度为屏幕宽度）
	 */
	public static int getAutoViewHeight(Activity activity, int width, int height) {
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		// Multiplies before dividing to keep precision in integer maths: a 1080 px screen with a
		// 750 × 300 design gives 1080 * 300 / 750 = 432. The result is truncated, and a width of 0
		// throws ArithmeticException.
		return screenWidth * height / width;
	}
}
