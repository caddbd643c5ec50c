// Stand-in for com.bigkoo.pickerview.TimePickerView of the Android-PickerView library (not served by any registry here).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器：年、月、日三个不循环的滚轮（应用只设不循环、可取消）的对话框，确定时回调选中的日期
 */
public class TimePickerView {

	/** 只有年月日一种形式 */
	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private Context mContext;
	private int mStartYear;
	private int mEndYear;
	private Date mTime;
	private OnTimeSelectListener mListener;

	public TimePickerView(Context context, Type type) {
		this.mContext = context;
	}

	public void setRange(int startYear, int endYear) {
		this.mStartYear = startYear;
		this.mEndYear = endYear;
	}

	public void setTime(Date date) {
		this.mTime = date;
	}

	/**
	 * The argument is ignored in this stub, and the wheels never wrap, unlike Android-PickerView,
	 * where true makes the wheels loop.
	 */
	public void setCyclic(boolean cyclic) {
	}

	/**
	 * The argument is ignored in this stub, and the AlertDialog keeps its default of being
	 * cancellable, unlike Android-PickerView, which uses the argument.
	 */
	public void setCancelable(boolean cancelable) {
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.mListener = listener;
	}

	public void show() {
		Calendar c = Calendar.getInstance();
		c.setTime(mTime);
		final NumberPicker year = wheel(mStartYear, mEndYear, c.get(Calendar.YEAR));
		final NumberPicker month = wheel(1, 12, c.get(Calendar.MONTH) + 1);
		final NumberPicker day = wheel(1, 31, c.get(Calendar.DAY_OF_MONTH));
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setDayMax(day, year.getValue(), month.getValue());
			}
		};
		year.setOnValueChangedListener(dayRange);
		month.setOnValueChangedListener(dayRange);
		setDayMax(day, year.getValue(), month.getValue());

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		layout.addView(year, lp);
		layout.addView(month, new LinearLayout.LayoutParams(lp));
		layout.addView(day, new LinearLayout.LayoutParams(lp));

		new AlertDialog.Builder(mContext)
				.setView(layout)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar selected = Calendar.getInstance();
						selected.clear();
						selected.set(year.getValue(), month.getValue() - 1, day.getValue());
						mListener.onTimeSelect(selected.getTime());
					}
				})
				.show();
	}

	private NumberPicker wheel(int min, int max, int value) {
		NumberPicker picker = new NumberPicker(mContext);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setWrapSelectorWheel(false);
		picker.setValue(value);
		return picker;
	}

	/**
	 * 日的最大值随年、月变化（如 2 月 28 或 29 天）
	 */
	private void setDayMax(NumberPicker day, int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
