/*
 * Holds a system setting for a group and a user. isValid requires both groupName and userName to
 * be non-empty, and TextUtils.isEmpty makes null and "" fail alike.
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

public class MessageSystemSet extends BaseInfo{

	private static final long serialVersionUID = 1L;
	
	public boolean isSet;
	public int systemSetType;
	public String groupName;
	public String userName;
	
	private boolean isGroupName(){
		boolean flag = false;
		if(!TextUtils.isEmpty(groupName)){
			flag = true;
		}
		return flag;
	}
	private boolean isUserName(){
		boolean flag = false;
		if(!TextUtils.isEmpty(userName)){
			flag = true;
		}
		return flag;
	}
	public boolean isValid(){
		boolean flag = false;
		if(isGroupName()&&isUserName()){
			flag = true;
		}
		return flag;
	}
}
