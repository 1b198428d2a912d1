/*
 * After the device finishes booting, starts SHTChatSocketService with command type 1 and the
 * stored user, but only when a network is connected and that user is valid.
 */
package com.braredex.chat.socket.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braredex.chat.socket.Bean.BaseInfo;
import com.braredex.chat.socket.Bean.UserInfo;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Service.SHTChatSocketService;
import com.braredex.chat.socket.Util.CommonHelpUtil;
import com.braredex.chat.socket.Util.SharePrefrenceUtil;

public class PhoneStartBroadcast extends BroadcastReceiver {
	
	private static final String TAG = PhoneStartBroadcast.class.getName();
	
	private Context app;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		BnLog.d(TAG, "PhoneStartBroadcast");
		
		app = context;
		
		// Every other action is ignored.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			
			if(CommonHelpUtil.isNetworkConnect(app))
			{	
				BaseInfo info = SharePrefrenceUtil.getBaseInfo(context);
				
				if(info!=null)
				{
					// Assumes the stored BaseInfo is a UserInfo; another subclass would throw
					// ClassCastException.
					UserInfo temp = (UserInfo)info;
					
					if(temp.isValid())
					{
						BnLog.i("SHTChatSocket", "电话状态改变发起连接");
						
						sendCommand2Service(1,info);
					}
				}
			}
        }
	}
	
	/**
	 * Builds the same request as the other connect receivers: "Type" carries the command and "msg"
	 * the user info.
	 */
	private void sendCommand2Service(int type,BaseInfo info)
	{
		Intent intent=new Intent(app,SHTChatSocketService.class);
        intent.putExtra("Type", type);
		intent.putExtra("msg", info);
        app.startService(intent);
	}
}
