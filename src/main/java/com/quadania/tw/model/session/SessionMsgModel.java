/*
 * Holds the last message of a history session together with its sender, content, content type, a
 * count and an abort flag. It builds the MSessionKey that identifies its session.
 */
package com.quadania.tw.model.session;

import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.persistent.obj.MessageBase;

/**
 * The last message of a history session, as the session list shows it.
 */
public class SessionMsgModel extends MessageBase {

    private String sessionId;
    private String senderId;
    private String senderName;
    private String content;
    private int contentType;
    /**
     * count and abortFlag are plain ints that default to 0; this class gives them no range or
     * meaning of its own.
     */
    private int count;
    private int abortFlag;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAbortFlag() {
        return abortFlag;
    }

    public void setAbortFlag(int abortFlag) {
        this.abortFlag = abortFlag;
    }

    @Override
    public MSessionKey generateSessionKey() {
        // Combines the type and messageId inherited from MessageBase with this class's own
        // sessionId, so both the inherited fields and sessionId should be set before this is
        // called.
        return new MSessionKey(type, sessionId, messageId);
    }
}
