/*
 * Carries a request to withdraw a chat message, or its result. isValid needs a non-null chat that
 * is itself valid and flagged as a revocation, plus a backState of zero or more, so the default -1
 * fails.
 */
package com.braredex.chat.socket.Bean;

public class RevocationMsg extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public static final int SingleChatMsg = 1;
	public static final int GroupChatMsg = 2;
	public static int RevocationSuccess = 0;
	public static int RevocationFailure = 1;

	public MessageChat chat;
	public int backState = -1;
	public String errorMsg = "";

	/**
	 * Maps flag 1 to Single and flag 2 to Group. Any other flag returns null.
	 */
	public static MessageChat.ChatType getChatTypeByFlag(final int flag) {

		MessageChat.ChatType type = null;
		switch (flag) {
		case SingleChatMsg:
			type = MessageChat.ChatType.Single;
			break;
		case GroupChatMsg:
			type = MessageChat.ChatType.Group;
			break;
		default:
			break;
		}
		return type;
	}

	private boolean isBackState() {
		boolean flag = false;
		if (backState >= 0) {
			flag = true;
		}
		return flag;
	}

	public boolean isValid() {
		boolean flag = false;
		if (chat != null && isBackState() && chat.isValid()
				&& chat.isRevocation()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Converts backState to a reply code: 0 gives 5, and any other value, for example 1, gives 4.
	 */
	public int getBackState() {
		return backState == 0 ? 5 : 4;
	}

}
