/*
 * Holds one group sign record as a mutable bean and moves it between Android components through a
 * Parcel. It carries scalar fields, plus typed lists of media, link, task, diary and coordinate
 * entries whose element types supply their own CREATORs. writeToParcel and the Parcel constructor
 * walk the fields in one fixed sequence, so the two must always change together. The CREATOR calls
 * the Parcel constructor, while the public no-arg constructor and setters fill an instance by
 * hand. getThumbAvatarUrl derives a URL from avatarUrl through ImageUtils on every call.
 */
package com.quadania.tw.model.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every setter stores the given reference as is and every getter returns the stored one, so a list
 * handed in or out stays shared with the caller and later edits on either side show up in this
 * model.
 */
public class GroupSignDemandModel implements Parcelable {

    private long createTime;
    private int invalidNumber;
    private String relationDiaryIds;
    private String outerLinkId;
    private double signX;
    private String digest;
    private int validNumber;
    private long endTime;
    private double signY;
    private String clientId;
    private String yearMonthDay;
    private String content;
    private String groupId;
    /**
     * Kept as an int rather than a boolean and parceled with writeInt/readInt, so any integer
     * value survives a round trip unchanged.
     */
    private int isDel;
    private String createUserName;
    private String netWorkType;
    private String signAddress;
    private String ratio;
    private String avatarUrl;
    private String uuid;
    private String relationTaskIds;
    private String interiorLinkId;
    private int effectiveRange;
    private int attachmentNumber;
    private String createUserId;
    /**
     * Parceled as a single byte; on reading, any nonzero byte becomes true.
     */
    private boolean isEnded;
    /**
     * Declared as List but rebuilt as an ArrayList by createStringArrayList; a null list is
     * written as a null marker and reads back as null.
     */
    private List<String> imageUrls;

    /**
     * Like the other typed lists, a null value here is written by writeTypedList as a null marker
     * and comes back null, not as an empty list.
     */
    private ArrayList<AudioModel> othersMediaList;
    private ArrayList<SquareDetailModle> interiorLinkList;//内部链接
    private ArrayList<CommonAddModel> outerLinkList;//外部链接
    private ArrayList<CommonAddModel> relationTaskList;//关联任务
    private ArrayList<CommonAddModel> relationDiaryList;//关联日志
    private ArrayList<CommonAddModel> coordinateList;//协同人
    private ArrayList<AudioModel> voiceMediaList;//语音附件
    private ArrayList<AudioModel> videoMediaList;//视频附件
    private String coordinateIds;
    private String groupName;
    private String signAddressTitle;


    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel holds no field
     * names. Inserting, dropping or reordering a read on one side only shifts every later read
     * onto the wrong bytes. For example, the string read for digest would then be taken from the
     * bytes written for signX.
     */
    protected GroupSignDemandModel(Parcel in) {
        createTime = in.readLong();
        invalidNumber = in.readInt();
        relationDiaryIds = in.readString();
        outerLinkId = in.readString();
        signX = in.readDouble();
        digest = in.readString();
        validNumber = in.readInt();
        endTime = in.readLong();
        signY = in.readDouble();
        clientId = in.readString();
        yearMonthDay = in.readString();
        content = in.readString();
        groupId = in.readString();
        isDel = in.readInt();
        createUserName = in.readString();
        netWorkType = in.readString();
        signAddress = in.readString();
        ratio = in.readString();
        avatarUrl = in.readString();
        uuid = in.readString();
        relationTaskIds = in.readString();
        interiorLinkId = in.readString();
        effectiveRange = in.readInt();
        attachmentNumber = in.readInt();
        createUserId = in.readString();
        // Mirrors the byte written for isEnded: 1 gives true and 0 gives false.
        isEnded = in.readByte() != 0;
        imageUrls = in.createStringArrayList();
        // Each list must use the CREATOR of the element type that writeTypedList wrote at the same
        // position. outerLinkList, relationTaskList, relationDiaryList and coordinateList all use
        // CommonAddModel, so swapping two of them between reader and writer would raise no error
        // and would silently exchange their contents.
        othersMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        interiorLinkList = in.createTypedArrayList(SquareDetailModle.CREATOR);
        outerLinkList = in.createTypedArrayList(CommonAddModel.CREATOR);
        relationTaskList = in.createTypedArrayList(CommonAddModel.CREATOR);
        relationDiaryList = in.createTypedArrayList(CommonAddModel.CREATOR);
        coordinateList = in.createTypedArrayList(CommonAddModel.CREATOR);
        voiceMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        videoMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        // These three strings come after all the lists, so they are read only once every list has
        // been consumed.
        coordinateIds = in.readString();
        groupName = in.readString();
        signAddressTitle = in.readString();
    }

