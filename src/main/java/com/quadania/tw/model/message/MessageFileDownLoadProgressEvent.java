/*
 * Reuses MessageProgressEvent's fields unchanged, giving file-download progress its own distinct
 * event type.
 */
package com.quadania.tw.model.message;

public class MessageFileDownLoadProgressEvent extends MessageProgressEvent {

    public MessageFileDownLoadProgressEvent(String messageId, int progress, String tag) {
        super(messageId, progress, tag);
    }
}
