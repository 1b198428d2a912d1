package com.braredex.chat.socket.Secure.Encode;

import java.io.IOException;

public class CEFormatException extends IOException {
    /**
     * Default serial version id.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Constructs the exception with the specified error message.
     *
     * @param message the exception detail message
     */
    public CEFormatException(final String message) {
        super(message);
    }
}
