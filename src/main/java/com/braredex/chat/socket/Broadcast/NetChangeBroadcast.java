/*
 * Reacts to any broadcast this receiver gets, without checking the action. When the device reports
 * a network connection, it submits gathered error logs. If a stored user is also valid, it starts
 * SHTChatSocketService with command type 1 and that user so the socket connects again.
 */
package com.braredex.chat.socket.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braredex.chat.socket.Bean.BaseInfo;
import com.braredex.chat.socket.Bean.UserInfo;
import com.braredex.chat.socket.Error.GatherErrorLog;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Service.SHTChatSocketService;
import com.braredex.chat.socket.Util.CommonHelpUtil;
import com.braredex.chat.socket.Util.SharePrefrenceUtil;

public class NetChangeBroadcast extends BroadcastReceiver {

	private static final String TAG = NetChangeBroadcast.class.getName();
	
	private Context app;
	
	private GatherErrorLog gatherErrorLog;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		app = context;
		
		gatherErrorLog = GatherErrorLog.newInstance();
		
		BnLog.d(TAG, "NetChangeBroadcast");
	
		if(CommonHelpUtil.isNetworkConnect(app))
		{	
			BaseInfo info = SharePrefrenceUtil.getBaseInfo(context);
			
			// Runs before the user check, so logs go out even when no user is stored.
			gatherErrorLog.submitErrorLog2Net();  //收集日志
			
			if(info!=null)
			{
				// Assumes the stored BaseInfo is a UserInfo; any other subclass throws
				// ClassCastException.
				UserInfo temp = (UserInfo)info;
				
				if(temp.isValid())
				{
					BnLog.i("SHTChatSocket", "网络状态改变发起连接");
					
					sendCommand2Service(1,info);
				}
			}
		}
	}
	
	private void sendCommand2Service(int type,BaseInfo info)
	{
		Intent intent=new Intent(app,SHTChatSocketService.class);
        intent.putExtra("Type", type);
		intent.putExtra("msg", info);
        app.startService(intent);
	}
}
