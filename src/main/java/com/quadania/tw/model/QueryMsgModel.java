/*
 * Holds one chat message and turns it into a short reminder line. Gson fills messageId from the
 * JSON key chat_id, and contentType carries one of the MSG_TYPE codes. getRemindMessage picks the
 * text by that code. Image and audio messages become fixed bracketed labels. Custom messages are
 * parsed as a card, and their content is replaced by the card's tip text. Any other type returns
 * content unchanged.
 */
package com.quadania.tw.model;

import com.google.gson.annotations.SerializedName;
import com.quadania.tw.helper.MessageHelper;

public class QueryMsgModel {

    /**
     * The codes are compared as strings against contentType. The text and video codes have no
     * branch of their own, so those messages return their raw content.
     */
    public static final String MSG_TYPE_TXT = "1";
    public static final String MSG_TYPE_IMG = "2";
    public static final String MSG_TYPE_AUDIO = "3";
    public static final String MSG_TYPE_VIDEO = "4";
    public static final String MSG_TYPE_CUSTOM = "5";
    @SerializedName("chat_id")
    private String messageId;
    private long timeStamp;
    private String content;
    private String contentType;//消息类型：1,文字2，图片3，语音4，视频 ,5,自定义
    private String senderId;

    public String getMessageId() {
        return messageId;
    }



    @Override
    public String toString() {
        return "QueryMsgModel{" +
                "messageId='" + messageId + '\'' +
                ", timeStamp=" + timeStamp +
                ", content='" + content + '\'' +
                ", contentType='" + contentType + '\'' +
                ", senderId='" + senderId + '\'' +
                '}';
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * For the custom type this overwrites the content field, so a later getContent or another call
     * returns the tip text rather than the original card payload.
     */
    public String getRemindMessage(String sendName,String grouName){
        if(MSG_TYPE_CUSTOM.equals(contentType)){
            ChatCardModel card =  MessageHelper.message2Card(content);
            // If message2Card returns null, content is left as it was and returned raw.
            if(card!=null){
                content = MessageHelper.fetchCardTip(sendName, grouName,card);
            }
        }else if(MSG_TYPE_IMG.equals(contentType)){
            return  "[图片]";
        }else if(MSG_TYPE_AUDIO.equals(contentType)){
            return "[语音]";
        }
       return content;

    }
}
