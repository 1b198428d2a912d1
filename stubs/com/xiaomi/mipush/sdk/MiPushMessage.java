/*
 * Stand-in for the Xiaomi MiPush SDK's pushed message. No MiPush server is reached here, so none
 * is ever delivered; the type exists for PushMessageReceiver's callbacks.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String content;
    private String topic;
    private String alias;

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }
}
