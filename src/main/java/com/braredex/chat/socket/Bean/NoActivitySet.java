/*
 * Describes a relation for a user. isValid passes only when userName and relation_name are
 * non-empty and relation_type lies in the range 1 to 4.
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

public class NoActivitySet extends BaseInfo{

	private static final long serialVersionUID = 1L;
	public String userName;
	public int relation_type;
	public String relation_name;
	
	public boolean isValid(){
		boolean flag = false;
		if(!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(relation_name)&&isRelationType()){
			flag = true;
		}
		return flag;
	}
	/**
	 * For example, relation_type 3 passes, while 0, 5 or any negative value fails.
	 */
	private boolean isRelationType(){
		boolean flag = false;
		switch (relation_type) {
		case 1:
		case 2:
		case 3:
		case 4:
			flag = true;
			break;

		default:
			break;
		}
		return flag;
	}
	@Override
	public String toString() {
		return "NoActivitySet [userName=" + userName + ", relation_type="
				+ relation_type + ", relation_name=" + relation_name + "]";
	}
}
