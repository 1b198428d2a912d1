/*
 * Serializable pair of start and end message ids that bounds a range.
 */
package com.braredex.chat.socket.Bean;

import java.io.Serializable;

public class SingleChatRsp implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String startMsgId;
	public String endMsgId;
}
