// Stand-in for com.shizhefei.mvc.IDataAdapter of the MVCHelper library (not served by any registry here).
package com.shizhefei.mvc;

/**
 * 数据适配器：notifyDataChanged 在主线程调用
 */
public interface IDataAdapter<DATA> {

	/**
	 * @param isRefresh true 替换数据，false 追加数据
	 */
	void notifyDataChanged(DATA data, boolean isRefresh);

	DATA getData();

	boolean isEmpty();
}
