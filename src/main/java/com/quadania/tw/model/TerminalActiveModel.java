/*
 * Holds one activity record of nine public fields and moves it across Android Parcels. The Parcel
 * constructor reads the values in exactly the order writeToParcel writes them. Identity is the
 * uuid alone: equals and hashCode both look only at it, so in sets and maps two records count as
 * duplicates when their uuids match.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TerminalActiveModel implements Parcelable {

    /**
     * The fields are public as well as having getters and setters, so direct writes bypass the
     * setters.
     */
    public String companyId;
    public String createTime;
    public String createtUserId;
    public String endTime;
    public String name;
    public String patrolNumber;
    public String startTime;
    public int status;
    public String uuid;

    /**
     * Only reached through CREATOR. Reads eight strings and one int in the same sequence
     * writeToParcel writes them, with status as the one int between startTime and uuid. Adding or
     * moving a field in one method without the other shifts every later read.
     */
    protected TerminalActiveModel(Parcel in) {
        companyId = in.readString();
        createTime = in.readString();
        createtUserId = in.readString();
        endTime = in.readString();
        name = in.readString();
        patrolNumber = in.readString();
        startTime = in.readString();
        status = in.readInt();
        uuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyId);
        dest.writeString(createTime);
        dest.writeString(createtUserId);
        dest.writeString(endTime);
        dest.writeString(name);
        dest.writeString(patrolNumber);
        dest.writeString(startTime);
        dest.writeInt(status);
        dest.writeString(uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreatetUserId() {
        return createtUserId;
    }

    public void setCreatetUserId(String createtUserId) {
        this.createtUserId = createtUserId;
    }

    /**
     * Returns the same static CREATOR instance that Android looks up by field name.
     */
    public static Creator<TerminalActiveModel> getCREATOR() {
        return CREATOR;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPatrolNumber() {
        return patrolNumber;
    }

    public void setPatrolNumber(String patrolNumber) {
        this.patrolNumber = patrolNumber;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    @Override
    public String toString() {
        return "TerminalActiveModel{" +
                "companyId='" + companyId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", createtUserId='" + createtUserId + '\'' +
                ", endTime='" + endTime + '\'' +
                ", name='" + name + '\'' +
                ", patrolNumber='" + patrolNumber + '\'' +
                ", startTime='" + startTime + '\'' +
                ", status=" + status +
                ", uuid='" + uuid + '\'' +
                '}';
    }

    /**
     * Two models are equal when both carry the same non-null uuid, whatever their other fields
     * hold; for example, two records with uuid "x1" but different names are equal. A model whose
     * uuid is null equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TerminalActiveModel))
            return false;
        TerminalActiveModel model = (TerminalActiveModel) obj;
        if (uuid != null && model != null)
            return uuid.equals(model.getUuid());
        return false;

    }

    /**
     * Hashes the uuid so that equal models share a hash; a null uuid hashes to 0.
     */
    @Override
    public int hashCode() {
        return uuid != null ? uuid.hashCode() : 0;
    }

    public static final Creator<TerminalActiveModel> CREATOR = new Creator<TerminalActiveModel>() {
        @Override
        public TerminalActiveModel createFromParcel(Parcel in) {
            return new TerminalActiveModel(in);
        }

        @Override
        public TerminalActiveModel[] newArray(int size) {
            return new TerminalActiveModel[size];
        }
    };

}
