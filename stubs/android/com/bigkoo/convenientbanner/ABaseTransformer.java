// Stand-in for com.bigkoo.convenientbanner.ABaseTransformer (the ViewPagerTransforms base class the ConvenientBanner library uses; not served by any registry here).
package com.bigkoo.convenientbanner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页动画的基类：先把页面恢复原样，再由子类加效果
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

	/**
	 * @param position 页面相对当前页的位置，-1 左边一页，0 当前页，1 右边一页
	 */
	protected abstract void onTransform(View page, float position);

	@Override
	public void transformPage(View page, float position) {
		page.setRotation(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setTranslationX(0);
		page.setTranslationY(0);
		page.setAlpha(1);
		onTransform(page, position);
	}
}
