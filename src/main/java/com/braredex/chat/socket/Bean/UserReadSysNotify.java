/*
 * Reports that a user read a system notification. isValid checks only userName and messageId, so
 * an empty messageType still passes. toString prints all three fields.
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

public class UserReadSysNotify extends BaseInfo{
	
	private static final long serialVersionUID = 1L;
	public String messageId;
	public String userName;
	public String messageType;
	
	private boolean isHasUserName(){
		return !TextUtils.isEmpty(userName);
	}
	private boolean isMessageId(){
		return !TextUtils.isEmpty(messageId);
	}
	private boolean isMassageType (){
		return !TextUtils.isEmpty(messageType);
	}
	public boolean isValid(){
		return isHasUserName()
				&& isMessageId();
	}
	@Override
	public String toString() {
		return "UserReadSysNotify [userName=" + userName + ", messageId="
				+ messageId + ", messageType=" + messageType + "]";
	}
}
