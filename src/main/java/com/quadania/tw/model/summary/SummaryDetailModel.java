/*
 * Carries the full detail of one summary and passes it between Android components as a Parcelable.
 * It holds the text, author, period labels and receivers, plus separate lists for images, other
 * media, voice, video, inner and outer links, related tasks, related diaries and coordinates. The
 * Parcel constructor and writeToParcel move 23 values in one fixed order, so a new field must go
 * in at the same position in both. The setters keep the list references they are given, and the
 * getters return those same lists, so a caller that edits a returned list is also editing the
 * model.
 */
package com.quadania.tw.model.summary;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;

public class SummaryDetailModel implements Parcelable {
    /**
     * Android finds this static field by name when it rebuilds the object from a Parcel;
     * createFromParcel hands the Parcel to the protected constructor, and getCreator returns this
     * same instance.
     */
    public static final Parcelable.Creator<SummaryDetailModel> CREATOR = new Parcelable.Creator<SummaryDetailModel>() {
        @Override
        public SummaryDetailModel createFromParcel(Parcel source) {
            return new SummaryDetailModel(source);
        }

        @Override
        public SummaryDetailModel[] newArray(int size) {
            return new SummaryDetailModel[size];
        }
    };
    private String content;
    private long createTime;
    private String createUserid;
    private String digest;
    private String type;

    private String userAvatarUrl;
    private String userName;
    private String uuid;
    private String yearMonth;
    private String yearWeek;
    //附件
    private ArrayList<String> imageUrls;
    private ArrayList<AudioModel> othersMediaList;//其他附件
    /**
     * Stored as its own value and never derived from the list sizes in this class, so it only
     * changes through the setter or the Parcel.
     */
    private int attachmentNumber;//附件总数
    private ArrayList<SquareDetailModle> interiorLinkList;//内部链接
    private ArrayList<CommonAddModel> outerLinkList;//外部链接
    private ArrayList<CommonAddModel> relationTaskList;//关联任务
    private ArrayList<CommonAddModel> relationDiaryList;//关联心情日记
    private ArrayList<CommonAddModel> coordinateList;//坐标定位
    private ArrayList<AudioModel> voiceMediaList;//语音
    private ArrayList<AudioModel> videoMediaList;//视频
    /**
     * Receiver ids, names and type are each kept as one string; this class never splits or checks
     * them.
     */
    private String receiverIds;
    private String receiverNames;
    private String receiverType;

    public SummaryDetailModel() {
    }

    /**
     * Rebuilds the object field by field in the order writeToParcel uses: ten strings and a long,
     * then an int, a string list, eight typed lists and three strings. A list that was null when
     * written comes back as null, because writeStringList and writeTypedList write a length of -1
     * for null and the create methods return null when they read it.
     */
    protected SummaryDetailModel(Parcel in) {
        this.content = in.readString();
        this.createTime = in.readLong();
        this.createUserid = in.readString();
        this.digest = in.readString();
        this.type = in.readString();
        this.userAvatarUrl = in.readString();
        this.userName = in.readString();
        this.uuid = in.readString();
        this.yearMonth = in.readString();
        this.yearWeek = in.readString();
        this.attachmentNumber = in.readInt();
        this.imageUrls = in.createStringArrayList();
        // Each list must be read with the CREATOR of the type it was written with: AudioModel for
        // other, voice and video media, SquareDetailModle for inner links and CommonAddModel for
        // the other four lists. Using the wrong one would misread the data that follows.
        this.othersMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        this.interiorLinkList = in.createTypedArrayList(SquareDetailModle.CREATOR);
        this.outerLinkList = in.createTypedArrayList(CommonAddModel.CREATOR);
        this.relationTaskList = in.createTypedArrayList(CommonAddModel.CREATOR);
        this.relationDiaryList = in.createTypedArrayList(CommonAddModel.CREATOR);
        this.coordinateList = in.createTypedArrayList(CommonAddModel.CREATOR);
        this.voiceMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        this.videoMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        this.receiverIds = in.readString();
        this.receiverNames = in.readString();
        this.receiverType = in.readString();
    }

    /**
     * Writes every field in the same order the Parcel constructor reads them back. Swapping two
     * lines here without swapping them there would give wrong values after unparcelling, or fail
     * to read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeLong(this.createTime);
        dest.writeString(this.createUserid);
        dest.writeString(this.digest);
        dest.writeString(this.type);
        dest.writeString(this.userAvatarUrl);
        dest.writeString(this.userName);
        dest.writeString(this.uuid);
        dest.writeString(this.yearMonth);
        dest.writeString(this.yearWeek);
        dest.writeInt(this.attachmentNumber);
        // Lists are written after the scalar fields and before the receiver strings; an element
        // type's own writeToParcel decides how many bytes each item takes.
        dest.writeStringList(this.imageUrls);
        dest.writeTypedList(this.othersMediaList);
        dest.writeTypedList(this.interiorLinkList);
        dest.writeTypedList(this.outerLinkList);
        dest.writeTypedList(this.relationTaskList);
        dest.writeTypedList(this.relationDiaryList);
        dest.writeTypedList(this.coordinateList);
        dest.writeTypedList(this.voiceMediaList);
        dest.writeTypedList(this.videoMediaList);
        dest.writeString(this.receiverIds);
        dest.writeString(this.receiverNames);
        dest.writeString(this.receiverType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the same static CREATOR for callers that want it through a method.
     */
    public static Creator<SummaryDetailModel> getCreator() {
        return CREATOR;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserid() {
        return createUserid;
    }

    public void setCreateUserid(String createUserid) {
        this.createUserid = createUserid;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    /**
     * Passes the stored avatar URL to ImageUtils.bigUrl on every call and caches nothing, so a
     * later setUserAvatarUrl changes what this returns.
     */
    public String getBigUserAvatarUrl() {
        return ImageUtils.bigUrl(userAvatarUrl);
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

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public String getYearWeek() {
        return yearWeek;
    }

    public void setYearWeek(String yearWeek) {
        this.yearWeek = yearWeek;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Keeps the caller's list object as it is; later changes to that list show up in this model
     * and in what writeToParcel writes.
     */
    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ArrayList<AudioModel> getOthersMediaList() {
        return othersMediaList;
    }

    public void setOthersMediaList(ArrayList<AudioModel> othersMediaList) {
        this.othersMediaList = othersMediaList;
    }

    public int getAttachmentNumber() {
        return attachmentNumber;
    }

    public void setAttachmentNumber(int attachmentNumber) {
        this.attachmentNumber = attachmentNumber;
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

    public String getReceiverIds() {
        return receiverIds;
    }

    public void setReceiverIds(String receiverIds) {
        this.receiverIds = receiverIds;
    }

    public String getReceiverNames() {
        return receiverNames;
    }

    public void setReceiverNames(String receiverNames) {
        this.receiverNames = receiverNames;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }
}
