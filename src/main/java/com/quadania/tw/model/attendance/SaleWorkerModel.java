/*
 * Holds one person's record (name, type, gender, deletion flag, avatar, id and phone) plus a list
 * of ShiftModel entries, and passes it between components as a Parcelable. writeToParcel flattens
 * the seven scalar fields and then the typed list. The private Parcel constructor reads them back
 * in that same order and builds each ShiftModel through ShiftModel.CREATOR. Code outside the class
 * gets instances from CREATOR and then changes them with the setters.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 外勤 周边的人员状态
 */
public class SaleWorkerModel implements Parcelable {

    private String empName;// 人员名字
    private int empType; // 人员类型
    private int gender;//  人员性别
    private int isDel;// 是否删除
    private String userAvatar;// 人员头像
    private String userId;// 人员id
    private String phone;// 人员手机号
    /**
     * Every element must be a Parcelable ShiftModel, because the list is written with
     * writeTypedList and rebuilt with ShiftModel.CREATOR.
     */
    private ArrayList<ShiftModel> attendanceList;

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public int getEmpType() {
        return empType;
    }

    public void setEmpType(int empType) {
        this.empType = empType;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * Works out the thumbnail address on every call by passing userAvatar to ImageUtils.thumUrl;
     * nothing is cached, so a later setUserAvatar changes what this returns.
     */
    public String getThumbAvatar(){
        return ImageUtils.thumUrl(userAvatar);
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public ArrayList<ShiftModel> getAttendanceList() {
        return attendanceList;
    }

    public void setAttendanceList(ArrayList<ShiftModel> attendanceList) {
        this.attendanceList = attendanceList;
    }

    //*************** Parcelable 方法实现及构造函数 start ******************//

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write from here down must keep the position of its read in the Parcel constructor;
        // for example, swapping gender and isDel here without swapping them there would exchange
        // the two values silently.
        dest.writeString(this.empName);
        dest.writeInt(this.empType);
        dest.writeInt(this.gender);
        dest.writeInt(this.isDel);
        dest.writeString(this.userAvatar);
        dest.writeString(this.userId);
        dest.writeString(this.phone);
        // The shift list is written last and read back last by the Parcel constructor.
        dest.writeTypedList(this.attendanceList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Private so instances from a parcel come only through CREATOR; attendanceList is restored
     * from the parcel.
     */
    private SaleWorkerModel(Parcel in) {
        this.empName = in.readString();
        this.empType = in.readInt();
        this.gender = in.readInt();
        this.isDel = in.readInt();
        this.userAvatar = in.readString();
        this.userId = in.readString();
        this.phone = in.readString();
        // Creates a new ArrayList of ShiftModel from the typed list written last.
        this.attendanceList = in.createTypedArrayList(ShiftModel.CREATOR);
    }

    public static final Parcelable.Creator<SaleWorkerModel> CREATOR = new Parcelable.Creator<SaleWorkerModel>() {
        @Override
        public SaleWorkerModel createFromParcel(Parcel in) {
            return new SaleWorkerModel(in);
        }

        @Override
        public SaleWorkerModel[] newArray(int size) {
            return new SaleWorkerModel[size];
        }
    };
//*************** Parcelable 方法实现及构造函数 end ******************//

}
