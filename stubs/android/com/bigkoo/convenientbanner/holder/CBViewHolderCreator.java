// Stand-in for com.bigkoo.convenientbanner.holder.CBViewHolderCreator of the ConvenientBanner library (not served by any registry here).
package com.bigkoo.convenientbanner.holder;

/**
 * 每一页创建一个 Holder
 */
public interface CBViewHolderCreator<Holder> {

	Holder createHolder();
}
