// Stand-in for com.bigkoo.convenientbanner.listener.OnItemClickListener of the ConvenientBanner library (not served by any registry here).
package com.bigkoo.convenientbanner.listener;

/**
 * 轮播页点击：position 为数据下标
 */
public interface OnItemClickListener {

	void onItemClick(int position);
}
