/*
 * Forwards each received broadcast to SignInService, copying its integer "type" extra onto the
 * service-start intent, with 0 when the broadcast has none.
 */
package com.quadania.tw.broadcastReveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadania.tw.service.SignInService;

public class SignInBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent it = new Intent(context, SignInService.class);
		int type = intent.getIntExtra("type", 0);
		it.putExtra("type", type);
		context.startService(it);
	}

}
