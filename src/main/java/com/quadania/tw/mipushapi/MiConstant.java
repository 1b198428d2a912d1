/*
 * Intent keys and type codes (10001, 10002, 10003) shared by MiMessageReceiver and
 * MIReceiverService, plus push app credentials and a reply divider.
 */
package com.quadania.tw.mipushapi;

public class MiConstant {
    public static final String MESSAGE = "message";
    public static final String TYPE = "type";

    public static final int RECEIVER_PASSTHROUGHMESSAGE = 10001;
    public static final int RECEIVER_MESSAGECLICKED = RECEIVER_PASSTHROUGHMESSAGE + 1;
    public static final int RECEIVER_MESSAGEARRIVED = RECEIVER_PASSTHROUGHMESSAGE + 2;


    public static final String APP_ID = "YOUR_MI_APP_ID";
    public static final String APP_KEY = "YOUR_MI_APP_KEY";


    public static final String reply_msg_divider = "\n - - - - - - - - - - - - - - -\n";

}
