/*
 * Identifies a chat session by type and id, and orders sessions by a separate sortId string.
 * Equality and hashing follow one rule. For the task, mass, verify and subscription types only the
 * type counts, so a hash set or map holds at most one session of each such type. For every other
 * type both type and id must be present and match. The key can travel in a Parcel, and the private
 * constructor reads fields in the order writeToParcel writes them.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import com.quadania.tw.persistent.obj.MessageBase;

/**
 * 用来支持队列实体. 主键为type+id<br>
 * 会话实体
 */
public class MSessionKey implements Comparable<MSessionKey>, Parcelable {
    public static final Creator<MSessionKey> CREATOR = new Creator<MSessionKey>() {
        @Override
        public MSessionKey createFromParcel(Parcel source) {
            return new MSessionKey(source);
        }

        @Override
        public MSessionKey[] newArray(int size) {
            return new MSessionKey[size];
        }
    };
    /**
     * String constants for storing one key or a list of keys; nothing in this class reads them.
     */
    public static final String BUNDLE_KEY = "session";
    public static final String BUNDLE_LIST_KEY = "sessionList";
    /**
     * 会话的类型
     */
    private String sessionType;

    /**
     * 会话id
     */
    private String sessionId;

    /**
     * 用于排序的字段.
     */
    private String sortId;

    public MSessionKey() {
    }

    public MSessionKey(String sessionType, String sessionId) {
        this.sessionType = sessionType;
        this.sessionId = sessionId;
    }

    public MSessionKey(String sessionType, String sessionId, String sortId) {
        this.sessionType = sessionType;
        this.sessionId = sessionId;
        this.sortId = sortId;
    }

    /**
     * Reads sessionId before sessionType to mirror writeToParcel; changing the order on only one
     * side would swap the two values.
     */
    private MSessionKey(Parcel source) {
        sessionId = source.readString();
        sessionType = source.readString();
        sortId = source.readString();
    }

    public String getSessionType() {
        return sessionType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    /**
     * Types with an empty id hash by type only. Otherwise the hash covers "type-id", so type "1"
     * with id "2" and type "12" with an empty id give different strings. Type-only keys hash by
     * type only, whatever their id, so keys that equals matches hash alike.
     */
    @Override
    public int hashCode() {
        int key = 0;
        if (TextUtils.isEmpty(sessionType)) {
            return key;
        }

        key = sessionType.hashCode();
        if (TextUtils.isEmpty(sessionId) || MessageBase.TYPE_TASK.equals(sessionType) || MessageBase.TYPE_MASS.equals(sessionType) || MessageBase.TYPE_VERIFY.equals(sessionType) || MessageBase.TYPE_SUBSCRIPTION.equals(sessionType)) {
            return key;
        }
        // 把两个值做hash，1,2 和 12的 对key的值会有重复
        if (!TextUtils.isEmpty(sessionId)) {
            StringBuilder sb = new StringBuilder();
            sb.append(sessionType).append("-").append(sessionId);
            key = sb.toString().hashCode();
        }

        return key;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj == null) {
            return equals;
        }
        if (obj instanceof MSessionKey) {
            MSessionKey mSessionKey = (MSessionKey) obj;
            // Only this key's type is checked, and ids are ignored, so two task keys with
            // different ids, or with null ids, are equal.
            if (MessageBase.TYPE_TASK.equals(sessionType) || MessageBase.TYPE_MASS.equals(sessionType) || MessageBase.TYPE_VERIFY.equals(sessionType) || MessageBase.TYPE_SUBSCRIPTION.equals(sessionType)) {
                // 这些类型只比较类型，sessionId作废
                equals = sessionType.equals(mSessionKey.getSessionType());
            } else {
                // For other types, an empty id or type on this key makes the result false.
                equals = !TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(sessionType) && sessionType.equals(mSessionKey.getSessionType()) && sessionId.equals(mSessionKey.getSessionId());
            }
        } else {
            // A non-MSessionKey object falls back to Object.equals, an identity check, which gives
            // false here because obj is not this key.
            equals = super.equals(obj);
        }
        return equals;
    }

    /**
     * A key with an empty sortId sorts before any key with one; two empty ones compare equal. A null or
     * unsorted other key sorts before this one (result 1); otherwise the order is string order of
     * sortId, not numeric.
     */
    @Override
    public int compareTo(MSessionKey another) {
        int comResult = 1;
        if (TextUtils.isEmpty(sortId)) {
            return another != null && TextUtils.isEmpty(another.getSortId()) ? 0 : -1;
        }
        if (another != null) {
            if (!TextUtils.isEmpty(another.getSortId())) {
                // This is string order, so a sortId of "10" sorts before "9".
                comResult = sortId.compareTo(another.getSortId());
            }
        }
        return comResult;
    }

    /**
     * The null id has no effect, because task keys hash and compare by type only.
     */
    public static MSessionKey generateTaskSession() {
        return new MSessionKey(MessageBase.TYPE_TASK, null);
    }

    @Override
    public String toString() {
        return "MSessionKey{" +
                "sessionType='" + sessionType + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", sortId='" + sortId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(sessionType);
        dest.writeString(sortId);
    }
}
