/*
 * Holds a question's uuid, its text and an order code string, with accessors, and passes through a
 * Parcel as three strings. The Parcel constructor reads them in the order writeToParcel writes
 * them, and the no-arg constructor leaves all three null.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A security question.
 */
public class QuestionModel implements Parcelable {

    private String uuid;
    private String question;
    /**
     * orderCode is kept as a String, so any ordering by it compares text, not numbers.
     */
    private String orderCode;

    public QuestionModel() {
    }

    /**
     * The order is uuid, question, orderCode, matching writeToParcel. Reordering one side shifts
     * the values into the wrong fields.
     */
    protected QuestionModel(Parcel in) {
        uuid = in.readString();
        question = in.readString();
        orderCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(question);
        dest.writeString(orderCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances, and it delegates to the protected constructor.
     */
    public static final Creator<QuestionModel> CREATOR = new Creator<QuestionModel>() {
        @Override
        public QuestionModel createFromParcel(Parcel in) {
            return new QuestionModel(in);
        }

        @Override
        public QuestionModel[] newArray(int size) {
            return new QuestionModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

}
