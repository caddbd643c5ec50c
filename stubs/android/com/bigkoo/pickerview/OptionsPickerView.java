// Stand-in for com.bigkoo.pickerview.OptionsPickerView of the Android-PickerView library (not served by any registry here).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * 选项选择器：一个不循环的滚轮（应用只设不循环）的对话框，确定时回调选中的下标
 */
public class OptionsPickerView<T> {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private Context mContext;
	private String mTitle;
	private ArrayList<T> mItems;
	private int mSelected;
	private OnOptionsSelectListener mListener;

	public OptionsPickerView(Context context) {
		this.mContext = context;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setPicker(ArrayList<T> optionsItems) {
		this.mItems = optionsItems;
	}

	public void setCyclic(boolean cyclic) {
	}

	public void setSelectOptions(int option1) {
		this.mSelected = option1;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.mListener = listener;
	}

	public void show() {
		String[] names = new String[mItems.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = String.valueOf(mItems.get(i));
		}
		// The choices appear as a NumberPicker inside an AlertDialog, not in the library's own
		// wheel view that slides up from the bottom of the screen.
		final NumberPicker picker = new NumberPicker(mContext);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		picker.setWrapSelectorWheel(false);
		picker.setValue(mSelected);

		new AlertDialog.Builder(mContext)
				.setTitle(mTitle)
				.setView(picker)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onOptionsSelect(picker.getValue(), 0, 0);
					}
				})
				.show();
	}
}
