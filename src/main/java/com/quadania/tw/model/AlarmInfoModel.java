/*
 * Plain data holder for a reminder, covering its business key, timing, reminder type and user,
 * titles, logo and an on/off value. It is Parcelable, so writeToParcel and the Parcel constructor
 * must keep the same field order and types. Equality and hashing depend only on businessKey. Two
 * reminders with the same businessKey therefore collapse to one entry in a HashSet or HashMap,
 * even if the other fields differ.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmInfoModel implements Parcelable {
	private String businessKey;//提醒业务主键
	private int isAllDay;//是否全天
	private int isDel;//删除标记
	private String memo;//备注
	private String leaderName;//负责人
	private long remindTime;//提醒时间
	private String remindType;//提醒方式
	private String remindUser;//提醒人员
	private String taskTitle;//提醒任务标题
	private String title;//提醒标题
	private String titleLogoUrl;//logo
	private String uuid;//uuid
	private long businessTime;//业务时间
	private int open; //开关
	/**
	 * The no-arg constructor leaves all strings null and all numbers 0.
	 */
	public AlarmInfoModel(){}
	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	/**
	 * Despite the boolean-style name, this returns the stored int as is; callers compare it
	 * themselves.
	 */
	public int isAllDay() {
		return isAllDay;
	}

	public void setIsAllDay(int isAllDay) {
		this.isAllDay = isAllDay;
	}

	/**
	 * Returns the raw int delete flag, like isAllDay.
	 */
	public int isDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public long getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(long remindTime) {
		this.remindTime = remindTime;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleLogoUrl() {
        return titleLogoUrl;
    }

    public void setTitleLogoUrl(String titleLogoUrl) {
        this.titleLogoUrl = titleLogoUrl;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getRemindType() {
        return remindType;
    }

    public void setRemindType(String remindType) {
        this.remindType = remindType;
    }

    public String getRemindUser() {
        return remindUser;
    }

    public void setRemindUser(String remindUser) {
        this.remindUser = remindUser;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

	public long getBusinessTime() {
		return businessTime;
	}

	public void setBusinessTime(long businessTime) {
		this.businessTime = businessTime;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	/**
	 * Equality looks only at businessKey. A null or non-AlarmInfoModel argument is not equal, and
	 * two null businessKeys are equal. hashCode uses the same key, so hash-based collections
	 * see equal objects as the same key.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AlarmInfoModel)) {
			return false;
		}
		String otherKey = ((AlarmInfoModel) obj).getBusinessKey();
		if (businessKey == null ? otherKey == null : businessKey.equals(otherKey)){
			return true;
		}else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return businessKey == null ? 0 : businessKey.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor exactly. The two longs, remindTime
		// and businessTime, sit between strings, so moving one would shift every later read.
		dest.writeString(this.businessKey);
		dest.writeInt(this.isAllDay);
		dest.writeInt(this.isDel);
		dest.writeString(this.memo);
		dest.writeString(this.leaderName);
		dest.writeLong(this.remindTime);
		dest.writeString(this.remindType);
		dest.writeString(this.remindUser);
		dest.writeString(this.taskTitle);
		dest.writeString(this.title);
		dest.writeString(this.titleLogoUrl);
		dest.writeString(this.uuid);
		dest.writeLong(this.businessTime);
		// open is written last and read last; new fields should be appended after it on both
		// sides.
		dest.writeInt(this.open);
	}

	/**
	 * Protected so only CREATOR and subclasses build instances from a Parcel. The reads mirror
	 * writeToParcel one for one.
	 */
	protected AlarmInfoModel(Parcel in) {
		this.businessKey = in.readString();
		this.isAllDay = in.readInt();
		this.isDel = in.readInt();
		this.memo = in.readString();
		this.leaderName = in.readString();
		this.remindTime = in.readLong();
		this.remindType = in.readString();
		this.remindUser = in.readString();
		this.taskTitle = in.readString();
		this.title = in.readString();
		this.titleLogoUrl = in.readString();
		this.uuid = in.readString();
		this.businessTime = in.readLong();
		this.open = in.readInt();
	}

	public static final Creator<AlarmInfoModel> CREATOR = new Creator<AlarmInfoModel>() {
		@Override
		public AlarmInfoModel createFromParcel(Parcel source) {
			return new AlarmInfoModel(source);
		}

		@Override
		public AlarmInfoModel[] newArray(int size) {
			return new AlarmInfoModel[size];
		}
	};
}
