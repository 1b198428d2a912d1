/*
 * Holds the mutable state of one attendance entry: address, coordinates, result, type, shift, sort
 * order, a dummy flag, a location interval and two sign times. copyModel overwrites every field of
 * this instance from another one, so an existing object can be refreshed in place and references
 * to it stay valid.
 */
package com.quadania.tw.model.attendance;

public class AttendanceModel {
    /**
     * 本地新建ID
     */
    private String clientId;
    private String addressId;
    private String addressDesc;
    private double actualAddressX;
    private double actualAddressY;
    private String attendanceAddress;
    private String behaviorResult;
    private int behaviorType;
    /**
     * signTime and doSignTime are separate longs. copyModel copies both, and nothing in this class
     * derives one from the other.
     */
    private long signTime;
    private String shiftId;
    /**
     * Only stored here. No method of this class sorts by it.
     */
    private int order; //排序
    /**
     * Read through isDummy() and written through setIsDummy().
     */
    private boolean isDummy;
    private String shiftMame;
    private int locationInterval; //位置更新间隔
    private long doSignTime; //打卡时间

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAddressDesc() {
        return addressDesc;
    }

    public void setAddressDesc(String addressDesc) {
        this.addressDesc = addressDesc;
    }

    public double getActualAddressX() {
        return actualAddressX;
    }

    public void setActualAddressX(double actualAddressX) {
        this.actualAddressX = actualAddressX;
    }

    public double getActualAddressY() {
        return actualAddressY;
    }

    public void setActualAddressY(double actualAddressY) {
        this.actualAddressY = actualAddressY;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAttendanceAddress() {
        return attendanceAddress;
    }

    public void setAttendanceAddress(String attendanceAddress) {
        this.attendanceAddress = attendanceAddress;
    }

    public String getBehaviorResult() {
        return behaviorResult;
    }

    public void setBehaviorResult(String behaviorResult) {
        this.behaviorResult = behaviorResult;
    }

    public int getBehaviorType() {
        return behaviorType;
    }

    public void setBehaviorType(int behaviorType) {
        this.behaviorType = behaviorType;
    }

    public long getSignTime() {
        return signTime;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isDummy() {
        return isDummy;
    }

    public void setIsDummy(boolean isDummy) {
        this.isDummy = isDummy;
    }

    public String getShiftMame() {
        return shiftMame;
    }

    public void setShiftMame(String shiftMame) {
        this.shiftMame = shiftMame;
    }

    public int getLocationInterval() {
        return locationInterval;
    }

    public void setLocationInterval(int locationInterval) {
        this.locationInterval = locationInterval;
    }


    public long getDoSignTime() {
        return doSignTime;
    }

    public void setDoSignTime(long doSignTime) {
        this.doSignTime = doSignTime;
    }

    /**
     * Assigns all fifteen fields from m, so a field added to the class must also get a line here
     * or it will keep its old value. A null m throws NullPointerException at the first getter.
     * String fields end up referring to the same objects as m's, and since Java Strings are
     * immutable, later setter calls on m do not affect this copy.
     */
    public void copyModel(AttendanceModel m)
    {
        this.clientId = m.getClientId();
        this.addressId = m.getAddressId();
        this.addressDesc = m.getAddressDesc();
        this.actualAddressX = m.getActualAddressX();
        this.actualAddressY = m.getActualAddressY();
        this.attendanceAddress = m.getAttendanceAddress();
        this.behaviorResult = m.getBehaviorResult();
        this.behaviorType = m.getBehaviorType();
        this.signTime = m.getSignTime();
        this.shiftId = m.getShiftId();
        this.order = m.getOrder();
        this.isDummy = m.isDummy();
        this.shiftMame = m.getShiftMame();
        this.locationInterval = m.getLocationInterval();
        this.doSignTime = m.getDoSignTime();
    }
}
