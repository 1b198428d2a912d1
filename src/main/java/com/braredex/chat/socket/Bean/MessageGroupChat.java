/*
 * Group chat message that adds group_name to MessageChat and requires it on top of the parent's
 * checks.
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

/**
 * 群聊消息的model
 */
public class MessageGroupChat extends MessageChat {

	private static final long serialVersionUID = 1L;
	public String group_name;

	private boolean isGroupName() {
		return (!TextUtils.isEmpty(group_name)) ? true : false;
	}

	/**
	 * group_name is required even for fake messages, which the parent otherwise accepts without
	 * checks.
	 */
	@Override
	public boolean isValid() {
		return (super.isValid() && isGroupName()) ? true : false;
	}

}
