// Stand-in for com.shizhefei.mvc.ILoadViewFactory of the MVCHelper library (not served by any registry here).
package com.shizhefei.mvc;

import android.view.View;

/**
 * 加载视图工厂：每个 MVCHelper 创建时取一个 ILoadView 和一个 ILoadMoreView
 */
public interface ILoadViewFactory {

	ILoadMoreView madeLoadMoreView();

	ILoadView madeLoadView();

	/**
	 * 列表底部“加载更多”的视图
	 */
	interface ILoadMoreView {

		/**
		 * 列表设置适配器时调用，onClickLoadMoreListener 会加载更多
		 */
		void init(FootViewAdder footViewHolder, View.OnClickListener onClickLoadMoreListener);

		void showNormal();

		void showLoading();

		void showFail(Exception e);

		void showNomore();
	}

	/**
	 * 加载中、失败、无数据时替换内容的视图
	 */
	interface ILoadView {

		/**
		 * @param switchView 被替换的视图
		 * @param onClickRefreshListener 点击后刷新（重试按钮用）
		 */
		void init(View switchView, View.OnClickListener onClickRefreshListener);

		void showLoading();

		void showFail(Exception e);

		void showEmpty();

		/**
		 * 已有数据时的失败提示，不替换内容
		 */
		void tipFail(Exception e);

		void restore();
	}

	/**
	 * 往列表底部添加视图
	 */
	interface FootViewAdder {

		/**
		 * 把布局加到列表底部，返回布局的根视图
		 */
		View addFootView(int layoutId);
	}
}
