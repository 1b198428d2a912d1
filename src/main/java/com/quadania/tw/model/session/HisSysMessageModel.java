/*
 * Extends SysMessageModel with a business type, an unread count and an @-or-message flag, and
 * checkType rewrites the inherited type, counts, verify type and read state from them. checkType
 * has an effect only once these fields have been filled in.
 */
package com.quadania.tw.model.session;

import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;

public class HisSysMessageModel extends SysMessageModel {
    public static final String BUS_TYPE_TASK = "TASK";
    public static final String BUS_TYPE_SYSTEM = "SYSTEM";

    /**
     * 历史消息当前会话未读消息数
     */
    private int unreadCount;

    /**
     * 历史任务中：SYSTEM 表示系统公告；TASK 表示任务
     */
    private String businessType;

    /**
     * 消息内容是否含有@ or 留言
     */
    private int isHasRed;

    /**
     * businessType is tested first, so a TASK or SYSTEM record keeps that mapping even when its
     * inherited type is TYPE_VERIFY_GROUP; the read-state reset below runs whichever branch was
     * taken.
     */
    public void checkType() {
        if (BUS_TYPE_TASK.equals(businessType)) {
            setType(MessageBase.TYPE_TASK);
            setCounts(unreadCount);
        } else if (BUS_TYPE_SYSTEM.equals(businessType)) {
            setType(MessageBase.TYPE_MASS);
            setCounts(unreadCount);
        } else if (MessageBase.TYPE_VERIFY_GROUP.equals(type)) {
            setVerifyType(2);
            setType(MessageBase.TYPE_VERIFY);
        }

        if (isHasRed > 0) {
            setRead(0);
        }
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

}
