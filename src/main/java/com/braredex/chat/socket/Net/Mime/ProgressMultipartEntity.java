/*
 * Multipart entity that reports upload progress: writeTo wraps the target stream in a
 * CountingOutputStream, which forwards each write and then calls upBufferd with the request, the
 * running byte total, the chunk size and the content length.
 */
package com.braredex.chat.socket.Net.Mime;

import com.braredex.chat.socket.Net.Interface.onNetIOBufferListener;
import com.braredex.chat.socket.Net.NetParamsReg;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressMultipartEntity extends SimpleMultipartEntity {

    private onNetIOBufferListener ioListener;
    private NetParamsReg rq;

    public ProgressMultipartEntity(NetParamsReg request){
        rq =request;
    }

    /**
     * Must be set before writeTo, since each CountingOutputStream copies the listener when it is
     * built; a null listener turns reporting off.
     */
    public void setIOListener(onNetIOBufferListener inioListene){
        ioListener=inioListene;
    }

    // 重载写数据方法
    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream,this.ioListener));
    }


    public class CountingOutputStream extends FilterOutputStream {
        private final onNetIOBufferListener listener;
        private long transferred;
        private long length=0 ;
        public CountingOutputStream(final OutputStream out,final onNetIOBufferListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            // The content length is read once per writeTo, when this stream is built.
            length=getContentLength();
        }

        /**
         * Overridden so a block is written and reported once, since FilterOutputStream would split
         * it into single-byte writes; writes of 4096 then 100 bytes report (4096, 4096) then
         * (4196, 100).
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {


            out.write(b, off, len);
            if (this.listener != null) {
                transferred += len;
                this.listener.upBufferd(rq,transferred,len, length);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            if (this.listener != null) {
                transferred++;
                // Single-byte writes report a chunk size of 1, and transferred grows by one.
                this.listener.upBufferd(rq,transferred,1, length);
            }
        }
    }


}
