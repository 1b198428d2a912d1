/*
 * Plain public-field carrier of msgId, original_read_sender, recvType and msgResponseType, with no
 * behaviour.
 */
package com.braredex.chat.socket.Bean;

public class ServerRecvChatRspToRsp extends BaseInfo{
	private static final long serialVersionUID = 1L;
	public String original_read_sender;
	public String msgId;
	public int recvType;
	public int msgResponseType;
}
