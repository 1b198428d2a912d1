/*
 * Carries one record's attributes as flat fields, mostly String with a few int, each exposed
 * through a get/set pair, and moves them between components as a Parcelable. The parcel
 * constructor and writeToParcel handle the fields in one fixed sequence. Each read must match its
 * write in both position and type, so adding, removing or reordering a field means changing both
 * methods together, or every later value lands in the wrong field. toString prints every field for
 * logging.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SquareCommentModel implements Parcelable{

    /**
     * First value in both parcel sequences. The accessors keep this spelling, getAbstrt and
     * setAbstrt.
     */
    private String abstrt;
    private String allowShare;
    private String alreadySendSystemNoti;
    /**
     * category and categoryName are independent strings; nothing in this class keeps them
     * consistent with each other.
     */
    private String category;

    private String categoryName;
    private String clientId;
    /**
     * A String, unlike favoriteCnt, forwardCnt and praiseCnt, which are int. It therefore goes
     * through writeString/readString and can be null.
     */
    private String comentCnt;
    private String createDatetime;
    /**
     * deleted (String) and isDeleted (int) are separate fields with separate accessors, so setting
     * one leaves the other unchanged.
     */
    private String deleted;
    private String distillate;
    /**
     * The int fields default to 0 when not set, travel with writeInt/readInt and can never be
     * null, unlike the String fields.
     */
    private int distillateWeight;
    private String dsId;
    private int favoriteCnt;
    private int forwardCnt;
    private String fromWho;
    private String hotspot;
    private String icon;
    /**
     * Plain String that is neither parsed nor checked for uniqueness here.
     */
    private String id;
    private String interiorLinkId;
    private int isDeleted;
    private String lastUpdateDatetime;
    private String menuId;
    private String mondo;
    private String openUnreadResult;
    private String outerLinkId;
    private int praiseCnt;
    private String relationDiaryIds;
    private String relationTaskIds;
    private String senderAvatarUrl;
    private String senderId;
    private String stickyPost;
    private String themeType;
    private String title;
    private String usingUnread;
    /**
     * viewCnt is a String while viewManCnt is an int, so the two use different parcel calls.
     */
    private String viewCnt;
    private int viewManCnt;

    /**
     * Leaves every String field null and every int field 0 until the setters run.
     */
    public SquareCommentModel() {
    }

    /**
     * Reads in the order writeToParcel writes. For example, distillate is the tenth value, a
     * String, and distillateWeight is the eleventh, an int; both methods must keep that order and
     * those types.
     */
    protected SquareCommentModel(Parcel in) {
        abstrt = in.readString();
        allowShare = in.readString();
        alreadySendSystemNoti = in.readString();
        category = in.readString();
        categoryName = in.readString();
        clientId = in.readString();
        comentCnt = in.readString();
        createDatetime = in.readString();
        deleted = in.readString();
        distillate = in.readString();
        // First int in the sequence. Reading it with readString would misalign every field after
        // it.
        distillateWeight = in.readInt();
        dsId = in.readString();
        favoriteCnt = in.readInt();
        forwardCnt = in.readInt();
        fromWho = in.readString();
        hotspot = in.readString();
        icon = in.readString();
        id = in.readString();
        interiorLinkId = in.readString();
        // int read at the same position where writeToParcel calls writeInt(isDeleted), between
        // interiorLinkId and lastUpdateDatetime.
        isDeleted = in.readInt();
        lastUpdateDatetime = in.readString();
        menuId = in.readString();
        mondo = in.readString();
        openUnreadResult = in.readString();
        outerLinkId = in.readString();
        // praiseCnt is the int that falls between the String fields outerLinkId and
        // relationDiaryIds in both sequences.
        praiseCnt = in.readInt();
        relationDiaryIds = in.readString();
        relationTaskIds = in.readString();
        senderAvatarUrl = in.readString();
        senderId = in.readString();
        stickyPost = in.readString();
        themeType = in.readString();
        title = in.readString();
        usingUnread = in.readString();
        viewCnt = in.readString();
        // Last value read. It must stay last to match the final writeInt in writeToParcel.
        viewManCnt = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so String fields that were never set come back as null after
        // the round trip.
        dest.writeString(abstrt);
        dest.writeString(allowShare);
        dest.writeString(alreadySendSystemNoti);
        dest.writeString(category);
        dest.writeString(categoryName);
        dest.writeString(clientId);
        dest.writeString(comentCnt);
        dest.writeString(createDatetime);
        dest.writeString(deleted);
        dest.writeString(distillate);
        // Each writeInt here pairs with a readInt at the same position in the parcel constructor.
        dest.writeInt(distillateWeight);
        dest.writeString(dsId);
        dest.writeInt(favoriteCnt);
        dest.writeInt(forwardCnt);
        dest.writeString(fromWho);
        dest.writeString(hotspot);
        dest.writeString(icon);
        dest.writeString(id);
        dest.writeString(interiorLinkId);
        dest.writeInt(isDeleted);
        dest.writeString(lastUpdateDatetime);
        dest.writeString(menuId);
        dest.writeString(mondo);
        dest.writeString(openUnreadResult);
        dest.writeString(outerLinkId);
        dest.writeInt(praiseCnt);
        dest.writeString(relationDiaryIds);
        dest.writeString(relationTaskIds);
        dest.writeString(senderAvatarUrl);
        dest.writeString(senderId);
        dest.writeString(stickyPost);
        dest.writeString(themeType);
        dest.writeString(title);
        dest.writeString(usingUnread);
        dest.writeString(viewCnt);
        // Final write; anything added after it must also be read after viewManCnt.
        dest.writeInt(viewManCnt);
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<SquareCommentModel> CREATOR = new Creator<SquareCommentModel>() {
        @Override
        public SquareCommentModel createFromParcel(Parcel in) {
            return new SquareCommentModel(in);
        }

        @Override
        public SquareCommentModel[] newArray(int size) {
            return new SquareCommentModel[size];
        }
    };

    /**
     * The accessors do no validation or conversion. Text-valued counts such as comentCnt and
     * viewCnt come back exactly as stored, possibly null.
     */
    public String getAbstrt() {
        return abstrt;
    }

    public void setAbstrt(String abstrt) {
        this.abstrt = abstrt;
    }

    public String getAllowShare() {
        return allowShare;
    }

    public void setAllowShare(String allowShare) {
        this.allowShare = allowShare;
    }

    public String getAlreadySendSystemNoti() {
        return alreadySendSystemNoti;
    }

    public void setAlreadySendSystemNoti(String alreadySendSystemNoti) {
        this.alreadySendSystemNoti = alreadySendSystemNoti;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getComentCnt() {
        return comentCnt;
    }

    public void setComentCnt(String comentCnt) {
        this.comentCnt = comentCnt;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getDistillate() {
        return distillate;
    }

    public void setDistillate(String distillate) {
        this.distillate = distillate;
    }

    public int getDistillateWeight() {
        return distillateWeight;
    }

    public void setDistillateWeight(int distillateWeight) {
        this.distillateWeight = distillateWeight;
    }

    public String getDsId() {
        return dsId;
    }

    public void setDsId(String dsId) {
        this.dsId = dsId;
    }

    public int getFavoriteCnt() {
        return favoriteCnt;
    }

    public void setFavoriteCnt(int favoriteCnt) {
        this.favoriteCnt = favoriteCnt;
    }

    public int getForwardCnt() {
        return forwardCnt;
    }

    public void setForwardCnt(int forwardCnt) {
        this.forwardCnt = forwardCnt;
    }

    public String getFromWho() {
        return fromWho;
    }

    public void setFromWho(String fromWho) {
        this.fromWho = fromWho;
    }

    public String getHotspot() {
        return hotspot;
    }

    public void setHotspot(String hotspot) {
        this.hotspot = hotspot;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInteriorLinkId() {
        return interiorLinkId;
    }

    public void setInteriorLinkId(String interiorLinkId) {
        this.interiorLinkId = interiorLinkId;
    }

    /**
     * Returns the int field, which does not depend on getDeleted's String.
     */
    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getLastUpdateDatetime() {
        return lastUpdateDatetime;
    }

    public void setLastUpdateDatetime(String lastUpdateDatetime) {
        this.lastUpdateDatetime = lastUpdateDatetime;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMondo() {
        return mondo;
    }

    public void setMondo(String mondo) {
        this.mondo = mondo;
    }

    public String getOpenUnreadResult() {
        return openUnreadResult;
    }

    public void setOpenUnreadResult(String openUnreadResult) {
        this.openUnreadResult = openUnreadResult;
    }

    public String getOuterLinkId() {
        return outerLinkId;
    }

    public void setOuterLinkId(String outerLinkId) {
        this.outerLinkId = outerLinkId;
    }

    public int getPraiseCnt() {
        return praiseCnt;
    }

    public void setPraiseCnt(int praiseCnt) {
        this.praiseCnt = praiseCnt;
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

    public String getSenderAvatarUrl() {
        return senderAvatarUrl;
    }

    public void setSenderAvatarUrl(String senderAvatarUrl) {
        this.senderAvatarUrl = senderAvatarUrl;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getStickyPost() {
        return stickyPost;
    }

    public void setStickyPost(String stickyPost) {
        this.stickyPost = stickyPost;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsingUnread() {
        return usingUnread;
    }

    public void setUsingUnread(String usingUnread) {
        this.usingUnread = usingUnread;
    }

    /**
     * Returns the stored text as is; callers that need a number must parse it themselves.
     */
    public String getViewCnt() {
        return viewCnt;
    }

    public void setViewCnt(String viewCnt) {
        this.viewCnt = viewCnt;
    }

    public int getViewManCnt() {
        return viewManCnt;
    }

    public void setViewManCnt(int viewManCnt) {
        this.viewManCnt = viewManCnt;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, quoting Strings and leaving ints bare. A null
        // String appears as 'null' between the quotes.
        return "SquareCommentModel{" +
                "abstrt='" + abstrt + '\'' +
                ", allowShare='" + allowShare + '\'' +
                ", alreadySendSystemNoti='" + alreadySendSystemNoti + '\'' +
                ", category='" + category + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", clientId='" + clientId + '\'' +
                ", comentCnt='" + comentCnt + '\'' +
                ", createDatetime='" + createDatetime + '\'' +
                ", deleted='" + deleted + '\'' +
                ", distillate='" + distillate + '\'' +
                ", distillateWeight=" + distillateWeight +
                ", dsId='" + dsId + '\'' +
                ", favoriteCnt=" + favoriteCnt +
                ", forwardCnt=" + forwardCnt +
                ", fromWho='" + fromWho + '\'' +
                ", hotspot='" + hotspot + '\'' +
                ", icon='" + icon + '\'' +
                ", id='" + id + '\'' +
                ", interiorLinkId='" + interiorLinkId + '\'' +
                ", isDeleted=" + isDeleted +
                ", lastUpdateDatetime='" + lastUpdateDatetime + '\'' +
                ", menuId='" + menuId + '\'' +
                ", mondo='" + mondo + '\'' +
                ", openUnreadResult='" + openUnreadResult + '\'' +
                ", outerLinkId='" + outerLinkId + '\'' +
                ", praiseCnt=" + praiseCnt +
                ", relationDiaryIds='" + relationDiaryIds + '\'' +
                ", relationTaskIds='" + relationTaskIds + '\'' +
                ", senderAvatarUrl='" + senderAvatarUrl + '\'' +
                ", senderId='" + senderId + '\'' +
                ", stickyPost='" + stickyPost + '\'' +
                ", themeType='" + themeType + '\'' +
                ", title='" + title + '\'' +
                ", usingUnread='" + usingUnread + '\'' +
                ", viewCnt='" + viewCnt + '\'' +
                ", viewManCnt=" + viewManCnt +
                '}';
    }
}
