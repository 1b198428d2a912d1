/*
 * Carries a user's push device token; it is valid only when userName is non-empty and pushType is
 * non-zero, and deviceToken itself is not checked.
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

public class AndroidSendDeviceToken extends BaseInfo {
	private static final long serialVersionUID = 1L;
	public String userName;
	public int pushType;
	public String deviceToken;

	public boolean isValid() {
		return ((!TextUtils.isEmpty(userName)) && (pushType != 0)) ? true : false;
	}

}
