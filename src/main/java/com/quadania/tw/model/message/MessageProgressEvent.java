/*
 * Bundles a message id, a progress value and a tag in public mutable fields, stored exactly as the
 * constructor receives them.
 */
package com.quadania.tw.model.message;

public class MessageProgressEvent {
    public String messageId;
    public int progress;
    public String tag;

    public MessageProgressEvent(String messageId, int progress, String tag) {
        this.messageId = messageId;
        this.progress = progress;
        this.tag = tag;
    }
}
