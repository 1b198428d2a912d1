/*
 * An empty class: it declares no fields, methods or constructors.
 */
package com.braredex.chat.socket.Protocol;

public class ProtocolBase {
}
