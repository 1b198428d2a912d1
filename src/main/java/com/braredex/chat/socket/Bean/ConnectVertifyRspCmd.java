/*
 * Holds the encryption key and timestamp from a connection verification response.
 */
package com.braredex.chat.socket.Bean;

import java.io.Serializable;

public class ConnectVertifyRspCmd implements Serializable{

	public byte[] encriptKey;
	public int timestamp;

	private static final long serialVersionUID = 1L;

	/**
	 * Only null is rejected, so a zero-length key array still counts as valid.
	 */
	public boolean isValidKey() {
		
		// 如果密钥为空
		if(encriptKey == null)
		{
			return false;
		}
		
		return true;
	}

}
