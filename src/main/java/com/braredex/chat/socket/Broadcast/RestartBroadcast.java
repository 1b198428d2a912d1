/*
 * Starts SHTChatRestartSocketService for every broadcast it receives, with no check of the action,
 * network state or stored user.
 */
package com.braredex.chat.socket.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Service.SHTChatRestartSocketService;

public class RestartBroadcast extends BroadcastReceiver {

	private static final String TAG = "RestartBroadcast";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		BnLog.d(TAG, "尝试重启Service");
		
		// Uses the receiving Context, so nothing is kept between broadcasts.
		context.startService(new Intent(context,SHTChatRestartSocketService.class));
	}

}
