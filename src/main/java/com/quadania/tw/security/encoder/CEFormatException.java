/*
 * IOException subclass that carries only the message given to its constructor.
 */
package com.quadania.tw.security.encoder;

import java.io.IOException;

public class CEFormatException extends IOException
{
	private static final long serialVersionUID = 1L;

	public CEFormatException(String s)
	{		
		super(s);				
	}
}
