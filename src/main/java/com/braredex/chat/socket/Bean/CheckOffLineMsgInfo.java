/*
 * Request holding the sendid for an offline-message check; isValid accepts it only when sendid is
 * non-empty.
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

public class CheckOffLineMsgInfo extends BaseInfo{
	public String sendid;
	private static final long serialVersionUID = 1L;

	private boolean isSendid() {
		return !TextUtils.isEmpty(sendid) ? true : false;
	}

	public boolean isValid() {
		return isSendid();
	}
	
}
