/*
 * Notice that the account is logged in on another platform; os_type selects the platform name that
 * getTypeTip returns.
 */
package com.braredex.chat.socket.Bean;

public class DuplicateTip extends BaseInfo {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts at -1, so an unfilled tip fails isValid and getTypeTip yields an empty string.
	 */
	public int os_type = -1;
	public int login_state = -1;
	public String notifyContent;

	public final static String ANDROID = "Android";
	public final static String IOS = "ios";
	public final static String Browser = "Browser";

	/**
	 * Example: os_type 2 gives "ios"; any value other than 1, 2 or 3 gives "".
	 */
	public String getTypeTip() {
		String tip = "";
		// 1: Android, 2: iOS, 3: 浏览器
		switch (os_type) {
		case 1:
			tip = ANDROID;
			break;
		case 2:
			tip = IOS;
			break;
		case 3:
			tip = Browser;
			break;
		default:
			break;
		}
		return tip;
	}

	/**
	 * Only os_type is checked; login_state and notifyContent may be unset.
	 */
	public boolean isValid() {
		boolean flag = false;
		switch (os_type) {
		case 1:
		case 2:
		case 3:
			flag = true;
			break;

		default:
			break;
		}
		return flag;

	}

}
