// Stand-in for com.bigkoo.alertview.OnItemClickListener of the AlertView library (not served by any registry here).
package com.bigkoo.alertview;

/**
 * 弹框条目点击：position 为条目下标
 */
public interface OnItemClickListener {

	void onItemClick(Object o, int position);
}
