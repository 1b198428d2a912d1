/*
 * Carries one terminal sales report type record between Android components by flattening its nine
 * fields into a Parcel and rebuilding it from one. writeToParcel and the Parcel constructor walk
 * the fields in one fixed order: four strings, two ints, then three strings. CREATOR is the hook
 * the platform calls to run that constructor, and plain getters and setters expose each field. The
 * only declared constructor takes a Parcel, so Java supplies no no-argument constructor.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

public class TerminalSalesReportTypeModel implements Parcelable{

    private String abbreviation;//缩写
    private String bigCllassName;
    private String commId;
    private String createTime;
    private int orderCode;
    private int isDel;
    private String name;
    private String updateTime;
    private String uuid;

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Parcel values carry no
     * names, so swapping two readString calls would silently put, say, name into uuid, and moving
     * an int among the strings would misalign every later read.
     */
    protected TerminalSalesReportTypeModel(Parcel in) {
        abbreviation = in.readString();
        bigCllassName = in.readString();
        commId = in.readString();
        createTime = in.readString();
        orderCode = in.readInt();
        isDel = in.readInt();
        name = in.readString();
        updateTime = in.readString();
        uuid = in.readString();
    }

    /**
     * Android looks up this static field by name when unparceling, so it must stay public static
     * final and named CREATOR. newArray only allocates an array of null slots of the requested
     * length.
     */
    public static final Creator<TerminalSalesReportTypeModel> CREATOR = new Creator<TerminalSalesReportTypeModel>() {
        @Override
        public TerminalSalesReportTypeModel createFromParcel(Parcel in) {
            return new TerminalSalesReportTypeModel(in);
        }

        @Override
        public TerminalSalesReportTypeModel[] newArray(int size) {
            return new TerminalSalesReportTypeModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here: writeString records null and readString returns null, so
        // unset fields survive a round trip.
        dest.writeString(abbreviation);
        dest.writeString(bigCllassName);
        dest.writeString(commId);
        dest.writeString(createTime);
        dest.writeInt(orderCode);
        dest.writeInt(isDel);
        dest.writeString(name);
        dest.writeString(updateTime);
        dest.writeString(uuid);
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getBigCllassName() {
        return bigCllassName;
    }

    public void setBigCllassName(String bigCllassName) {
        this.bigCllassName = bigCllassName;
    }

    public String getCommId() {
        return commId;
    }

    public void setCommId(String commId) {
        this.commId = commId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(int orderCode) {
        this.orderCode = orderCode;
    }

    @Override
    public String toString() {
        // Builds a debug string of all nine fields; null fields print as null.
        return "TerminalSalesReportTypeModel{" +
                "abbreviation='" + abbreviation + '\'' +
                ", bigCllassName='" + bigCllassName + '\'' +
                ", commId='" + commId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", isDel=" + isDel +
                ", name='" + name + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
