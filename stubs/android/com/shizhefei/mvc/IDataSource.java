// Stand-in for com.shizhefei.mvc.IDataSource of the MVCHelper library (not served by any registry here).
package com.shizhefei.mvc;

/**
 * 数据源：refresh 和 loadMore 都在后台线程调用
 */
public interface IDataSource<DATA> {

	/**
	 * 获取刷新的数据（第一页）
	 */
	DATA refresh() throws Exception;

	/**
	 * 获取加载更多的数据，只在上一次 hasMore() 为 true 时调用
	 */
	DATA loadMore() throws Exception;

	/**
	 * 是否还可以加载更多
	 */
	boolean hasMore();
}
