/*
 * One account's state together with its os type. The entry is valid when the account string is
 * non-empty.
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

import java.io.Serializable;

public class UserState implements Serializable{

	private static final long serialVersionUID = 1L;
	public String account;
	public int  os_type;
	public int state;
	
	public boolean isValid(){
		return !TextUtils.isEmpty(account);
	}
}
