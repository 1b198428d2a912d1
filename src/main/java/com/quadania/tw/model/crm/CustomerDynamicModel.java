/*
 * Models one entry in a customer activity feed: a big type, a subtype, content text, an image URL,
 * the acting user name, a comment count and a business id. It keeps both a formatted date string
 * and a numeric timestamp. The constants list codes for the big type and for the subtype within
 * each group. The Parcel constructor and writeToParcel move all ten fields in one shared order so
 * an entry can travel between Android components, and getThumbImageUrl derives a thumbnail address
 * from imageUrl on demand.
 */
package com.quadania.tw.model.crm;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.utils.ImageUtils;

/**
 * 客户动态model
 */
public class CustomerDynamicModel  implements Parcelable{
    /**
     * Big-type codes for dynamicBigType; the subtype codes below are grouped under these three
     * values.
     */
    public static final int DYNA_TYPE_CONTACT = 1;//联系人动态
    public static final int DYNA_TYPE_FOLLOW = 2;//跟进动态
    public static final int DYNA_TYPE_CUSTOMER = 3;//客户动态

    /**
     * Subtype codes are distinct across groups: contact 1 to 4, follow-up 21 to 25, customer 31,
     * 32 and 34. For the follow-up and customer groups the tens digit equals the big type; for
     * example, 23 sits under 2.
     */
    public static final int SUBTYPECREATECONTACT = 1;//创建联系人
    public static final int SUBTYPEUPDATECONTACT=2;//修改联系人
    public static final int SUBTYPEDELETECONTACT = 3;//删除联系人
    public static final int SUBTYPETRANSFERCONTACT = 4;//转让联系人

    public static final int SUBTYPETELFOLLOW = 21;//跟进 打电话
    public static final int SUBTYPETELVISITFOLLOW = 22;// 约访
    public static final int SUBTYPEEMAILFOLLOW = 23;// 发邮件
    public static final int SUBTYPEOTHERSFOLLOW = 24;// 添加其他的跟进
    public static final int SUBTYPEDELETEFOLLOW = 25;// 删除跟进

    /**
     * The customer group skips 33; no constant here defines that value.
     */
    public static final int SUBTYPECREATECUSTOMER = 31;//创建客户
    public static final int SUBTYPEUPDATECUSTOMER = 32;//修改客户
    public static final int SUBTYPETRANSFERCUSTOMER = 34;//转让客户
    /**
     * createDate : String 创建时间
     * createTime : long 创建时间戳
     * dynamicBigType : int 动态大类
     * dynamicContent : String 动态内容
     * dynamicType : int 子类
     * imageUrl : String 左边图片
     * isDel : int
     * userName : String 用户名
     * followCommentCount : int 跟进动态 评论数量
     * businessId : String 业务的id
     */

    private String createDate;
    /**
     * createTime is the numeric timestamp and createDate the string form. Each is parceled on its
     * own, so setting one does not update the other.
     */
    private long createTime;
    private int dynamicBigType;
    private String dynamicContent;
    private int dynamicType;
    private String imageUrl;
    private int isDel;
    private String userName;
    /**
     * The field notes tie followCommentCount to follow-up entries, but it is stored and parceled
     * for every entry.
     */
    private int followCommentCount;
    private String businessId;

    /**
     * Reads ten fields in the exact order writeToParcel emits them. Types must also match by
     * position: reading a long where an int was written shifts every later value.
     */
    protected CustomerDynamicModel(Parcel in) {
        createDate = in.readString();
        createTime = in.readLong();
        dynamicBigType = in.readInt();
        dynamicContent = in.readString();
        dynamicType = in.readInt();
        imageUrl = in.readString();
        isDel = in.readInt();
        userName = in.readString();
        followCommentCount = in.readInt();
        businessId = in.readString();
    }

    public static final Creator<CustomerDynamicModel> CREATOR = new Creator<CustomerDynamicModel>() {
        @Override
        public CustomerDynamicModel createFromParcel(Parcel in) {
            return new CustomerDynamicModel(in);
        }

        @Override
        public CustomerDynamicModel[] newArray(int size) {
            return new CustomerDynamicModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format shared with the Parcel constructor; any new field
        // must take the same position in both methods.
        dest.writeString(createDate);
        dest.writeLong(createTime);
        dest.writeInt(dynamicBigType);
        dest.writeString(dynamicContent);
        dest.writeInt(dynamicType);
        dest.writeString(imageUrl);
        dest.writeInt(isDel);
        dest.writeString(userName);
        dest.writeInt(followCommentCount);
        dest.writeString(businessId);
    }

    public int getFollowCommentCount() {
        return followCommentCount;
    }

    public void setFollowCommentCount(int followCommentCount) {
        this.followCommentCount = followCommentCount;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDynamicBigType() {
        return dynamicBigType;
    }

    public void setDynamicBigType(int dynamicBigType) {
        this.dynamicBigType = dynamicBigType;
    }

    public String getDynamicContent() {
        return dynamicContent;
    }

    public void setDynamicContent(String dynamicContent) {
        this.dynamicContent = dynamicContent;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Derived from imageUrl via ImageUtils.thumUrl on each call; nothing is cached or parceled for
     * it.
     */
    public String getThumbImageUrl() {
        return ImageUtils.thumUrl(imageUrl);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Public no-argument constructor for building entries in code; numbers start at 0 and strings
     * at null.
     */
    public CustomerDynamicModel() {
    }

}
