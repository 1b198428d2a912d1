package com.quadania.tw.model.session;

import com.quadania.tw.persistent.obj.SysMessageModel;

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
     * Maps businessType onto a session type: TASK becomes "5" and SYSTEM becomes "6", both
     * carrying unreadCount as the count. Otherwise a type of "16" becomes "10" with verifyType 2.
     */
    public void checkType() {
        if (BUS_TYPE_TASK.equals(businessType)) {
            setType("5");
            setCounts(unreadCount);
        } else if (BUS_TYPE_SYSTEM.equals(businessType)) {
            setType("6");
            setCounts(unreadCount);
        } else if ("16".equals(type)) {
            setVerifyType(2);
            setType("10");
        }

        // Any positive isHasRed forces read to 0, whatever branch ran above.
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
