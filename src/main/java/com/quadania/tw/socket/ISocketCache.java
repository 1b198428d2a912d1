package com.quadania.tw.socket;

/**
 * A counter that batches arrivals and is acted on once they stop coming in.
 */
public interface ISocketCache {
	/**
	 * 执行
	 * @param counter 
	 */
	void exec(int counter);
	
	/**
	 * 提交数量
	 * @param counter
	 */
	void post(int counter);
}
