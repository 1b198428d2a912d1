/*
 * Bundles one patrol route entry for a terminal: two X/Y coordinate pairs, integer values, a start
 * time, identifiers, text fields and a list of media strings. It moves between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor handle the fourteen fields in one
 * fixed order, which differs from the declaration order, and CREATOR routes parcels into that
 * constructor. The only declared constructor reads from a Parcel, so code outside this package and
 * its subclasses gets instances through CREATOR and then changes them with the setters.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PatrolRouteModel implements Parcelable{

//网点名称
    private String terminalName;
    private double patrolPointX;
    private double patrolPointY;
    private int patrolNum;
    private String remark;
    private String locationName;

    private long startTime;
    private String saleDailyBehaviorDetailId;
    private String terminalId;
    private int terminalNum;
    private double terminalPointX;
    private double terminalPointY;
    private int distance;
    /**
     * May be null or empty when set directly; after unparceling it is always a freshly created,
     * non-null ArrayList.
     */
    private List<String> mediaList;


    public int getPatrolNum() {
        return patrolNum;
    }

    public void setPatrolNum(int patrolNum) {
        this.patrolNum = patrolNum;
    }

    public double getPatrolPointX() {
        return patrolPointX;
    }

    public void setPatrolPointX(double patrolPointX) {
        this.patrolPointX = patrolPointX;
    }

    public double getPatrolPointY() {
        return patrolPointY;
    }

    public void setPatrolPointY(double patrolPointY) {
        this.patrolPointY = patrolPointY;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public int getTerminalNum() {
        return terminalNum;
    }

    public void setTerminalNum(int terminalNum) {
        this.terminalNum = terminalNum;
    }

    public double getTerminalPointX() {
        return terminalPointX;
    }

    public void setTerminalPointX(double terminalPointX) {
        this.terminalPointX = terminalPointX;
    }

    public double getTerminalPointY() {
        return terminalPointY;
    }

    public void setTerminalPointY(double terminalPointY) {
        this.terminalPointY = terminalPointY;
    }

    public String getSaleDailyBehaviorDetailId() {
        return saleDailyBehaviorDetailId;
    }

    public void setSaleDailyBehaviorDetailId(String saleDailyBehaviorDetailId) {
        this.saleDailyBehaviorDetailId = saleDailyBehaviorDetailId;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public List<String> getMediaList() {
        return mediaList;
    }

    /**
     * Returns null instead of a zero-length array when mediaList is null or empty, so a record set
     * up with no media and one read back with an empty list give the same answer; for example, a
     * list of two strings gives a new String[2] in list order.
     */
    public String[] getMediaArray() {
        return mediaList != null && mediaList.size() > 0 ? mediaList.toArray(new String[mediaList.size()]) : null;
    }

    public void setMediaList(List<String> mediaList) {
        this.mediaList = mediaList;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    @Override
    public int describeContents() {
        // Zero because none of the flattened fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format: each write must match the read at the same position
        // in the Parcel constructor, and a new field must be added at the same place on both
        // sides.
        dest.writeInt(this.patrolNum);
        dest.writeDouble(this.patrolPointX);
        dest.writeDouble(this.patrolPointY);
        dest.writeLong(this.startTime);
        dest.writeString(this.terminalId);
        dest.writeString(this.terminalName);
        dest.writeInt(this.terminalNum);
        dest.writeDouble(this.terminalPointX);
        dest.writeDouble(this.terminalPointY);
        dest.writeString(this.saleDailyBehaviorDetailId);
        dest.writeInt(this.distance);
        // The media list sits between distance and remark; reading it back needs an existing list
        // to fill, which the constructor creates first.
        dest.writeStringList(this.mediaList);
        dest.writeString(this.remark);
        dest.writeString(this.locationName);
    }

    /**
     * Lets the framework and Parcel readers rebuild instances; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<PatrolRouteModel> CREATOR = new Creator<PatrolRouteModel>() {
        @Override
        public PatrolRouteModel createFromParcel(Parcel in) {
            return new PatrolRouteModel(in);
        }

        @Override
        public PatrolRouteModel[] newArray(int size) {
            return new PatrolRouteModel[size];
        }
    };

    /**
     * Reads the values in exactly the order writeToParcel wrote them; reading one slot with the
     * wrong type or position would misassign every field after it.
     */
    protected PatrolRouteModel(Parcel in) {
        this.patrolNum = in.readInt();
        this.patrolPointX = in.readDouble();
        this.patrolPointY = in.readDouble();
        this.startTime = in.readLong();
        this.terminalId = in.readString();
        this.terminalName = in.readString();
        this.terminalNum = in.readInt();
        this.terminalPointX = in.readDouble();
        this.terminalPointY = in.readDouble();
        this.saleDailyBehaviorDetailId = in.readString();
        this.distance = in.readInt();
        // readStringList fills a list it is given instead of returning one, so an ArrayList is
        // created first; this also keeps mediaList non-null after unparceling.
        this.mediaList = new ArrayList<>();
        in.readStringList(this.mediaList);
        this.remark = in.readString();
        this.locationName = in.readString();
    }
}
