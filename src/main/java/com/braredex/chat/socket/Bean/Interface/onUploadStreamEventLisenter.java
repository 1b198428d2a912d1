/*
 * Declares three callbacks, each given the MessageChat concerned: buffered upload progress with
 * three long counters, cancellation, and start.
 */
package com.braredex.chat.socket.Bean.Interface;

import com.braredex.chat.socket.Bean.MessageChat;

public interface onUploadStreamEventLisenter {
	public void upBufferd(MessageChat chatMessage,long up, long len, long max);

	public void onCancel(MessageChat message);
	
	public void onStart(MessageChat message);
	
}
