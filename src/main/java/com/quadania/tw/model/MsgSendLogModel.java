/*
 * Records how one queued message is sent: its uuid, whether it is a resend, when it entered the
 * queue, how many times it was resent, and how often each error code came back. addResendCnt and
 * addErrorCodeCnt raise the counters. getErrotCodeMapString turns the error counts into text of
 * the form code-count, with entries joined by commas. The state is plain mutable fields with no
 * locking.
 */
package com.quadania.tw.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Description: 发送消息日志
 */
public class MsgSendLogModel {
    private String uuid; // 消息id
    private int reSendCnt; // 重发次数
    private long startSendTime; //消息放入队列的时间
    private HashMap<String, Integer> errorMap; // key is error code, value is the num of the error code count
    private boolean isResend; // 是否是被重发的消息

    /**
     * @param uuid
     * @param isresend: 是否是重发的消息
     */
    public MsgSendLogModel(String uuid, boolean isresend, long startSendTime) {
        // reSendCnt starts at 0 and errorMap stays null until the first error is recorded.
        this.uuid = uuid;
        this.isResend = isresend;
        this.startSendTime = startSendTime;
    }

    public long getStartSendTime() {
        return startSendTime;
    }

    public void setStartSendTime(long startSendTime) {
        this.startSendTime = startSendTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getReSendCnt() {
        return reSendCnt;
    }

    public void setReSendCnt(int reSendCnt) {
        this.reSendCnt = reSendCnt;
    }

    public HashMap<String, Integer> getErrorMap() {
        return errorMap;
    }

    public void setErrorMap(HashMap<String, Integer> errorMap) {
        this.errorMap = errorMap;
    }

    public boolean isResend() {
        return isResend;
    }

    public void setIsResend(boolean isResend) {
        this.isResend = isResend;
    }

    /**
     * 消息重发次数+1
     */
    public void addResendCnt() {
        reSendCnt++;
    }

    /**
     * 某个错误的次数+1
     *
     * @param code 错误代码
     */
    public void addErrorCodeCnt(String code) {
        // The map is created only when the first error arrives, so a message with no errors keeps
        // a null map and getErrorMap returns null.
        if (errorMap == null) {
            errorMap = new HashMap<String, Integer>();
        }
        // Codes 1010, 1010, 3012 give the map {1010=2, 3012=1}. A code not yet present starts at
        // 1, and a present code is raised by one.
        Integer cnt = errorMap.get(code);
        if (cnt == null) {
            errorMap.put(code, 1);
        } else {
            errorMap.put(code, ++cnt);
        }
    }

    /**
     * 示例：1010-12,3012-5
     *
     * @return 各个错误对应的次数
     */
    public String getErrotCodeMapString() {
        // With a null map the result is the empty string. Otherwise the entries appear in HashMap
        // iteration order, not in the order they were recorded.
        StringBuilder builder = new StringBuilder("");
        if (errorMap == null) {
            return builder.toString();
        }
        Set<String> keys = errorMap.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Integer cnt = errorMap.get(key);
            // A null count can only come from a map passed to setErrorMap. It is printed as 0.
            if(cnt == null){
                builder.append(key + "-" + 0);
            }else{
                builder.append(key + "-" + cnt);
            }
            // The comma goes in only when another entry follows, so {1010=12, 3012=5} prints as
            // 1010-12,3012-5 with no trailing comma.
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "MsgSendLogModel{" +
                "uuid='" + uuid + '\'' +
                ", reSendCnt=" + reSendCnt +
                ", errorMap=" + errorMap +
                ", isResend=" + isResend +
                '}';
    }
}
