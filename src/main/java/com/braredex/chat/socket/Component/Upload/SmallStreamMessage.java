/*
 * Pairs a chat message with its upload file extension and a skip-compression flag; isValid needs a
 * valid message and a non-empty extension.
 */
package com.braredex.chat.socket.Component.Upload;

import android.text.TextUtils;

import com.braredex.chat.socket.Bean.MessageChat;

/**
 * 数据流对象实体类
 * 
 */
public class SmallStreamMessage
{
	// 消息对象
	public MessageChat msg;

	// 数据流类型
	public String streamType;

	// 是否不压缩
	public boolean isNoZLib;

	/**
	 * 判断当前数据流是否有效
	 * 
	 * @return
	 */
	public boolean isValid()
	{
		return (msg != null && msg.isValid() && !TextUtils.isEmpty(streamType));
	}
}
