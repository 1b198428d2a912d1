package com.braredex.chat.socket.Looper;

import com.braredex.chat.socket.Bean.MessageChat;

/**
 * 类功能说明：处理消息回执Bean
 */
public class MessageReciptItem {
	/**消息*/
	public MessageChat msg;
	/**消息时间*/
	public long time;
}
