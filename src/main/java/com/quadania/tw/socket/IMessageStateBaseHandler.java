package com.quadania.tw.socket;

/**
 * Callbacks for the progress of a single message send, from start to a change in state to finish.
 */
public interface IMessageStateBaseHandler {
	/**
	 * 发送状态改变
	 * @param mCode
	 */
	void onRefreshState(int mCode);
	
	/**
	 * 开始
	 */
	void onStart();
	
	/**
	 * 成功
	 */
	void onFinish();
}
