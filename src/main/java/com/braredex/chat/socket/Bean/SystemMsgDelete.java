/*
 * Carries only the msgId of a system message and performs no checks.
 */
package com.braredex.chat.socket.Bean;

public class SystemMsgDelete extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public String msgId;
}
