/*
 * Contract for reading a message's sender, content, type, send status and time, and for deriving
 * the MSessionKey of its session.
 */
package com.quadania.tw.persistent.obj;

import com.quadania.tw.model.MSessionKey;

public interface IMessage {

    int getVerifyType();

    MSessionKey generateSessionKey();

    int getSendSuccess();

    int getSendState();



    String getSenderName();

    String getSenderId();

    long getSendTime();

    String getContent();

    String getSessionId();

    int getContentType();

    String getAvatar();

    String getTitle();
}
