/*
 * Holds one subscription message (chat id, text, subscription id and name, read flag and sender)
 * and converts it into a SessionModel of subscription type. toSessionModel asks MyApplication for
 * the signed-in user's LoginModel, labels the text with who sent it, and turns the read flag into
 * an unread count.
 */
package com.quadania.tw.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.obj.MessageBase;

public class SubscriptionMessageModel implements Parcelable{

    private String subscription_chatId;
    private String subscription_content;
    private String subscription_id;
    private String subscription_name;
    private int subscription_readFlag;
    private String sender;

    public String getSubscription_chatId() {
        return subscription_chatId;
    }

    public void setSubscription_chatId(String subscription_chatId) {
        this.subscription_chatId = subscription_chatId;
    }

    public String getSubscription_content() {
        return subscription_content;
    }

    public void setSubscription_content(String subscription_content) {
        this.subscription_content = subscription_content;
    }

    public String getSubscription_id() {
        return subscription_id;
    }

    public void setSubscription_id(String subscription_id) {
        this.subscription_id = subscription_id;
    }

    public String getSubscription_name() {
        return subscription_name;
    }

    public void setSubscription_name(String subscription_name) {
        this.subscription_name = subscription_name;
    }

    public int getSubscription_readFlag() {
        return subscription_readFlag;
    }

    public void setSubscription_readFlag(int subscription_readFlag) {
        this.subscription_readFlag = subscription_readFlag;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    public String toString() {
        return "SubscriptionMessageModel{" +
                "sender='" + sender + '\'' +
                ", subscription_id='" + subscription_id + '\'' +
                ", subscription_name='" + subscription_name + '\'' +
                ", subscription_readFlag=" + subscription_readFlag +
                ", subscription_chatId='" + subscription_chatId + '\'' +
                ", subscription_content='" + subscription_content + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    /**
     * Uses the Context only to look up the signed-in user. If that lookup returns null, the
     * content is used without any label.
     */
    public SessionModel toSessionModel(Context context){
        LoginModel userModel = MyApplication.getAppInstance().getMineModel(context);
        String content = getSubscription_content();
        if (userModel != null) {
            // A message whose sender matches the signed-in user's id gets the first-person prefix.
            // Every other message is labelled with the subscription name: name News and content Hi
            // give "News: Hi".
            if (userModel.getId().equals(getSender())) {
                content = "我: " + content;
            } else {
                content = getSubscription_name() + ": " + content;
            }
        }

        SessionModel sessionModel = new SessionModel();
        sessionModel.setSessionType(MessageBase.TYPE_SUBSCRIPTION);
        sessionModel.setContent(content);
        sessionModel.setChatId(getSubscription_chatId());
        // Read flag 1 yields 0 unread. Any other value, including the default 0, yields 1, so each
        // converted message counts as at most one unread.
        sessionModel.setNoReadCnt(getSubscription_readFlag() == 1 ? 0L : 1L);
        return sessionModel;
    }
}
