/*
 * Carries a demand's ids, content, creator, times, location, network type, range, linked ids,
 * files, image urls and a ratio, and travels between components as a Parcel of twenty-five values.
 * The Parcel constructor and writeToParcel must list those values in the same order and with the
 * same types. Two getters derive values instead of returning fields: getThumbAvatarUrl passes
 * avatarUrl through ImageUtils.thumUrl, and isEnded compares endTime with the current clock.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.utils.ImageUtils;

import java.util.List;

/**
 * A group's sign-in or report demand, as created and listed.
 */
public class SignCommandModel implements Parcelable {

    private String uuid;
    private String clientId;
    private String groupId;
    private String userId;
    private String content;
    private String digest;
    /**
     * createTime is a long. endTime is compared with System.currentTimeMillis in isEnded, so there
     * it is read as epoch milliseconds, and 0 means no end time.
     */
    private long createTime;
    private String createUserId;
    private String createUserName;
    private String avatarUrl;
    private long endTime;
    /**
     * signX and signY travel as two doubles, signX first, in both Parcel methods.
     */
    private double signX;
    private double signY;
    private String signAddress;
    private String signAddressTitle;
    private String netWorkType;
    /**
     * effectiveRange is an int with no range check, and it is 0 on a new instance.
     */
    private int effectiveRange;
    private String interiorLinkId;
    private String outerLinkId;
    private String relationTaskIds;
    private String relationDiaryIds;
    private String coordinateStr;
    private String commonFiles;
    /**
     * imageUrls is the only list field. It is written with writeStringList and read with
     * createStringArrayList.
     */
    private List<String> imageUrls;
    private String ratio;

    public SignCommandModel() {
    }

    /**
     * Reads the twenty-five values in writeToParcel's order. The types must also match at each
     * position, because reading a string where a long or double was written misaligns every later
     * field.
     */
    protected SignCommandModel(Parcel in) {
        uuid = in.readString();
        clientId = in.readString();
        groupId = in.readString();
        userId = in.readString();
        content = in.readString();
        digest = in.readString();
        // createTime is read as a long, between digest and createUserId, matching writeLong on the
        // write side.
        createTime = in.readLong();
        createUserId = in.readString();
        createUserName = in.readString();
        avatarUrl = in.readString();
        // endTime is read as a long right after avatarUrl, followed by the two coordinate doubles.
        endTime = in.readLong();
        signX = in.readDouble();
        signY = in.readDouble();
        signAddress = in.readString();
        signAddressTitle = in.readString();
        netWorkType = in.readString();
        // effectiveRange is the only int, read between netWorkType and interiorLinkId.
        effectiveRange = in.readInt();
        interiorLinkId = in.readString();
        outerLinkId = in.readString();
        relationTaskIds = in.readString();
        relationDiaryIds = in.readString();
        coordinateStr = in.readString();
        commonFiles = in.readString();
        // createStringArrayList builds a new ArrayList, so the rebuilt model does not share its
        // list with the sender's. A list written as null reads back as null.
        imageUrls = in.createStringArrayList();
        ratio = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the layout the Parcel constructor depends on. A new field must be
        // added at the same position in both methods.
        dest.writeString(uuid);
        dest.writeString(clientId);
        dest.writeString(groupId);
        dest.writeString(userId);
        dest.writeString(content);
        dest.writeString(digest);
        dest.writeLong(createTime);
        dest.writeString(createUserId);
        dest.writeString(createUserName);
        dest.writeString(avatarUrl);
        dest.writeLong(endTime);
        dest.writeDouble(signX);
        dest.writeDouble(signY);
        dest.writeString(signAddress);
        dest.writeString(signAddressTitle);
        dest.writeString(netWorkType);
        dest.writeInt(effectiveRange);
        dest.writeString(interiorLinkId);
        dest.writeString(outerLinkId);
        dest.writeString(relationTaskIds);
        dest.writeString(relationDiaryIds);
        dest.writeString(coordinateStr);
        dest.writeString(commonFiles);
        // writeStringList writes the count and then each string, and a null list is written as a
        // marker that createStringArrayList turns back into null.
        dest.writeStringList(imageUrls);
        // ratio stays the last value on both sides.
        dest.writeString(ratio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor. newArray returns an array of
     * nulls.
     */
    public static final Creator<SignCommandModel> CREATOR = new Creator<SignCommandModel>() {
        @Override
        public SignCommandModel createFromParcel(Parcel in) {
            return new SignCommandModel(in);
        }

        @Override
        public SignCommandModel[] newArray(int size) {
            return new SignCommandModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getSignX() {
        return signX;
    }

    public void setSignX(double signX) {
        this.signX = signX;
    }

    public double getSignY() {
        return signY;
    }

    public void setSignY(double signY) {
        this.signY = signY;
    }

    public String getSignAddress() {
        return signAddress;
    }

    public void setSignAddress(String signAddress) {
        this.signAddress = signAddress;
    }

    public String getSignAddressTitle() {
        return signAddressTitle;
    }

    public void setSignAddressTitle(String signAddressTitle) {
        this.signAddressTitle = signAddressTitle;
    }

    public String getNetWorkType() {
        return netWorkType;
    }

    public void setNetWorkType(String netWorkType) {
        this.netWorkType = netWorkType;
    }

    public int getEffectiveRange() {
        return effectiveRange;
    }

    public void setEffectiveRange(int effectiveRange) {
        this.effectiveRange = effectiveRange;
    }

    public String getInteriorLinkId() {
        return interiorLinkId;
    }

    public void setInteriorLinkId(String interiorLinkId) {
        this.interiorLinkId = interiorLinkId;
    }

    public String getOuterLinkId() {
        return outerLinkId;
    }

    public void setOuterLinkId(String outerLinkId) {
        this.outerLinkId = outerLinkId;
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

    /**
     * Returns the stored list itself and not a copy, so changes made by callers change this model.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    /**
     * Computes the url on every call from the current avatarUrl and stores nothing. What comes
     * back when avatarUrl is null is up to ImageUtils.thumUrl.
     */
    public String getThumbAvatarUrl() {
        return ImageUtils.thumUrl(avatarUrl);
    }

    /**
     * A demand has ended once its end time has passed.
     */
    public boolean isEnded() {
        // endTime 0 or below never counts as ended. With the clock at 5000, an endTime of 4000
        // gives true, while 5000 or 6000 gives false. The answer for the same instance can change
        // from false to true as time passes.
        return endTime > 0 && endTime < System.currentTimeMillis();
    }
}
