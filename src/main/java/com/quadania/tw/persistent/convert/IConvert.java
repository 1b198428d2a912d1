/*
 * Turns a session key into a SessionModel and delivers it through an OnSessionConvertListener
 * callback instead of a return value.
 */
package com.quadania.tw.persistent.convert;

import com.quadania.tw.model.MSessionKey;

public interface IConvert {
	void message2Session(MSessionKey mk, OnSessionConvertListener listener);

	void object2Session(MSessionKey mk, OnSessionConvertListener listener);

	void messageObject2Session(MSessionKey mk, OnSessionConvertListener listener);

	// 更新会话为已读
	void read2Session(MSessionKey mk, OnSessionConvertListener listener);
}
