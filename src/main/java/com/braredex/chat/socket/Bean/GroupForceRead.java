/*
 * Request to mark group messages as force-read for a user; it is valid when userName is non-empty
 * and messageIds holds at least one entry.
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

import java.util.List;

public class GroupForceRead extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public String userName;
	public List<String> messageIds;

	private boolean isHasUserName() {
		return (!TextUtils.isEmpty(userName)) ? true : false;
	}

	/**
	 * The IDs inside the list are not checked, so a list holding only empty strings still passes.
	 */
	private boolean isMessageIds() {
		return (messageIds != null && !messageIds.isEmpty()) ? true : false;
	}

	public boolean isValid() {
		return (isHasUserName() && isMessageIds()) ? true : false;
	}

	@Override
	public String toString() {
		return "GroupForceReadRsp [userName=" + userName + ", messageIds=" + messageIds + "]";
	}

}
