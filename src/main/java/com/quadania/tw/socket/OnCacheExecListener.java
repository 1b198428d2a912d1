package com.quadania.tw.socket;

/**
 * Called with the accumulated result when a cached batch is executed.
 */
public interface OnCacheExecListener<T> {
	/**
	 * 执行
	 * @param t
	 */
	void onExec(T t);
}
