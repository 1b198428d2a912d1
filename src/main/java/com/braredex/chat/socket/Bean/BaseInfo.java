/*
 * Serializable base holding app_version and app_info, which the request and message beans below
 * inherit.
 */
package com.braredex.chat.socket.Bean;

import java.io.Serializable;

public class BaseInfo implements Serializable {
	public String app_version;
	public int app_info;
	private static final long serialVersionUID = 1L;

}
