/*
 * Socket callback contract: take over each received chat message, learn whether a send succeeded
 * (with its caller tag), and learn the result of receipt acknowledgements.
 */
package com.quadania.tw.socket;

import com.quadania.tw.persistent.obj.ChatMessageModel;

public interface ISocketHandler {

	/**消息落地，接管消息处理
	 * @param message
	 */
	void onReceiveMessage(ChatMessageModel message);
	
	/**SendChatMessage 的回调
	 * @param chatModel
	 */
	void onCallBackSendMsg(ChatMessageModel chatModel, Object tag, boolean isSucceed);
	
	/**接收消息的回执
	 */
	void onCallBackReceiptMsg(int type, String reveiver, boolean isSucceed, String content);

}
