/*
 * Carries the full record of one follow-up entry as a plain bean, and sends it between Android
 * components by flattening it into a Parcel. writeToParcel writes the scalar fields first and then
 * ten lists. The protected Parcel constructor reads them back in the same order, and CREATOR calls
 * that constructor. Apart from that path, the class is only setters and getters over the same
 * fields. Nothing is checked or derived, so values come back exactly as they were set, including
 * nulls.
 */
package com.quadania.tw.model.crm;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.SquareDetailModle;

import java.util.ArrayList;

public class FollowUpDetailModel implements Parcelable {

    /**
     * The declaration order here is not the order the fields travel in the parcel. When adding a
     * field, put its write and its read at the same position in writeToParcel and in the Parcel
     * constructor, wherever it is declared.
     */
    private String avatarUrl;
    private long businessTime;
    private String clientId;
    private int commentNumber;
    private String content;
    private long createTime;
    private String createUserid;
    private String createUserName;
    private String customerId;
    private String customerName;
    private int followType;
    private String interiorLinkId;
    private int isDel;
    private String outerLinkId;
    private String receiverIds;
    private String receiverNameS;
    private String receiverType;
    private String updateTime;
    private String updateUserid;
    private String uploadStatus;
    private String uuid;

    /**
     * Any of these lists may be null. writeStringList and writeTypedList write a null list as a -1
     * length marker, and the create calls turn that back into null. So a model sent with a null
     * list arrives with null, not with an empty list.
     */
    private ArrayList<String> imageUrls;
    private ArrayList<AudioModel> othersMediaList;
    private ArrayList<SquareDetailModle> interiorLinkList;
    private ArrayList<CommonAddModel> outerLinkList;
    private ArrayList<CommonAddModel> relationTaskList;
    private ArrayList<CommonAddModel> relationDiaryList;
    private ArrayList<CommonAddModel> coordinateList;
    private ArrayList<AudioModel> voiceMediaList;
    private ArrayList<AudioModel> videoMediaList;
    private ArrayList<FollowUpReceiverModel> cfsList;


