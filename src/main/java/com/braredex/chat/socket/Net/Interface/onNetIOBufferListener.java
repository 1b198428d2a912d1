/*
 * Progress callbacks for a NetParamsReg request, one for download and one for upload, each given
 * the transferred, chunk and total byte counts.
 */
package com.braredex.chat.socket.Net.Interface;

import com.braredex.chat.socket.Net.NetParamsReg;

public interface onNetIOBufferListener {
    void downBufferd(final NetParamsReg rq,long transfered, long count, long total);
    // 上传buffer 处理
    void upBufferd(final NetParamsReg rq,long transfered, long count, long total);
}
