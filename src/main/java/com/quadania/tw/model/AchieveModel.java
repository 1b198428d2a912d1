/*
 * Data model for an item with text, author, thumbs-up details, images and several attachment
 * lists. It is passed between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor must read and write the same fields in exactly the same order. A static
 * converter builds these objects from RememberModel entries. Avatar getters derive thumbnail and
 * large URLs from one stored URL.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.message.RememberModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class AchieveModel implements Parcelable {
	private long createdDate;
	private long date;
	private long lastUpdatedDate;
	private String text;
	private String type;
	/**
	 * Kept separate from imageUrls; both string lists are parcelled independently.
	 */
	private List<String> imageUrlList;
	private int thumbupCount;
	private String userId;
	private String userName;
	private String uuid;
	private String userAvatarUrl;
	private ArrayList<String> imageUrls;
	private boolean selfOnly;
	private long authenticatedDate;
	private String authenticatedCompanyUuid;
	private List<String> thumbupUserIdList;
	/**
	 * Stored and parcelled as a raw int, not a boolean.
	 */
	private int isVisible;//是否展示
	private int numberAttachment;

	//多媒体链接
	private ArrayList<AudioModel> othersMediaList;
	//内链
	private ArrayList<SquareDetailModle> interiorLinkList;
	//外链
	private ArrayList<CommonAddModel> outerLinkList;
	//相关任务
	private ArrayList<CommonAddModel> relationTaskList;
	//相关日志
	private ArrayList<CommonAddModel> relationDiaryList;
	//地理坐标
	private ArrayList<CommonAddModel> coordinateList;

	//语音
	private ArrayList<AudioModel> voiceMediaList;
	//视频
	private ArrayList<AudioModel> videoMediaList;

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(long lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}



	@Override
	public int describeContents() {
		return 0;
	}





	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getImageUrlList() {
		return imageUrlList;
	}

	public void setImageUrlList(List<String> imageUrlList) {
		this.imageUrlList = imageUrlList;
	}

	public int getThumbupCount() {
		return thumbupCount;
	}

	public void setThumbupCount(int thumbupCount) {
		this.thumbupCount = thumbupCount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Returns the stored avatar URL unchanged, while the two getters below pass it through
	 * ImageUtils to get thumbnail and large variants.
	 */
	public String getUserAvatarUrlOrg() {
		return userAvatarUrl;
	}

	public String getUserAvatarUrl() {
		return ImageUtils.thumUrl(userAvatarUrl);
	}

	public String getBigUserAvatarUrl() {
		return ImageUtils.bigUrl(userAvatarUrl);
	}

	public void setUserAvatarUrl(String userAvatarUrl) {
		this.userAvatarUrl = userAvatarUrl;
	}

	public AchieveModel() {
		super();
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public boolean isSelfOnly() {
		return selfOnly;
	}

	public void setSelfOnly(boolean selfOnly) {
		this.selfOnly = selfOnly;
	}

	public long getAuthenticatedDate() {
		return authenticatedDate;
	}

	public void setAuthenticatedDate(long authenticatedDate) {
		this.authenticatedDate = authenticatedDate;
	}

	public int getNumberAttachment() {
		return numberAttachment;
	}

	public void setNumberAttachment(int numberAttachment) {
		this.numberAttachment = numberAttachment;
	}

	public String getAuthenticatedCompanyUuid() {
		return authenticatedCompanyUuid;
	}

	public void setAuthenticatedCompanyUuid(String authenticatedCompanyUuid) {
		this.authenticatedCompanyUuid = authenticatedCompanyUuid;
	}

	public List<String> getThumbupUserIdList() {
		return thumbupUserIdList;
	}

	public void setThumbupUserIdList(List<String> thumbupUserIdList) {
		this.thumbupUserIdList = thumbupUserIdList;
	}

	public int getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(int isVisible) {
		this.isVisible = isVisible;
	}

	public ArrayList<AudioModel> getOthersMediaList() {
		return othersMediaList;
	}

	public void setOthersMediaList(ArrayList<AudioModel> othersMediaList) {
		this.othersMediaList = othersMediaList;
	}

	public ArrayList<SquareDetailModle> getInteriorLinkList() {
		return interiorLinkList;
	}

	public void setInteriorLinkList(ArrayList<SquareDetailModle> interiorLinkList) {
		this.interiorLinkList = interiorLinkList;
	}

	public ArrayList<CommonAddModel> getOuterLinkList() {
		return outerLinkList;
	}

	public void setOuterLinkList(ArrayList<CommonAddModel> outerLinkList) {
		this.outerLinkList = outerLinkList;
	}

	public ArrayList<CommonAddModel> getRelationTaskList() {
		return relationTaskList;
	}

	public void setRelationTaskList(ArrayList<CommonAddModel> relationTaskList) {
		this.relationTaskList = relationTaskList;
	}

	public ArrayList<CommonAddModel> getRelationDiaryList() {
		return relationDiaryList;
	}

	public void setRelationDiaryList(ArrayList<CommonAddModel> relationDiaryList) {
		this.relationDiaryList = relationDiaryList;
	}

	public ArrayList<CommonAddModel> getCoordinateList() {
		return coordinateList;
	}

	public void setCoordinateList(ArrayList<CommonAddModel> coordinateList) {
		this.coordinateList = coordinateList;
	}

	public ArrayList<AudioModel> getVoiceMediaList() {
		return voiceMediaList;
	}

	public void setVoiceMediaList(ArrayList<AudioModel> voiceMediaList) {
		this.voiceMediaList = voiceMediaList;
	}

	public ArrayList<AudioModel> getVideoMediaList() {
		return videoMediaList;
	}

	public void setVideoMediaList(ArrayList<AudioModel> videoMediaList) {
		this.videoMediaList = videoMediaList;
	}

	/**
	 * Prints only the first group of fields. The attachment lists, numberAttachment and isVisible
	 * are not included.
	 */
	@Override
	public String toString() {
		return "AchieveModel [createdDate=" + createdDate + ", date=" + date + ", lastUpdatedDate=" + lastUpdatedDate + ", text=" + text + ", type=" + type + ", imageUrlList=" + imageUrlList
				+ ", thumbupCount=" + thumbupCount + ", userId=" + userId + ", userName=" + userName + ", uuid=" + uuid + ", userAvatarUrl=" + userAvatarUrl + ", imageUrls=" + imageUrls + ", selfOnly="
				+ selfOnly + ", authenticatedDate=" + authenticatedDate + ", authenticatedCompanyUuid=" + authenticatedCompanyUuid + ", thumbupUserIdList=" + thumbupUserIdList + "]";
	}

	/**
	 * Exposes the same CREATOR instance as the public static field.
	 */
	public static Parcelable.Creator<AchieveModel> getCreator() {
		return CREATOR;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The four longs come first and the Parcel constructor reads them back in the same order;
		// isVisible is written right after numberAttachment and read back in the same place.
		dest.writeLong(this.createdDate);
		dest.writeLong(this.date);
		dest.writeLong(this.lastUpdatedDate);
		dest.writeLong(this.authenticatedDate);
		dest.writeInt(this.thumbupCount);
		dest.writeString(this.text);
		dest.writeString(this.type);
		dest.writeString(this.userId);
		dest.writeString(this.userName);
		dest.writeString(this.uuid);
		dest.writeString(this.userAvatarUrl);
		dest.writeStringList(this.imageUrlList);
		dest.writeStringList(this.imageUrls);
		dest.writeString(this.authenticatedCompanyUuid);
		dest.writeStringList(this.thumbupUserIdList);
		dest.writeInt(this.numberAttachment);
		dest.writeInt(this.isVisible);
		// selfOnly is written inverted: true becomes 0 and false becomes 1. The constructor
		// decodes it the same way, so for true, 0 is written and 0 reads back as true.
		if(selfOnly){
			dest.writeInt(0);
		}else{
			dest.writeInt(1);
		}
		// The typed lists must stay in this order, because the constructor reads them back by
		// position with matching CREATORs. Swapping, say, outerLinkList and relationTaskList would
		// silently swap their contents, since both use CommonAddModel.
		dest.writeTypedList(othersMediaList);
		dest.writeTypedList(interiorLinkList);
		dest.writeTypedList(outerLinkList);
		dest.writeTypedList(relationTaskList);
		dest.writeTypedList(relationDiaryList);
		dest.writeTypedList(coordinateList);
		dest.writeTypedList(voiceMediaList);
		dest.writeTypedList(videoMediaList);
	}

	public static final Parcelable.Creator<AchieveModel> CREATOR = new Parcelable.Creator<AchieveModel>() {
		@Override
		public AchieveModel createFromParcel(Parcel parcel) {
			return new AchieveModel(parcel);
		}

		@Override
		public AchieveModel[] newArray(int size) {
			return new AchieveModel[size];
		}
	};

	/**
	 * Each list field is first set to a new ArrayList and then filled in place. As a result, every
	 * list field is non-null after unparcelling, even if it was null when written.
	 */
	private AchieveModel(Parcel in) {
		this.createdDate = in.readLong();
		this.date = in.readLong();
		this.lastUpdatedDate = in.readLong();
		this.authenticatedDate = in.readLong();
		this.thumbupCount = in.readInt();
		this.text = in.readString();
		this.type = in.readString();
		this.userId = in.readString();
		this.userName = in.readString();
		this.uuid = in.readString();
		this.userAvatarUrl = in.readString();
		this.imageUrlList = new ArrayList<String>();
		in.readStringList(imageUrlList);
		this.imageUrls = new ArrayList<String>();
		in.readStringList(imageUrls);
		this.authenticatedCompanyUuid = in.readString();
		this.thumbupUserIdList = new ArrayList<String>();
		in.readStringList(thumbupUserIdList);
		this.numberAttachment = in.readInt();
		this.isVisible = in.readInt();
		// Any value other than 0 decodes as selfOnly false, so only an exact 0 means true.
		int s = in.readInt();
		if(s==0){
			selfOnly=true;
		}else{
			selfOnly=false;
		}
		this.othersMediaList = new ArrayList<>();
		in.readTypedList(othersMediaList, AudioModel.CREATOR);
		this.interiorLinkList = new ArrayList<>();
		// interiorLinkList must be read with SquareDetailModle.CREATOR, matching its element type,
		// or the following lists would be read from the wrong position.
		in.readTypedList(interiorLinkList, SquareDetailModle.CREATOR);
		this.outerLinkList = new ArrayList<>();
		in.readTypedList(outerLinkList, CommonAddModel.CREATOR);
		this.relationTaskList = new ArrayList<>();
		in.readTypedList(relationTaskList, CommonAddModel.CREATOR);
		this.relationDiaryList = new ArrayList<>();
		in.readTypedList(relationDiaryList, CommonAddModel.CREATOR);
		this.coordinateList = new ArrayList<>();
		in.readTypedList(coordinateList, CommonAddModel.CREATOR);
		this.voiceMediaList = new ArrayList<>();
		in.readTypedList(voiceMediaList, AudioModel.CREATOR);
		this.videoMediaList = new ArrayList<>();
		in.readTypedList(videoMediaList, AudioModel.CREATOR);
	}



	/**
	 * Null or empty input returns a new empty list rather than null. Each RememberModel becomes
	 * one AchieveModel, with only the id, title, date, user name and avatar URL copied.
	 */
	public static List<AchieveModel> convertFromRememberModels(
			List<RememberModel> modelList) {
		List<AchieveModel> list = new ArrayList<>();
		if (modelList != null && modelList.size() > 0) {
			for (RememberModel model : modelList) {
				AchieveModel achieveModel = new AchieveModel();
				achieveModel.setUuid(model.getId());
				achieveModel.setText(model.getTitle());
				// The single RememberModel date fills both date and createdDate, so the two are
				// equal on converted items.
				achieveModel.setDate(model.getDate());
				achieveModel.setCreatedDate(model.getDate());
				achieveModel.setUserName(model.getUserName());
				achieveModel.setUserAvatarUrl(model.getAvatarUrl());
				list.add(achieveModel);
			}
		}
		return list;
	}

}
