package com.quadania.tw.model;

import android.text.TextUtils;

/**
 * One @-mention history row read from the database; genData fills the text shown for it.
 */
public class AtHisModel {

    private String messageId;
    private String sessionId;
    private String senderId;
    private String senderName;
    private String content;
    private int contentType;
    private long createTime;
    private String showContent;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    /**
     * Builds the text shown in the @ history list: the sender's name followed by the message
     * content, or the content alone when no name is known.
     */
    public void genData() {
        String text = content == null ? "" : content;
        showContent = TextUtils.isEmpty(senderName) ? text : senderName + ": " + text;
    }
}
