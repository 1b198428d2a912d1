/*
 * Holds one error-log record as public string fields and turns it into a one-line JSON object.
 * getErrorLogInfoString serializes only when time, version, model, uid, message type, app id,
 * network type and OS are all non-empty. Otherwise it returns an empty string, which
 * GatherErrorLog treats as nothing to write.
 */
package com.braredex.chat.socket.Error;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogInfo implements Serializable{
	private static final long serialVersionUID = 1L;
		/**
		 * These code values are looked up by index: GatherErrorLog reads FailConnectType[1] and
		 * FailMsgType[0] or FailMsgType[type], so any index other than 0 or 1 into these two
		 * arrays throws ArrayIndexOutOfBoundsException.
		 */
		public static final String [] FailConnectType = {"1","2"};
		public static final String [] FailMsgType = {"1","2"};
		public static final String [] PictureAction = {"0","1","2"};
		
		public String failTime = "";
		public String failVersion = "";
		public String failModel = "";
		public String failUid = "";
		public String failContent = "";
		public String failAppId = "";
		public String failMsgType = "";
		public String failNetType = "";
		public String failOS = "";
		public String failConnectType = "";

		private boolean isFailTime(){
			return !TextUtils.isEmpty(failTime);
		}
		private boolean isFailVersion(){
			return !TextUtils.isEmpty(failVersion);
		}
		private boolean isFailModel(){
			return !TextUtils.isEmpty(failModel);
		}
		private boolean isFailUid(){
			return !TextUtils.isEmpty(failUid);
		}
		private boolean isFailContent(){
			if(TextUtils.isEmpty(failContent));
			return true;
		}
		private boolean isFailType(){
			return !TextUtils.isEmpty(failMsgType);
		}
		private boolean isFailAppId(){
			return !TextUtils.isEmpty(failAppId);
		}
		private boolean isFailNetType(){
			return !TextUtils.isEmpty(failNetType);
		}
		private boolean isFailOS(){
			return !TextUtils.isEmpty(failOS);
		}
		
		private boolean isValid(){
			return 	isFailTime() && isFailVersion() && isFailModel()
					&& isFailUid() && isFailContent() && isFailType()
					&& isFailAppId() && isFailNetType() && isFailOS();
		}
		
		/**
		 * All ten fields are written, failConnectType included, although isValid never checks it,
		 * so it can appear as an empty string. flag becomes true only after every put succeeds, so
		 * a JSONException returns an empty string instead of a partial object.
		 */
		public String getErrorLogInfoString(){
			JSONObject obj = new JSONObject();
			boolean flag = false;
			if (isValid()){
				try {
					obj.put("failTime",failTime);
					obj.put("failVersion",failVersion);
					obj.put("failModel",failModel);
					obj.put("failUid",failUid);
					obj.put("failContent",failContent);
					obj.put("failAppId",failAppId);
					obj.put("failMsgType",failMsgType);
					obj.put("failNetType",failNetType);
					obj.put("failOS",failOS);
					obj.put("failConnectType", failConnectType);
					flag = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return flag?obj.toString():"";
		}
}
