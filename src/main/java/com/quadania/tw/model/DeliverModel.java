package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrier for the five deliverer fields; all are nullable strings and travel through a
 * Parcel unchanged.
 */
public class DeliverModel implements Parcelable{	

	private String delivererDate;
	
	private String delivererId;
	
	private String delivererContent;
	
	private String delivererAvatar;
	
	private String delivererName;
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// Write order must match the read order in DeliverModel(Parcel); Parcel fields are
		// positional, so reordering one side alone shifts every value into the wrong field.
		out.writeString(delivererDate);
		out.writeString(delivererId);
		out.writeString(delivererContent);
		out.writeString(delivererAvatar);
		out.writeString(delivererName);
	}
	
	/**
	 * Reads in the exact order writeToParcel writes: date, id, content, avatar, name.
	 */
	private DeliverModel(Parcel in) {
		delivererDate = in.readString();
		delivererId = in.readString();
		delivererContent = in.readString();
		delivererAvatar = in.readString();
		delivererName = in.readString();
	}
	
	public static final Parcelable.Creator<DeliverModel> CREATOR = new Parcelable.Creator<DeliverModel>() {
		public DeliverModel createFromParcel(Parcel in) {
			return new DeliverModel(in);
		}

		public DeliverModel[] newArray(int size) {
			return new DeliverModel[size];
		}
	};
	
	
	/**
	 * @return the delivererDate
	 */
	public String getDelivererDate() {
		return delivererDate;
	}

	/**
	 * @param delivererDate the delivererDate to set
	 */
	public void setDelivererDate(String delivererDate) {
		this.delivererDate = delivererDate;
	}

	/**
	 * @return the delivererId
	 */
	public String getDelivererId() {
		return delivererId;
	}

	/**
	 * @param delivererId the delivererId to set
	 */
	public void setDelivererId(String delivererId) {
		this.delivererId = delivererId;
	}

	/**
	 * @return the delivererContent
	 */
	public String getDelivererContent() {
		return delivererContent;
	}

	/**
	 * @param delivererContent the delivererContent to set
	 */
	public void setDelivererContent(String delivererContent) {
		this.delivererContent = delivererContent;
	}

	/**
	 * @return the delivererAvatar
	 */
	public String getDelivererAvatar() {
		return delivererAvatar;
	}

	/**
	 * @param delivererAvatar the delivererAvatar to set
	 */
	public void setDelivererAvatar(String delivererAvatar) {
		this.delivererAvatar = delivererAvatar;
	}

	/**
	 * @return the delivererName
	 */
	public String getDelivererName() {
		return delivererName;
	}

	/**
	 * @param delivererName the delivererName to set
	 */
	public void setDelivererName(String delivererName) {
		this.delivererName = delivererName;
	}

	/**
	 * No-arg constructor leaves every field null until set.
	 */
	public DeliverModel() {
	}
	
	
}
