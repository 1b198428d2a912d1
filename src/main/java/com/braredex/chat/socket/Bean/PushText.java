/*
 * Holds push settings. isValid accepts any record with isNeedPush false. When a push is needed,
 * both pushContent and cValue must be non-empty (null or "" fails).
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

public class PushText extends BaseInfo{

	private static final long serialVersionUID = 1L;
	
	public boolean isNeedPush;
	public int cType;
	public String pushContent;
	public String cValue;
	
	public boolean isValid(){
		boolean flag = true;
		if(isNeedPush){
			flag = false;
			if(isPushContent()&&isCValue()){
				flag = true;
			}
		}
		return flag;
	}
	private boolean isPushContent(){
		boolean flag = false;
		if(!TextUtils.isEmpty(pushContent)){
			flag = true;
		}
		return flag;
	}
	private boolean isCValue(){
		boolean flag = false;
		if(!TextUtils.isEmpty(cValue)){
			flag = true;
		}
		return flag;
	}
	

}