    /**
     * The write order here is the contract for the Parcel constructor. flags is not consulted, so
     * the output is the same for any flags value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createTime);
        dest.writeInt(invalidNumber);
        dest.writeString(relationDiaryIds);
        dest.writeString(outerLinkId);
        dest.writeDouble(signX);
        dest.writeString(digest);
        dest.writeInt(validNumber);
        dest.writeLong(endTime);
        dest.writeDouble(signY);
        dest.writeString(clientId);
        dest.writeString(yearMonthDay);
        dest.writeString(content);
        dest.writeString(groupId);
        dest.writeInt(isDel);
        dest.writeString(createUserName);
        dest.writeString(netWorkType);
        dest.writeString(signAddress);
        dest.writeString(ratio);
        dest.writeString(avatarUrl);
        dest.writeString(uuid);
        dest.writeString(relationTaskIds);
        dest.writeString(interiorLinkId);
        dest.writeInt(effectiveRange);
        dest.writeInt(attachmentNumber);
        dest.writeString(createUserId);
        // A boolean is stored as one byte, 1 for true and 0 for false, because it is written with
        // writeByte.
        dest.writeByte((byte) (isEnded ? 1 : 0));
        // writeStringList pairs with createStringArrayList in the constructor.
        dest.writeStringList(imageUrls);
        // writeTypedList has each non-null element write itself in turn, so element classes
        // control their own share of the stream.
        dest.writeTypedList(othersMediaList);
        dest.writeTypedList(interiorLinkList);
        dest.writeTypedList(outerLinkList);
        dest.writeTypedList(relationTaskList);
        dest.writeTypedList(relationDiaryList);
        dest.writeTypedList(coordinateList);
        dest.writeTypedList(voiceMediaList);
        dest.writeTypedList(videoMediaList);
        dest.writeString(coordinateIds);
        dest.writeString(groupName);
        dest.writeString(signAddressTitle);
    }

    /**
     * Returning 0 marks that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds an instance through the Parcel constructor; newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<GroupSignDemandModel> CREATOR = new Creator<GroupSignDemandModel>() {
        @Override
        public GroupSignDemandModel createFromParcel(Parcel in) {
            return new GroupSignDemandModel(in);
        }

        @Override
        public GroupSignDemandModel[] newArray(int size) {
            return new GroupSignDemandModel[size];
        }
    };

    /**
     * Returns the stored list itself, so callers that modify it change this model directly.
     */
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
     * May return null, for example after the no-arg constructor or after a null list came through
     * a Parcel.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getInvalidNumber() {
        return invalidNumber;
    }

    public void setInvalidNumber(int invalidNumber) {
        this.invalidNumber = invalidNumber;
    }

    public String getRelationDiaryIds() {
        return relationDiaryIds;
    }

    public void setRelationDiaryIds(String relationDiaryIds) {
        this.relationDiaryIds = relationDiaryIds;
    }

    public String getOuterLinkId() {
        return outerLinkId;
    }

    public void setOuterLinkId(String outerLinkId) {
        this.outerLinkId = outerLinkId;
    }

    public double getSignX() {
        return signX;
    }

