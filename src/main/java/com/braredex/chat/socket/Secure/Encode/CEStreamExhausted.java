/*
 * An IOException subtype that adds no message or state of its own.
 */
package com.braredex.chat.socket.Secure.Encode;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
    /**
     * Default serial version id.
     */
    private static final long serialVersionUID = 1L;
}
