/*
 * Describes one report type, with its name, codes, uuid and an integer deletion field, and carries
 * it across Android components as a Parcel.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 影像类型 模型类
 */

public class TerminalReportTypeModel implements Parcelable {

    private String createUserid;
    private String detailedCode;
    /**
     * isDel is an int here, copied with writeInt/readInt, whereas TerminalSalesReportInfoModel
     * keeps its isDel as a String.
     */
    private int isDel;
    private String name;
    private String uuid;

    private String typeCode;

    /**
     * This is the only declared constructor and it builds the object from a Parcel; there is no
     * no-argument constructor. Fields are read in declaration order, matching writeToParcel, with
     * typeCode last.
     */
    protected TerminalReportTypeModel(Parcel in) {
        createUserid = in.readString();
        detailedCode = in.readString();
        isDel = in.readInt();
        name = in.readString();
        uuid = in.readString();
        typeCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createUserid);
        dest.writeString(detailedCode);
        dest.writeInt(isDel);
        dest.writeString(name);
        dest.writeString(uuid);
        dest.writeString(typeCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TerminalReportTypeModel> CREATOR = new Creator<TerminalReportTypeModel>() {
        @Override
        public TerminalReportTypeModel createFromParcel(Parcel in) {
            return new TerminalReportTypeModel(in);
        }

        @Override
        public TerminalReportTypeModel[] newArray(int size) {
            return new TerminalReportTypeModel[size];
        }
    };

    public String getCreateUserid() {
        return createUserid;
    }

    public void setCreateUserid(String createUserid) {
        this.createUserid = createUserid;
    }

    public String getDetailedCode() {
        return detailedCode;
    }

    public void setDetailedCode(String detailedCode) {
        this.detailedCode = detailedCode;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    @Override
    public String toString() {
        return "TerminalImageReportTypeModel{" +
                "createUserid='" + createUserid + '\'' +
                ", detailedCode='" + detailedCode + '\'' +
                ", isDel=" + isDel +
                ", name='" + name + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
