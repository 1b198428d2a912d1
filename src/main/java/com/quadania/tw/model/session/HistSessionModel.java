/*
 * Extends SessionModel with the raw message records of a history session, read by Gson from the
 * JSON key recordArray, plus receiver account fields. genSessionContent turns the first record
 * into the session's summary: it copies the unread count, message id and sender into the session,
 * stamps the record with the session's type and id, and asks MessageHelper for the display text.
 */
package com.quadania.tw.model.session;

import com.google.gson.annotations.SerializedName;
import com.quadania.tw.helper.MessageHelper;

import java.util.List;

public class HistSessionModel extends SessionModel {

    /**
     * 系统任务
     */
    public static final String RECORD_TYPE_SYS = "3";
    /**
     * 群
     */
    public static final String RECORD_TYPE_GROUP = "8";
    /**
     * 个人，个人没对应关系，任意的都可以放
     */
    public static final String RECORD_TYPE_PRIVATE = "7";

    @SerializedName("recordArray")
    private List<SessionMsgModel> messageList;
    /**
     * 会话方账户类型，发送方的只有历史消息有
     * 接收方的，会话列表(recver_account_type) 以及历史消息列表中都有
     */
    private int recver_account_type;
    private int recver_ms_can_delete;

    public HistSessionModel() {
        super();
    }


    public void genSessionContent(String mineId) {
        // A null or empty record list leaves every session field unchanged.
        if (messageList == null || messageList.size() == 0) {
            return;
        }

        // 取第一条做为展示
        SessionMsgModel msgModel = messageList.get(0);
        setNoReadCnt(msgModel.getCount());
        setChatId(msgModel.getMessageId());
        setSenderName(msgModel.getSenderName());
        setSenderId(msgModel.getSenderId());
        // The record is changed in place, so the list entry keeps the session type and id after
        // this call.
        msgModel.setType(getSessionType());
        msgModel.setSessionId(getSessionId());

        // An abort flag of 1 changes the record's content type before the text is built, so the
        // helper sees the changed type.
        if (1 == msgModel.getAbortFlag()) {
            msgModel.setContentType(7);
        }
        setContent(MessageHelper.getRemindSessionMessage(mineId, msgModel.getSenderName(), msgModel));
    }

    public List<SessionMsgModel> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<SessionMsgModel> messageList) {
        this.messageList = messageList;
    }

    public int getRecver_account_type() {
        return recver_account_type;
    }

    public void setRecver_account_type(int recver_account_type) {
        this.recver_account_type = recver_account_type;
    }

    public int getRecver_ms_can_delete() {
        return recver_ms_can_delete;
    }

    public void setRecver_ms_can_delete(int recver_ms_can_delete) {
        this.recver_ms_can_delete = recver_ms_can_delete;
    }
}
