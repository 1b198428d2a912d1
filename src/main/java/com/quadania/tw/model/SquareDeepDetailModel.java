/*
 * Holds the full detail of one feed post, covering its body, counters, praisers, comments,
 * participants, survey report, time window and receiver and permission flags, and carries it
 * across Android components as a Parcelable. writeToParcel and the private Parcel constructor must
 * visit the fields in the same order. Each boolean travels as an int of 1 or 0, and the reading
 * side treats only 1 as true. Nested models are written with their own Parcelable code, and the
 * reading side uses their CREATOR objects or class loader. The getters and setters just store and
 * return values, except getFromUserAvatarUrl, which returns a thumbnail URL.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 微动态详情实体类
 */
public class SquareDeepDetailModel implements Parcelable {

    private String senderId;

    private String fromUsername;

    /**
     * Kept as a String both in memory and in the parcel, not as a boolean.
     */
    private String isMoreChoice;

    /**
     * 是否允许分享
     * */
    private boolean allowShare;

    /**
     * 是否收藏
     * */
    private boolean isCollect;

    /**
     * 分类
     */
    private String category;

    /**
     * 是否允许查看详情
     */
    private boolean allowLookDetail;

    /**
     * 是否允许查看结果
     */
    private boolean allowLookResult;

    /**
     * 当前时间
     */
    private long currentTime;

    /**
     * 是否参与
     * */
    private String participated;

    private String fromUserAvatarUrl;

    /**
     * 是否已经回复过
     * */
    private boolean alreadyAnswer;

    /**
     * 是否过期
     * */
    private boolean alreadyFinish;

    /**
     * 微动态标题
     */
    private String title;

    /**
     * Written first and read first in the parcel, so it anchors the field order.
     */
    private long createTime;

    /**
     * Nested model written with writeParcelable, which records its class so readParcelable can
     * rebuild it; it may be null.
     */
    private SquareNewsModel body;

    private String signature;

    private String groupId;

    private List<SquarePraisersModel> praisers;

    private int praiseCnt;

    private int comentCnt;

    private int favoriteCnt;

    private int forwardCnt;

    /**
     * Each comment is parceled through SquareCommentsModel's own writeToParcel and rebuilt with
     * its CREATOR.
     */
    private List<SquareCommentsModel> comments;

    private List<SquareParticipantsModel> participants;

    /**
     * 是否点赞过
     * */
    private String praised;

    /**
     * 到期时间
     * */
    private long dtEnd;

    private long remindTime;

    /**
     * 开始时间
     * */
    private long dtStart;

    /**
     * 报名开始时间
     * */
    private long dtEnrollStart;

    /**
     * 报名结束时间
     * */
    private long dtEnrollEnd;

    /**
     * 接收人名
     * */
    private String receiverNames;

    /**
     * 接收人id
     * */
    private String receiverIds;

    /**
     * The accessors appear here, and the field is declared just below them.
     */
    public int getUnReadCnt() {
        return unReadCnt;
    }

    public void setUnReadCnt(int unReadCnt) {
        this.unReadCnt = unReadCnt;
    }

    /**
     * Travels in the parcel between openUnreadResult and allowShare.
     */
    private int unReadCnt;

    /**
     * 阅读总人数
     * */
    private int viewManCnt;

    /**
     * 上限人数
     * */
    private int upperLimit;

    /**
     * 当前状态
     * */
    private String status;

    /**
     * 类型
     * */
    private String receiverType;

    /**
     * 是否采用未读 1=是  0=否
     * */
    private int usingUnread;

    /**
     * 是否可以退群
     * */
    private boolean whetherBowOut = true;

    /**
     * 阅读人数
     */
    private int viewCnt;

    private int surveyId;

    /**
     * 问卷调查统计
     * */
    private List<VoteModel> questionReport;

    private String selectedOption;

    /**
     * 是否允许查看未读人名单 1=是  0=否
     * */
    private int openUnreadResult;

    private String companyId;

    private String themeType;

    private int parCnt;


    public int getUsingUnread() {
        return usingUnread;
    }

    public void setUsingUnread(int usingUnread) {
        this.usingUnread = usingUnread;
    }

