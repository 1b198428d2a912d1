/*
 * Extends onProcessEventListener with a callback that returns a NetParamsReg popped from a queue.
 */
package com.braredex.chat.socket.Net.Interface;

import com.braredex.chat.socket.Net.NetParamsReg;

public interface onNcProcessEventListener extends onProcessEventListener{
    NetParamsReg onPopDataFromQueue();
}
