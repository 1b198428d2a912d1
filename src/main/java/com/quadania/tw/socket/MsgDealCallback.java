/*
 * Receives a processed batch of chat messages in one callback.
 */
package com.quadania.tw.socket;

import com.quadania.tw.persistent.obj.ChatMessageModel;

import java.util.List;

public interface MsgDealCallback {

	public void onCallBack(List<ChatMessageModel> mys);
}
