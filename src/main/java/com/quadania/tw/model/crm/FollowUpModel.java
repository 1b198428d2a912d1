/*
 * Holds a shorter form of a follow-up entry, and parcels it so it can pass between Android
 * components. writeToParcel and the protected Parcel constructor move the same twenty-four fields
 * in the same order, which is also the order they are declared. CREATOR is the only way to build
 * an instance outside this package and its subclasses, because no public constructor exists. Apart
 * from the image URL list, every value is a single number or string. The related diary and task
 * references are single strings too.
 */
package com.quadania.tw.model.crm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FollowUpModel implements Parcelable {

    /**
     * Declaration order matches parcel order one for one, which makes a mismatch easy to spot.
     * Keep new fields in step in all three places.
     */
    private int attachmentNumber;
    private String avatarUrl;
    private long businessTime;
    private String clientId;
    private int commentNumber;
    private String content;
    private long createTime;
    private String createUserName;
    private String createUserid;
    private String customerId;
    private String customerName;
    private int damageMark;
    private int followType;
    private String interiorLinkId;
    private int isDel;
    private int offset;
    private String outerLinkId;
    /**
     * These relation fields are single Strings, while FollowUpDetailModel carries lists for the
     * same relations. This class does not define how several ids would be joined inside one
     * string.
     */
    private String relationDiaryIds;
    private String relationTaskIds;
    /**
     * updateTime is a long here, while FollowUpDetailModel keeps it as a String, so copying
     * between the two models needs a conversion.
     */
    private long updateTime;
    private String updateUserid;
    private String uploadStatus;
    private String uuid;
    private ArrayList<String> imageUrls;


    /**
     * Reads each field in the order writeToParcel wrote it. If ints, longs and strings are read
     * out of order, every later value is misread, because the parcel holds only raw values.
     */
    protected FollowUpModel(Parcel in) {
        attachmentNumber = in.readInt();
        avatarUrl = in.readString();
        businessTime = in.readLong();
        clientId = in.readString();
        commentNumber = in.readInt();
        content = in.readString();
        createTime = in.readLong();
        createUserName = in.readString();
        createUserid = in.readString();
        customerId = in.readString();
        customerName = in.readString();
        damageMark = in.readInt();
        followType = in.readInt();
        interiorLinkId = in.readString();
        isDel = in.readInt();
        offset = in.readInt();
        outerLinkId = in.readString();
        relationDiaryIds = in.readString();
        relationTaskIds = in.readString();
        updateTime = in.readLong();
        updateUserid = in.readString();
        uploadStatus = in.readString();
        uuid = in.readString();
        // A list written as null comes back as null rather than empty, so callers must check
        // before iterating.
        imageUrls = in.createStringArrayList();
    }

    /**
     * Writes every field in declaration order and ignores the flags value. Any new field needs a
     * matching read at the same position in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attachmentNumber);
        dest.writeString(avatarUrl);
        dest.writeLong(businessTime);
        dest.writeString(clientId);
        dest.writeInt(commentNumber);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeString(createUserName);
        dest.writeString(createUserid);
        dest.writeString(customerId);
        dest.writeString(customerName);
        dest.writeInt(damageMark);
        dest.writeInt(followType);
        dest.writeString(interiorLinkId);
        dest.writeInt(isDel);
        dest.writeInt(offset);
        dest.writeString(outerLinkId);
        dest.writeString(relationDiaryIds);
        dest.writeString(relationTaskIds);
        dest.writeLong(updateTime);
        dest.writeString(updateUserid);
        dest.writeString(uploadStatus);
        dest.writeString(uuid);
        dest.writeStringList(imageUrls);
    }

    /**
     * Returns 0, declaring no file descriptors in the written contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getAttachmentNumber() {
        return attachmentNumber;
    }

    public void setAttachmentNumber(int attachmentNumber) {
        this.attachmentNumber = attachmentNumber;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreateUserid() {
        return createUserid;
    }

    public void setCreateUserid(String createUserid) {
        this.createUserid = createUserid;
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

    public int getDamageMark() {
        return damageMark;
    }

    public void setDamageMark(int damageMark) {
        this.damageMark = damageMark;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public String getInteriorLinkId() {
        return interiorLinkId;
    }

    public void setInteriorLinkId(String interiorLinkId) {
        this.interiorLinkId = interiorLinkId;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getOuterLinkId() {
        return outerLinkId;
    }

    public void setOuterLinkId(String outerLinkId) {
        this.outerLinkId = outerLinkId;
    }

    public String getRelationDiaryIds() {
        return relationDiaryIds;
    }

    public void setRelationDiaryIds(String relationDiaryIds) {
        this.relationDiaryIds = relationDiaryIds;
    }

    public String getRelationTaskIds() {
        return relationTaskIds;
    }

    public void setRelationTaskIds(String relationTaskIds) {
        this.relationTaskIds = relationTaskIds;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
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

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes affect this model.
     */
    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    /**
     * Declared after the accessors, but as a static field it is set up when the class loads,
     * before any parcel can be read through it. createFromParcel delegates to the protected
     * constructor, and newArray returns an array whose slots are all null.
     */
    public static final Creator<FollowUpModel> CREATOR = new Creator<FollowUpModel>() {
        @Override
        public FollowUpModel createFromParcel(Parcel in) {
            return new FollowUpModel(in);
        }

        @Override
        public FollowUpModel[] newArray(int size) {
            return new FollowUpModel[size];
        }
    };


}
