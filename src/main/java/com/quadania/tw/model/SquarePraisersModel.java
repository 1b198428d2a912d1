/*
 * Holds four strings for one user entry (name, avatar URL, timestamp and user id) and passes them
 * between Android components as a Parcelable.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SquarePraisersModel implements Parcelable {

	// 赞评论用户名
	private String username;

	// 赞评论用户头像
	private String userAvatarUrl;

	// 赞评论创建时间
	private String dtstamp;

	// 赞评论用户id
	private String userId;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserAvatarUrl() {
		return userAvatarUrl;
	}

	public void setUserAvatarUrl(String userAvatarUrl) {
		this.userAvatarUrl = userAvatarUrl;
	}

	public String getDtstamp() {
		return dtstamp;
	}

	public void setDtstamp(String dtstamp) {
		this.dtstamp = dtstamp;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns the same static CREATOR that Android uses to unparcel this type.
	 */
	public static Creator<SquarePraisersModel> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(username);
		out.writeString(userAvatarUrl);
		out.writeString(dtstamp);
		out.writeString(userId);
	}

	/**
	 * Leaves all four fields null until the setters are called.
	 */
	public SquarePraisersModel() {
	}

	private SquarePraisersModel(Parcel in) {
		this.username = in.readString();
		this.userAvatarUrl = in.readString();
		this.dtstamp = in.readString();
		this.userId = in.readString();
	}

	public static final Creator<SquarePraisersModel> CREATOR = new Creator<SquarePraisersModel>() {
		@Override
		public SquarePraisersModel createFromParcel(Parcel in) {
			return new SquarePraisersModel(in);
		}

		@Override
		public SquarePraisersModel[] newArray(int size) {
			return new SquarePraisersModel[size];
		}
	};
}