    public void setSignX(double signX) {
        this.signX = signX;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public int getValidNumber() {
        return validNumber;
    }

    public void setValidNumber(int validNumber) {
        this.validNumber = validNumber;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getSignY() {
        return signY;
    }

    public void setSignY(double signY) {
        this.signY = signY;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getYearMonthDay() {
        return yearMonthDay;
    }

    public void setYearMonthDay(String yearMonthDay) {
        this.yearMonthDay = yearMonthDay;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getNetWorkType() {
        return netWorkType;
    }

    public void setNetWorkType(String netWorkType) {
        this.netWorkType = netWorkType;
    }

    public String getSignAddress() {
        return signAddress;
    }

    public void setSignAddress(String signAddress) {
        this.signAddress = signAddress;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Recomputed on each call from the current avatarUrl, so a later setAvatarUrl changes this
     * result too; what a null avatarUrl yields depends on ImageUtils.thumUrl.
     */
    public String getThumbAvatarUrl() {
        return ImageUtils.thumUrl(avatarUrl);
    }


    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRelationTaskIds() {
        return relationTaskIds;
    }

    public void setRelationTaskIds(String relationTaskIds) {
        this.relationTaskIds = relationTaskIds;
    }

    public String getInteriorLinkId() {
        return interiorLinkId;
    }

    public void setInteriorLinkId(String interiorLinkId) {
        this.interiorLinkId = interiorLinkId;
    }

    public int getEffectiveRange() {
        return effectiveRange;
    }

    public void setEffectiveRange(int effectiveRange) {
        this.effectiveRange = effectiveRange;
    }

    public int getAttachmentNumber() {
        return attachmentNumber;
    }

    public void setAttachmentNumber(int attachmentNumber) {
        this.attachmentNumber = attachmentNumber;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    /**
     * Boolean getter named isEnded with the matching setter setEnded, following the bean
     * convention for a boolean property.
     */
    public boolean isEnded() {
        return isEnded;
    }

    public void setEnded(boolean ended) {
        isEnded = ended;
    }


    /**
     * Leaves every object field null, numbers at 0 and isEnded false; writing such an instance
     * puts null markers for all strings and lists into the parcel.
     */
    public GroupSignDemandModel() {

    }

    /**
     * Covers only the scalar fields from createTime through createUserId; isEnded, imageUrls, the
     * typed lists, coordinateIds, groupName and signAddressTitle are not included in the text.
     */
    @Override
    public String toString() {
        return "GroupSignDemandModel{" +
                "createTime=" + createTime +
                ", invalidNumber=" + invalidNumber +
                ", relationDiaryIds='" + relationDiaryIds + '\'' +
                ", outerLinkId='" + outerLinkId + '\'' +
                ", signX=" + signX +
                ", digest='" + digest + '\'' +
                ", validNumber=" + validNumber +
                ", endTime=" + endTime +
                ", signY=" + signY +
                ", clientId='" + clientId + '\'' +
                ", yearMonthDay='" + yearMonthDay + '\'' +
                ", content='" + content + '\'' +
                ", groupId='" + groupId + '\'' +
                ", isDel=" + isDel +
                ", createUserName='" + createUserName + '\'' +
                ", netWorkType='" + netWorkType + '\'' +
                ", signAddress='" + signAddress + '\'' +
                ", ratio='" + ratio + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", uuid='" + uuid + '\'' +
                ", relationTaskIds='" + relationTaskIds + '\'' +
                ", interiorLinkId='" + interiorLinkId + '\'' +
                ", effectiveRange=" + effectiveRange +
                ", attachmentNumber=" + attachmentNumber +
                ", createUserId=" + createUserId +
                '}';
    }

    /**
     * Kept separately from coordinateList and parceled on its own; setting either one leaves the
     * other untouched.
     */
    public String getCoordinateIds() {
        return coordinateIds;
    }

    public void setCoordinateIds(String coordinateIds) {
        this.coordinateIds = coordinateIds;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Last value in the parcel sequence, so any new field that is appended belongs after it in
     * both writeToParcel and the Parcel constructor.
     */
    public String getSignAddressTitle() {
        return signAddressTitle;
    }

    public void setSignAddressTitle(String signAddressTitle) {
        this.signAddressTitle = signAddressTitle;
    }
}
