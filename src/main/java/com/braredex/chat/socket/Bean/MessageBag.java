/*
 * Assembled outgoing packet: the protocol property, the payload bytes, a length and an encryption
 * flag.
 */
package com.braredex.chat.socket.Bean;

import com.braredex.chat.socket.Protocol.IBaseCommand;

/**
 * 经过组装的消息包
 */
public class MessageBag {
	public IBaseCommand.MessageProperty.Property property;
	public int length;
	public boolean isEncrypt;
	public byte[] data;

	/**
	 * Only property is checked; data may still be null.
	 */
	public boolean isValid() {
		return (property != null) ? true : false;

	}

}
