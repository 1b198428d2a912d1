/*
 * A Parcelable bean of seventeen string fields describing a report command, so it can be passed
 * between Android components. writeToParcel writes the fields in a fixed order. CREATOR builds an
 * instance through the Parcel constructor, which reads them back in that same order through the
 * private SignCommandModel helper. The two lists must stay aligned field for field, or every value
 * after a mismatch lands in the wrong field. getPictureList turns the comma-separated imageUrls
 * field into a list of non-empty entries.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * * 简报命令的BEAN
 * */
public class ReportCommandModel implements Parcelable {

	/**
	 * Every field is a String, so each one travels through the Parcel with a single writeString or
	 * readString call.
	 */
	private String userId;
	private String content;
	private String digest;
	private String groupId;
	private String uuid;
	private String time;
	private String outerLinkId;
	private String interiorLinkId;
	private String relationTaskIds;
	private String relationDiaryIds;
	private String coordinateStr;
	private String commonFiles;
	/**
	 * Holds several URLs joined by commas, which getPictureList splits apart.
	 */
	private String imageUrls;
	private String createUserId;
	private String name;
	private String avatarUrl;
	private String ratio;

	/**
	 * The no-argument constructor leaves every field null so the caller can fill the model through
	 * its setters.
	 */
	public ReportCommandModel() {

	}

	/**
	 * The framework reaches this constructor through CREATOR. All field reads are delegated to
	 * SignCommandModel.
	 */
	protected ReportCommandModel(Parcel in) {
		SignCommandModel(in);
	}

	/**
	 * Android uses this factory to rebuild single instances and arrays from a Parcel.
	 */
	public static final Creator<ReportCommandModel> CREATOR = new Creator<ReportCommandModel>() {
		@Override
		public ReportCommandModel createFromParcel(Parcel in) {
			return new ReportCommandModel(in);
		}

		@Override
		public ReportCommandModel[] newArray(int size) {
			return new ReportCommandModel[size];
		}
	};

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOuterLinkId() {
		return outerLinkId;
	}

	public void setOuterLinkId(String outerLinkId) {
		this.outerLinkId = outerLinkId;
	}

	public String getInteriorLinkId() {
		return interiorLinkId;
	}

	public void setInteriorLinkId(String interiorLinkId) {
		this.interiorLinkId = interiorLinkId;
	}

	public String getRelationTaskIds() {
		return relationTaskIds;
	}

	public void setRelationTaskIds(String relationTaskIds) {
		this.relationTaskIds = relationTaskIds;
	}

	public String getRelationDiaryIds() {
		return relationDiaryIds;
	}

	public void setRelationDiaryIds(String relationDiaryIds) {
		this.relationDiaryIds = relationDiaryIds;
	}

	public String getCoordinateStr() {
		return coordinateStr;
	}

	public void setCoordinateStr(String coordinateStr) {
		this.coordinateStr = coordinateStr;
	}

	public String getCommonFiles() {
		return commonFiles;
	}

	public void setCommonFiles(String commonFiles) {
		this.commonFiles = commonFiles;
	}

	public String getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(String imageUrls) {
		this.imageUrls = imageUrls;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	/**
	 * 获取图片集合
	 */
	public List<String> getPictureList() {
		// Returns a new list, which is empty rather than null when imageUrls is null or empty.
		List<String> picList = new ArrayList<String>();
		if (!TextUtils.isEmpty(imageUrls)) {
			// Example: "a.jpg,,b.jpg," splits into "a.jpg", "" and "b.jpg", because split drops
			// the trailing empty piece. The loop then skips the middle empty piece and returns
			// [a.jpg, b.jpg].
			String[] arr = imageUrls.split(",");
			for (int i = 0; i < arr.length; i++) {
				if (!TextUtils.isEmpty(arr[i])) {
					picList.add(arr[i]);
				}
			}
		}
		return picList;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0 is returned.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(content);
		dest.writeString(digest);
		dest.writeString(groupId);
		dest.writeString(uuid);
		dest.writeString(time);
		dest.writeString(outerLinkId);
		dest.writeString(interiorLinkId);
		dest.writeString(relationTaskIds);
		dest.writeString(relationDiaryIds);
		dest.writeString(coordinateStr);
		dest.writeString(commonFiles);
		dest.writeString(imageUrls);
		dest.writeString(createUserId);
		dest.writeString(name);
		dest.writeString(avatarUrl);
		dest.writeString(ratio);
	}

	/**
	 * Mirrors writeToParcel read for read. A missing or reordered read would shift every following
	 * value into the wrong field.
	 */
	private void SignCommandModel(Parcel in) {
		userId = in.readString();
		content = in.readString();
		digest = in.readString();
		groupId = in.readString();
		uuid = in.readString();
		time = in.readString();
		outerLinkId = in.readString();
		interiorLinkId = in.readString();
		relationTaskIds = in.readString();
		relationDiaryIds = in.readString();
		coordinateStr = in.readString();
		commonFiles = in.readString();
		imageUrls = in.readString();
		createUserId = in.readString();
		name = in.readString();
		avatarUrl = in.readString();
		ratio = in.readString();
	}
}
