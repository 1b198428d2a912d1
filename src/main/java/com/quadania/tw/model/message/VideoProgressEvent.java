/*
 * Pairs a message id with a progress value and a tag in publicly mutable fields.
 */
package com.quadania.tw.model.message;

public class VideoProgressEvent {

    public String messageId;
    public int progress;
    public String tag;

    public VideoProgressEvent(String messageId, int progress,String tag) {
        this.messageId = messageId;
        this.progress = progress;
        this.tag = tag;
    }

}
