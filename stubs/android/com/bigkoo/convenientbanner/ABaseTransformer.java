// Stand-in for com.bigkoo.convenientbanner.ABaseTransformer (the ViewPagerTransforms base class the ConvenientBanner library uses; not served by any registry here).
package com.bigkoo.convenientbanner;

import android.support.v4.view.ViewPager;

/**
 * 翻页动画的基类（应用只用到 DefaultTransformer）
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {
}
