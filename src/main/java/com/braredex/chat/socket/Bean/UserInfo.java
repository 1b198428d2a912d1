/*
 * Login identity. isValid needs both user_name and user_token to be non-empty, and auto_login
 * defaults to true.
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

public class UserInfo extends BaseInfo{


	private static final long serialVersionUID = 1L;
	public String user_name;
	public String user_token;
	public boolean auto_login = true;
	
	private boolean isUserName(){
		return !TextUtils.isEmpty(user_name);
	}
	private boolean isUserToken(){
		return !TextUtils.isEmpty(user_token);
	}
	
	public boolean isValid(){
		return isUserName()&&isUserToken();
	}
}
