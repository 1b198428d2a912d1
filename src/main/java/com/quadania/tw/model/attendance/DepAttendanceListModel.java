/*
 * Groups one member's attendance records under userId and userName, with plain accessors and no
 * logic.
 */
package com.quadania.tw.model.attendance;

import java.util.List;

/**
 * A member's attendance records within a department's list.
 */
public class DepAttendanceListModel {

    private String userId;
    private String userName;
    /**
     * resultList is null until it is set. The setter stores the list that is passed in, so changes
     * made through either reference are shared.
     */
    private List<AttendanceDetailModel> resultList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<AttendanceDetailModel> getResultList() {
        return resultList;
    }

    public void setResultList(List<AttendanceDetailModel> resultList) {
        this.resultList = resultList;
    }

}
