package com.braredex.chat.socket.Component.Audio.C;

public class Speex
{
    private static final int DEFAULT_COMPRESSION = 4;

    /**
     * Loads the native library before opening the codec, since open is native and needs the
     * library bound first.
     */
    public void init()
    {
        load();
        open(DEFAULT_COMPRESSION);
    }

    /**
     * A load failure is only printed, not rethrown, so a missing library shows up later as
     * UnsatisfiedLinkError on the first native call.
     */
    private void load()
    {
        //加载动态库
        try
        {
            System.loadLibrary("ShtAudio");
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /** * 打开speex
     *
     *  compression
     *            设置speex的压缩比例
     * **/
    public native int open(int compression);

    /** * 获得buffer模式的压缩编码器的帧大小，用于存储一个帧的数据
     *
     * @return 帧大小 **/
    public native int getFrameSize();

    /** * 相当buffer模式下的编码 采用buffer模式时，需知道帧大小。
     *
     * @param lin
     *            源音频数组
     * @param offset
     *            源音频数组的偏移
     * @param encoded
     *            目的音频数组
     * @param size
     *            要处理的帧数据大小
     * @return 编码后的数据长度。 **/
    public native int encode(short[] lin, int offset, byte[] encoded,
                             int size);

    /** * 相当buffer模式下的解码 采用buffer模式时，需知道帧大小。
     *
     * @param encoded
     *            原音频数组
     * @param lin
     *            目的音频数组
     * @param size
     *            要处理的帧数据大小
     * @return 解码后的数据长度。 **/
    public native int decode(byte[] encoded, short[] lin, int size);

    /** 关闭speex，释放资源 **/
    public native void close();
}
