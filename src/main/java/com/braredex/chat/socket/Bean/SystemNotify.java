/*
 * System notification record with delivery targets, scope, timestamp and read or count flags.
 * isValid treats any record with isFakeNotify set as valid and otherwise requires notifyType above
 * zero.
 */
package com.braredex.chat.socket.Bean;

import java.util.LinkedList;

public class SystemNotify extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public String notify_text;
	public String msgId;
	public String messageType;
	public LinkedList<String> notify_accounts;
	public LinkedList<String> user_accounts;
	public String group_code;
	public String notify_group;
	public int notifyType;
	public int notifyScope;
	public int timestamp;
	public int msgResponseType;
	public int readFlag;
	public int countFlag;
	public int forcedReadFlag;
	public boolean isFakeNotify;
	
	public boolean isHasOfflineNotify;
	
	private boolean isNotifyType() {
		boolean flag = false;
		if (notifyType > 0) {
			flag = true;
		}
		return flag;
	}

	public boolean isValid() {
		if(isFakeNotify){
			return true;
		}
		return isNotifyType();
	}

	/**
	 * Copies this object's fields into the given target, not the other way round. The two account
	 * lists are shared by reference rather than duplicated. isFakeNotify and isHasOfflineNotify
	 * are left unchanged on the target.
	 */
	public void copySystemNotify(SystemNotify notify) {
		notify.notifyType = notifyType;
		notify.notifyScope = notifyScope;
		notify.notify_accounts = notify_accounts;
		notify.notify_group = notify_group;
		notify.user_accounts = user_accounts;
		notify.group_code = group_code;
		notify.notify_text = notify_text;
		
		notify.msgId = msgId;
		notify.timestamp = timestamp;
		notify.msgResponseType = msgResponseType;
		notify.readFlag = readFlag;
		notify.countFlag = countFlag;
		notify.messageType=messageType;
		
		notify.forcedReadFlag = forcedReadFlag;
	}

}
