/*
 * IOException subclass built only through its default, message-less constructor.
 */
package com.quadania.tw.security.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException
{
    private static final long serialVersionUID = 1L;
}
