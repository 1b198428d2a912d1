/*
 * Carries a message id, an integer progress value and a tag as one plain event object.
 */
package com.quadania.tw.model.message;

public class ImageProgressEvent {
    public String messageId;
    public int progress;
    public String tag;

    public ImageProgressEvent(String messageId, int progress,String tag) {
        this.messageId = messageId;
        this.progress = progress;
        this.tag = tag;
    }
}