    public int getOpenUnreadResult() {
        return openUnreadResult;
    }

    public void setOpenUnreadResult(int openUnreadResult) {
        this.openUnreadResult = openUnreadResult;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * The field starts as true for objects made with the no-argument constructor, but the Parcel
     * constructor overwrites it with the stored flag.
     */
    public boolean isWhetherBowOut() {
        return whetherBowOut;
    }

    public void setWhetherBowOut(boolean whetherBowOut) {
        this.whetherBowOut = whetherBowOut;
    }

    public String getReceiverNames() {
        return receiverNames;
    }

    public void setReceiverNames(String receiverNames) {
        this.receiverNames = receiverNames;
    }

    public int getParCnt() {
        return parCnt;
    }

    public void setParCnt(int parCnt) {
        this.parCnt = parCnt;
    }

    public boolean isAllowLookDetail() {
        return allowLookDetail;
    }

    public void setAllowLookDetail(boolean allowLookDetail) {
        this.allowLookDetail = allowLookDetail;
    }

    public String getIsMoreChoice() {
        return isMoreChoice;
    }

    public void setIsMoreChoice(String isMoreChoice) {
        this.isMoreChoice = isMoreChoice;
    }

    public int getViewManCnt() {
        return viewManCnt;
    }

    public void setViewManCnt(int viewManCnt) {
        this.viewManCnt = viewManCnt;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    public boolean isAlreadyAnswer() {
        return alreadyAnswer;
    }

    public void setAlreadyAnswer(boolean alreadyAnswer) {
        this.alreadyAnswer = alreadyAnswer;
    }

    public boolean isAlreadyFinish() {
        return alreadyFinish;
    }

    public void setAlreadyFinish(boolean alreadyFinish) {
        this.alreadyFinish = alreadyFinish;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    /**
     * Leaves every field at its Java default, except whetherBowOut, which is initialized to true.
     */
    public SquareDeepDetailModel() {
    }

    public boolean isAllowLookResult() {
        return allowLookResult;
    }

    public void setAllowLookResult(boolean allowLookResult) {
        this.allowLookResult = allowLookResult;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public List<VoteModel> getQuestionReport() {
        return questionReport;
    }

    public void setQuestionReport(List<VoteModel> questionReport) {
        this.questionReport = questionReport;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }

    public String getReceiverIds() {
        return receiverIds;
    }

    public void setReceiverIds(String receiverIds) {
        this.receiverIds = receiverIds;
    }

    public long getDtStart() {
        return dtStart;
    }

    public void setDtStart(long dtStart) {
        this.dtStart = dtStart;
    }

    public long getDtEnd() {
        return dtEnd;
    }

    public void setDtEnd(long dtEnd) {
        this.dtEnd = dtEnd;
    }

    public long getDtEnrollStart() {
        return dtEnrollStart;
    }

    public void setDtEnrollStart(long dtEnrollStart) {
        this.dtEnrollStart = dtEnrollStart;
    }

    public long getDtEnrollEnd() {
        return dtEnrollEnd;
    }

    public void setDtEnrollEnd(long dtEnrollEnd) {
        this.dtEnrollEnd = dtEnrollEnd;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPraised() {
        return praised;
    }

    public void setPraised(String praised) {
        this.praised = praised;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getParticipated() {
        return participated;
    }

    public void setParticipated(String participated) {
        this.participated = participated;
    }

    /**
     * Returns ImageUtils.thumUrl of the stored URL, not the raw value; writeToParcel writes the
     * raw field, so an unparceled copy returns the same thumbnail.
     */
    public String getFromUserAvatarUrl() {
        return ImageUtils.thumUrl(this.fromUserAvatarUrl);
    }

    public void setFromUserAvatarUrl(String fromUserAvatarUrl) {
        this.fromUserAvatarUrl = fromUserAvatarUrl;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SquareNewsModel getBody() {
        return body;
    }

    public void setBody(SquareNewsModel body) {
        this.body = body;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public List<SquarePraisersModel> getPraisers() {
        return praisers;
    }

    public void setPraisers(List<SquarePraisersModel> praisers) {
        this.praisers = praisers;
    }

    public int getPraiseCnt() {
        return praiseCnt;
    }

    public void setPraiseCnt(int praiseCnt) {
        this.praiseCnt = praiseCnt;
    }

    public int getComentCnt() {
        return comentCnt;
    }

    public void setComentCnt(int comentCnt) {
        this.comentCnt = comentCnt;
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

    public List<SquareCommentsModel> getComments() {
        return comments;
    }

    public void setComments(List<SquareCommentsModel> comments) {
        this.comments = comments;
    }

    public List<SquareParticipantsModel> getParticipants() {
        return participants;
    }

    public void setParticipants(List<SquareParticipantsModel> participants) {
        this.participants = participants;
    }

    public int getViewCnt() {
        return viewCnt;
    }

    public void setViewCnt(int viewCnt) {
        this.viewCnt = viewCnt;
    }

    public boolean isAllowShare() {
        return allowShare;
    }

    public void setAllowShare(boolean allowShare) {
        this.allowShare = allowShare;
    }

    public String getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }

    /**
     * Returns the same shared CREATOR instance that Parcel uses.
     */
    public static Parcelable.Creator<SquareDeepDetailModel> getCreator() {
        return CREATOR;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field writes a file descriptor into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.createTime);
        out.writeString(this.title);
        // Passing flags on lets the nested SquareNewsModel see the same write flags.
        out.writeParcelable(this.body, flags);
        out.writeString(this.category);
        out.writeString(this.signature);
        out.writeInt(this.praiseCnt);
        // writeTypedList writes a count followed by each element's own parcel data, and it handles
        // a null list by writing a marker instead of elements.
        out.writeTypedList(this.praisers);
        out.writeInt(this.comentCnt);
        out.writeInt(this.favoriteCnt);
        out.writeInt(this.forwardCnt);
        out.writeTypedList(this.comments);
        out.writeTypedList(this.participants);
        out.writeString(this.fromUserAvatarUrl);
        out.writeString(this.groupId);
        out.writeString(this.praised);
        out.writeString(this.participated);
        out.writeString(this.status);
        out.writeLong(this.dtStart);
        out.writeLong(this.dtEnd);
        out.writeLong(this.dtEnrollStart);
        out.writeLong(this.dtEnrollEnd);
        out.writeString(this.receiverType);
        out.writeString(this.receiverIds);
        out.writeInt(this.upperLimit);
        out.writeInt(this.viewCnt);
        out.writeInt(this.surveyId);
        out.writeTypedList(this.questionReport);
        // A boolean is encoded as 1 for true and 0 for false; the same pattern follows for
        // allowLookResult, alreadyFinish, isCollect, allowLookDetail, whetherBowOut and
        // allowShare.
        if(this.alreadyAnswer) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        if(this.allowLookResult) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        out.writeString(this.fromUsername);
        out.writeString(this.senderId);
        if(this.alreadyFinish) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        if(this.isCollect) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        out.writeString(this.isMoreChoice);
        // parCnt sits between isMoreChoice and the allowLookDetail flag.
        out.writeInt(this.parCnt);
        if(this.allowLookDetail) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        out.writeString(this.receiverNames);
        out.writeInt(this.viewManCnt);
        if(this.whetherBowOut) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        // The time values here and below are written as longs and read back with readLong.
        out.writeLong(this.currentTime);
        out.writeString(this.selectedOption);
        out.writeInt(this.usingUnread);
        out.writeInt(this.openUnreadResult);
        out.writeInt(this.unReadCnt);
        if(this.allowShare) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        // remindTime, companyId and themeType are the last three values written; the constructor
        // reads them last as well.
        out.writeLong(this.remindTime);
        out.writeString(this.companyId);
        out.writeString(this.themeType);
    }

    /**
     * Private, so instances are rebuilt from a parcel only through CREATOR. It must read in the
     * same order writeToParcel writes, or every later field takes the wrong bytes.
     */
    private SquareDeepDetailModel(Parcel in) {
        this.createTime = in.readLong();
        this.title = in.readString();
        // Uses SquareNewsModel's class loader so the class name recorded by writeParcelable can be
        // resolved.
        this.body = in.readParcelable(SquareNewsModel.class.getClassLoader());
        this.category = in.readString();
        this.signature = in.readString();
        this.praiseCnt = in.readInt();
        // Each list is created before readTypedList fills it, so praisers, comments, participants
        // and questionReport are never null after unparceling.
        this.praisers = new ArrayList<SquarePraisersModel>();
        in.readTypedList(this.praisers, SquarePraisersModel.CREATOR);

        this.comentCnt = in.readInt();
        this.favoriteCnt = in.readInt();
        this.forwardCnt = in.readInt();
        this.comments = new ArrayList<SquareCommentsModel>();
        in.readTypedList(this.comments, SquareCommentsModel.CREATOR);

        this.participants = new ArrayList<SquareParticipantsModel>();
        in.readTypedList(this.participants, SquareParticipantsModel.CREATOR);
        this.fromUserAvatarUrl = in.readString();
        this.groupId = in.readString();
        this.praised = in.readString();
        this.participated = in.readString();
        this.status = in.readString();
        this.dtStart = in.readLong();
        this.dtEnd = in.readLong();
        this.dtEnrollStart = in.readLong();
        this.dtEnrollEnd = in.readLong();

        this.receiverType = in.readString();
        this.receiverIds = in.readString();
        this.upperLimit = in.readInt();
        this.viewCnt = in.readInt();
        this.surveyId = in.readInt();
        this.questionReport = new ArrayList<VoteModel>();
        in.readTypedList(this.questionReport, VoteModel.CREATOR);

        // The local variable has the same name as the field, which is why the field is set through
        // this. Any value other than 1, such as 0, yields false.
        int alreadyAnswer = in.readInt();
        if(alreadyAnswer == 1) {
            this.alreadyAnswer = true;
        } else {
            this.alreadyAnswer = false;
        }

        // Reads the flag written from allowLookResult; only 1 means true.
        int alreadyresult = in.readInt();
        if(alreadyresult == 1) {
            this.allowLookResult  = true;
        } else {
            this.allowLookResult = false;
        }

        this.fromUsername = in.readString();
        this.senderId = in.readString();
        int alreadyFinish = in.readInt();
        if(alreadyFinish == 1) {
            this.alreadyFinish = true;
        } else {
            this.alreadyFinish = false;
        }

        int isCollect = in.readInt();
        if(isCollect == 1) {
            this.isCollect = true;
        } else {
            this.isCollect = false;
        }

        this.isMoreChoice = in.readString();
        this.parCnt = in.readInt();

        int allowLookDetail = in.readInt();
        if(allowLookDetail == 1) {
            this.allowLookDetail  = true;
        } else {
            this.allowLookDetail = false;
        }

        this.receiverNames = in.readString();
        this.viewManCnt = in.readInt();

        // Overwrites the field's initial true with the stored flag, so a written 0 comes back as
        // false.
        int whetherBowOut = in.readInt();
        if(whetherBowOut == 1) {
            this.whetherBowOut = true;
        } else {
            this.whetherBowOut = false;
        }

        // currentTime follows the whetherBowOut flag, matching the write order.
        this.currentTime = in.readLong();
        this.selectedOption = in.readString();
        this.usingUnread = in.readInt();
        this.openUnreadResult = in.readInt();
        this.unReadCnt = in.readInt();

        // Reads the allowShare flag written just before remindTime.
        int allowShare = in.readInt();
        if(allowShare == 1) {
            this.allowShare  = true;
        } else {
            this.allowShare = false;
        }
        // These three reads must stay last to mirror the end of writeToParcel.
        this.remindTime = in.readLong();
        this.companyId = in.readString();
        this.themeType = in.readString();
    }

    /**
     * Parcel uses this to call the private constructor; newArray sizes arrays when a parcel holds
     * several instances.
     */
    public static final Parcelable.Creator<SquareDeepDetailModel> CREATOR = new Parcelable.Creator<SquareDeepDetailModel>() {
        @Override
        public SquareDeepDetailModel createFromParcel(Parcel source) {
            return new SquareDeepDetailModel(source);
        }

        @Override
        public SquareDeepDetailModel[] newArray(int size) {
            return new SquareDeepDetailModel[size];
        }
    };

}
