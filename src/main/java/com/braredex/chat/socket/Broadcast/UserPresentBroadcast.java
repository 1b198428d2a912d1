/*
 * When the user unlocks the device, asks SHTChatSocketService to connect by starting it with
 * command type 1 and the stored user, provided a network is connected and that user is valid.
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

public class UserPresentBroadcast extends BroadcastReceiver {

	private static final String TAG = UserPresentBroadcast.class.getName();
	
	private Context app;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		BnLog.d(TAG, "UserPresentBroadcast----------------------------------------------------------------------");
		
		// Kept so sendCommand2Service can build its Intent from this Context.
		app = context;
		
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {  //用户解锁
			
			if(CommonHelpUtil.isNetworkConnect(app))
			{
				BaseInfo info = SharePrefrenceUtil.getBaseInfo(context);
				
				if(info!=null)
				{
					// Assumes the stored BaseInfo is a UserInfo; another subclass throws
					// ClassCastException.
					UserInfo temp = (UserInfo)info;
					
					if(temp.isValid())
					{
						BnLog.i("SHTChatSocket", "用户状态改变发起连接");
						
						sendCommand2Service(1,info);
					}
				}
			}
        }
	}
	
	/**
	 * Type 1 is the only command this receiver sends.
	 */
	private void sendCommand2Service(int type,BaseInfo info)
	{
		Intent intent=new Intent(app,SHTChatSocketService.class);
        intent.putExtra("Type", type);
		intent.putExtra("msg", info);
        app.startService(intent);
	}
}