    /**
     * Leaves every reference field null and every number at zero, ready to be filled through the
     * setters.
     */
    public FollowUpDetailModel() {

    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. A Parcel keeps no field names,
     * so one step out of order reads bytes as the wrong type and shifts every field after it.
     */
    protected FollowUpDetailModel(Parcel in) {
        businessTime = in.readLong();
        clientId = in.readString();
        commentNumber = in.readInt();
        avatarUrl = in.readString();
        content = in.readString();
        createTime = in.readLong();
        createUserName = in.readString();
        createUserid = in.readString();
        customerId = in.readString();
        customerName = in.readString();
        interiorLinkId = in.readString();
        followType = in.readInt();
        isDel = in.readInt();
        outerLinkId = in.readString();
        receiverIds = in.readString();
        receiverNameS = in.readString();
        receiverType = in.readString();
        updateTime = in.readString();
        updateUserid = in.readString();
        uploadStatus = in.readString();
        uuid = in.readString();
        imageUrls = in.createStringArrayList();
        othersMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        interiorLinkList = in.createTypedArrayList(SquareDetailModle.CREATOR);
        // The four CommonAddModel lists share one element type, so reading them in the wrong order
        // would not fail. For example, swapping the relationTaskList and relationDiaryList reads
        // would turn a model with two tasks and one diary entry into one with two diary entries
        // and one task.
        outerLinkList = in.createTypedArrayList(CommonAddModel.CREATOR);
        relationTaskList = in.createTypedArrayList(CommonAddModel.CREATOR);
        relationDiaryList = in.createTypedArrayList(CommonAddModel.CREATOR);
        coordinateList = in.createTypedArrayList(CommonAddModel.CREATOR);
        // The three AudioModel lists have the same risk. othersMediaList, voiceMediaList and
        // videoMediaList must keep their relative order on both sides.
        voiceMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        videoMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        cfsList = in.createTypedArrayList(FollowUpReceiverModel.CREATOR);
    }

    /**
     * Writes primitives and strings first and nested lists last. The flags value is not used here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(businessTime);
        dest.writeString(clientId);
        dest.writeInt(commentNumber);
        dest.writeString(avatarUrl);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeString(createUserName);
        dest.writeString(createUserid);
        dest.writeString(customerId);
        dest.writeString(customerName);
        dest.writeString(interiorLinkId);
        dest.writeInt(followType);
        dest.writeInt(isDel);
        dest.writeString(outerLinkId);
        dest.writeString(receiverIds);
        dest.writeString(receiverNameS);
        dest.writeString(receiverType);
        dest.writeString(updateTime);
        dest.writeString(updateUserid);
        dest.writeString(uploadStatus);
        dest.writeString(uuid);
        // imageUrls goes out as plain strings. Every other list writes each element through that
        // element's own writeToParcel, so the constructor must read each list with the matching
        // element CREATOR.
        dest.writeStringList(imageUrls);
        dest.writeTypedList(othersMediaList);
        dest.writeTypedList(interiorLinkList);
        dest.writeTypedList(outerLinkList);
        dest.writeTypedList(relationTaskList);
        dest.writeTypedList(relationDiaryList);
        dest.writeTypedList(coordinateList);
        dest.writeTypedList(voiceMediaList);
        dest.writeTypedList(videoMediaList);
        dest.writeTypedList(cfsList);
    }

    /**
     * Returns 0, declaring no file descriptors among the written contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel and Intent extras rebuild the model through this static field. createFromParcel hands
     * over to the Parcel constructor, and newArray returns an array of the requested size with
     * every slot null.
     */
    public static final Creator<FollowUpDetailModel> CREATOR = new Creator<FollowUpDetailModel>() {
        @Override
        public FollowUpDetailModel createFromParcel(Parcel in) {
            return new FollowUpDetailModel(in);
        }

        @Override
        public FollowUpDetailModel[] newArray(int size) {
            return new FollowUpDetailModel[size];
        }
    };

    /**
     * Returns the same CREATOR instance as getCREATOR further down.
     */
    public static Creator<FollowUpDetailModel> getCreator() {
        return CREATOR;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getBusinessTime() {
        return businessTime;
    }

    public void setBusinessTime(long businessTime) {
        this.businessTime = businessTime;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public int getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(int commentNumber) {
        this.commentNumber = commentNumber;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * List getters return the stored list itself, not a copy. Changes the caller makes to it show
     * up in this model and in anything parcelled from it afterwards.
     */
    public ArrayList<CommonAddModel> getCoordinateList() {
        return coordinateList;
    }

    public void setCoordinateList(ArrayList<CommonAddModel> coordinateList) {
        this.coordinateList = coordinateList;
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

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public static Creator<FollowUpDetailModel> getCREATOR() {
        return CREATOR;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getInteriorLinkId() {
        return interiorLinkId;
    }

    public void setInteriorLinkId(String interiorLinkId) {
        this.interiorLinkId = interiorLinkId;
    }

    public ArrayList<SquareDetailModle> getInteriorLinkList() {
        return interiorLinkList;
    }

    public void setInteriorLinkList(ArrayList<SquareDetailModle> interiorLinkList) {
        this.interiorLinkList = interiorLinkList;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public ArrayList<AudioModel> getOthersMediaList() {
        return othersMediaList;
    }

    public void setOthersMediaList(ArrayList<AudioModel> othersMediaList) {
        this.othersMediaList = othersMediaList;
    }

    public String getOuterLinkId() {
        return outerLinkId;
    }

    public void setOuterLinkId(String outerLinkId) {
        this.outerLinkId = outerLinkId;
    }

    public ArrayList<CommonAddModel> getOuterLinkList() {
        return outerLinkList;
    }

    public void setOuterLinkList(ArrayList<CommonAddModel> outerLinkList) {
        this.outerLinkList = outerLinkList;
    }

    public String getReceiverIds() {
        return receiverIds;
    }

    public void setReceiverIds(String receiverIds) {
        this.receiverIds = receiverIds;
    }

    public String getReceiverNameS() {
        return receiverNameS;
    }

    public void setReceiverNameS(String receiverNameS) {
        this.receiverNameS = receiverNameS;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public ArrayList<CommonAddModel> getRelationDiaryList() {
        return relationDiaryList;
    }

    public void setRelationDiaryList(ArrayList<CommonAddModel> relationDiaryList) {
        this.relationDiaryList = relationDiaryList;
    }

    public ArrayList<CommonAddModel> getRelationTaskList() {
        return relationTaskList;
    }

    public void setRelationTaskList(ArrayList<CommonAddModel> relationTaskList) {
        this.relationTaskList = relationTaskList;
    }

    /**
     * updateTime is a String here, unlike the long createTime and businessTime, and it travels
     * through writeString and readString.
     */
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateUserid() {
        return updateUserid;
    }

    public void setUpdateUserid(String updateUserid) {
        this.updateUserid = updateUserid;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ArrayList<AudioModel> getVideoMediaList() {
        return videoMediaList;
    }

    public void setVideoMediaList(ArrayList<AudioModel> videoMediaList) {
        this.videoMediaList = videoMediaList;
    }

    public ArrayList<AudioModel> getVoiceMediaList() {
        return voiceMediaList;
    }

    public void setVoiceMediaList(ArrayList<AudioModel> voiceMediaList) {
        this.voiceMediaList = voiceMediaList;
    }

    /**
     * cfsList is written last and read last, so a new field appended to the parcel must go after
     * it on both sides.
     */
    public ArrayList<FollowUpReceiverModel> getCfsList() {
        return cfsList;
    }

    public void setCfsList(ArrayList<FollowUpReceiverModel> cfsList) {
        this.cfsList = cfsList;
    }
}
