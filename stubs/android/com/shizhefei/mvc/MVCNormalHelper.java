// Stand-in for com.shizhefei.mvc.MVCNormalHelper of the MVCHelper library (not served by any registry here).
package com.shizhefei.mvc;

import android.view.View;

/**
 * 普通形式：没有下拉和加载更多；加载、失败、无数据时替换给定的视图，适配器只保存
 */
public class MVCNormalHelper<DATA> extends MVCHelper<DATA> {

	public MVCNormalHelper(View contentView) {
		super(contentView, null);
	}
}
