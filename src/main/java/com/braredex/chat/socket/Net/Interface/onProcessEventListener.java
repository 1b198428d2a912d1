/*
 * Lifecycle callbacks for a NetParamsReg request: start, completion with a result object, cancel
 * and failure with its exception, plus the inherited buffer progress.
 */
package com.braredex.chat.socket.Net.Interface;

import com.braredex.chat.socket.Net.NetParamsReg;

public interface onProcessEventListener extends onNetIOBufferListener {
    void onStart(NetParamsReg rq);
    void onComplished(NetParamsReg rq,Object obj);
    void onCancel(NetParamsReg rq);
    void onFailed(NetParamsReg rq, Exception ex);



}
