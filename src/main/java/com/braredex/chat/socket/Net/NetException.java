/*
 * A checked exception type with no state or behaviour of its own.
 */
package com.braredex.chat.socket.Net;

public class NetException extends Exception{

	private static final long serialVersionUID = 1L;
	
}
