/*
 * Carries a user's presence report for the leave/active state; getState turns the isActive flag
 * into the LEAVE or ACTIVE string.
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

public class AndroidLeaveState extends BaseInfo {
	private static final long serialVersionUID = 1L;
	public String userName;
	public boolean isActive;
	public final static String LEAVE = "leave";
	public final static String ACTIVE = "active";

	public String getState() {
		if (isActive) {
			return ACTIVE;
		} else {
			return LEAVE;
		}
	}

	/**
	 * Only userName is checked; isActive may take either value.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(userName)?true:false;
	}

}
