/*
 * Holds one locally stored report row as six strings with getters and setters; it does no parsing
 * or storage itself.
 */
package com.quadania.tw.model.attendance;

/**
 * A report type's data kept locally so the report screens work offline (one row of
 * ReportDataDBHelper).
 */
public class ReportDataLocalModel {

    private String userId;
    private String companyId;
    private String memberCode;
    private String typeCode;
    /**
     * timeStamp is a string, not a long, so comparing two rows' times needs parsing first.
     */
    private String timeStamp;
    /**
     * dataJson holds the report data as one JSON string; this class neither parses nor checks it.
     */
    private String dataJson;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

}
