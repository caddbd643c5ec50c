// Stand-in for com.bigkoo.convenientbanner.DefaultTransformer (the ViewPagerTransforms default transformer; not served by any registry here).
package com.bigkoo.convenientbanner;

import android.view.View;

/**
 * 默认翻页：不加效果
 */
public class DefaultTransformer extends ABaseTransformer {

	@Override
	public void transformPage(View page, float position) {
		// 普通滑动，页面保持原样
	}
}
