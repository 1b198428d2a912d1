/*
 * Pairs a chat with a type. isValid needs a type above zero and a non-null chat.
 */
package com.braredex.chat.socket.Bean;

public class SyncChatState extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public int type;
	public MessageChat chat;

	public boolean isType() {
		return type > 0;
	}

	public boolean isChat() {
		return chat != null;
	}

	public boolean isValid() {
		return isType() && isChat();
	}
}
