/*
 * Reads the optional errcode and errmsg strings from a JSON response and reports success only when
 * errcode is exactly the string 0.
 */
package com.braredex.chat.socket.Bean.Json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJson {
	
	public String errcode;
	public String errmsg;
	
	
	public BaseJson(JSONObject json) throws JSONException {
		if (json.has("errcode")) {
			errcode = json.getString("errcode");
		}
		
		if (json.has("errmsg")) {
			errmsg = json.getString("errmsg");
		}
	}


	public boolean isSuccess() {
		boolean result = false;
		// A missing errcode leaves the field null, so isSuccess returns false rather than
		// throwing.
		if (!TextUtils.isEmpty(errcode) &&"0".equals(errcode)) {
			result = true;
		}
		return result;
	}

}
