/*
 * Plain data holder for one terminal's attendance setup: address strings, an X/Y coordinate pair,
 * several integer flags, a valid range and a list of AttendanceShiftModel entries, all read and
 * written through getters and setters. It does not implement Parcelable, unlike the other models
 * in this package shown here, so it cannot travel in an Intent or Bundle as a Parcelable.
 */
package com.quadania.tw.model.attendance;

import java.util.ArrayList;

/**
 * 网点考勤信息
 */
public class TerminalAttendanceInfo {

    private String address;// 网点考勤地址
    private String addressName;// 网点考勤详细名称
    private int attendanceType;// 考勤类型
    private int checkItem;// 考勤项目
    private int isCompensation;
    private double locationX; // 网点坐标X
    private double locationY;// 网点坐标Y
    private int longSales;// 网点是否是长销售

    private int sampleFlag;// 是否为样板店
    private String terminalName;// 网点名称
    private String terminalUuid;// 网点id
    /**
     * Stored as a plain int with no range check here; any comparison of a measured distance
     * against it happens outside this class.
     */
    private int validRange; // 网点有效考勤范围

    /**
     * Null until setAttendanceList runs. The setter stores the given reference without copying and
     * the getter returns it as-is, so edits made through either side change this object's list.
     */
    private ArrayList<AttendanceShiftModel> attendanceList;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public int getIsCompensation() {
        return isCompensation;
    }

    public void setIsCompensation(int isCompensation) {
        this.isCompensation = isCompensation;
    }

    public double getLocationX() {
        return locationX;
    }

    public void setLocationX(double locationX) {
        this.locationX = locationX;
    }

    public double getLocationY() {
        return locationY;
    }

    public void setLocationY(double locationY) {
        this.locationY = locationY;
    }

    public int getLongSales() {
        return longSales;
    }

    public void setLongSales(int longSales) {
        this.longSales = longSales;
    }

    public int getSampleFlag() {
        return sampleFlag;
    }

    public void setSampleFlag(int sampleFlag) {
        this.sampleFlag = sampleFlag;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public String getTerminalUuid() {
        return terminalUuid;
    }

    public void setTerminalUuid(String terminalUuid) {
        this.terminalUuid = terminalUuid;
    }

    public int getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(int attendanceType) {
        this.attendanceType = attendanceType;
    }

    public int getCheckItem() {
        return checkItem;
    }

    public void setCheckItem(int checkItem) {
        this.checkItem = checkItem;
    }

    public int getValidRange() {
        return validRange;
    }

    public void setValidRange(int validRange) {
        this.validRange = validRange;
    }

    public ArrayList<AttendanceShiftModel> getAttendanceList() {
        return attendanceList;
    }

    public void setAttendanceList(ArrayList<AttendanceShiftModel> attendanceList) {
        this.attendanceList = attendanceList;
    }
}
