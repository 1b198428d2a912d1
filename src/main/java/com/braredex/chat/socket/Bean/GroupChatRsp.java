/*
 * Plain serializable holder of a group name and the start and end message IDs.
 */
package com.braredex.chat.socket.Bean;

import java.io.Serializable;

public class GroupChatRsp implements Serializable {
	private static final long serialVersionUID = 1L;

	public String groupName;

	public String startMsgId;

	public String endMsgId;
}
