// Stand-in for com.bigkoo.convenientbanner.holder.Holder of the ConvenientBanner library (not served by any registry here).
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 轮播的一页：createView 创建页面视图，UpdateUI 把数据显示到页面
 */
public interface Holder<T> {

	View createView(Context context);

	void UpdateUI(Context context, int position, T data);
}
