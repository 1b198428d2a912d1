/*
 * Holds six strings about one user's attendance result (avatar, behavior result, shift id and
 * name, user id and name) and makes them Parcelable. writeToParcel and the private Parcel
 * constructor handle the same six fields in the same order, and CREATOR connects them.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendanceExceptionModel implements Parcelable
{
    private String avatarUrl;
    private String behaviorResult;
    private String shiftId;
    private String shiftMame;
    private String userId;
    private String userName;

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public String getBehaviorResult()
    {
        return behaviorResult;
    }

    public void setBehaviorResult(String behaviorResult)
    {
        this.behaviorResult = behaviorResult;
    }

    public String getShiftId()
    {
        return shiftId;
    }

    public void setShiftId(String shiftId)
    {
        this.shiftId = shiftId;
    }

    public String getShiftMame()
    {
        return shiftMame;
    }

    public void setShiftMame(String shiftMame)
    {
        this.shiftMame = shiftMame;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // All six values are strings, so if this order ever differed from the reads in the Parcel
        // constructor, nothing would fail; the values would simply land in the wrong fields.
        dest.writeString(this.avatarUrl);
        dest.writeString(this.behaviorResult);
        dest.writeString(this.shiftId);
        dest.writeString(this.shiftMame);
        dest.writeString(this.userId);
        dest.writeString(this.userName);
    }

    /**
     * This is the only declared constructor and it is private, so code outside the class cannot
     * create instances with new. From a Parcel the path is CREATOR.
     */
    private AttendanceExceptionModel(Parcel in)
    {
        this.avatarUrl = in.readString();
        this.behaviorResult = in.readString();
        this.shiftId = in.readString();
        this.shiftMame = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
    }

    /**
     * Android finds this static field by name when unparcelling. newArray only allocates an array
     * of nulls.
     */
    public static final Creator<AttendanceExceptionModel> CREATOR = new Creator<AttendanceExceptionModel>()
    {
        @Override
        public AttendanceExceptionModel createFromParcel(Parcel source)
        {
            return new AttendanceExceptionModel(source);
        }

        @Override
        public AttendanceExceptionModel[] newArray(int size)
        {
            return new AttendanceExceptionModel[size];
        }
    };
}
