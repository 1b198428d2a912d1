/*
 * Holds one chat card and carries it through Android parcels and JSON; the int type says which of
 * the payload objects is filled. Each static new...Instance factory sets type and builds exactly
 * one payload object. writeToParcel and the Parcel constructor must keep the same field order,
 * because parcel data carries no keys. toJsonString writes the whole object with Gson.
 * initFromJson reads it back: group-chat mix cards (type 6 or 12) are built field by field, and
 * Gson fills every other card.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群信息卡片
 */
public class ChatCardModel implements Parcelable {

    /**
     * Codes stored in type. The factories set them, and initFromJson compares the incoming "type"
     * value with TYPE_MIX and TYPE_MIX_MORE to choose how it parses.
     */
    public static final int TYPE_MEMBER = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_TASK = 2;
    public static final int TYPE_SQUARE = 3;
    public static final int TYPE_LOCATION = 4;
    public static final int TYPE_WEBURL = 5;
    public static final int TYPE_MIX = 6;
    public static final int TYPE_FILE = 8;
    /** 绩效成就卡片 */
    public static final int TYPE_ACHIEVEMENT = 9;
    /** 汇报需求卡片 */
    public static final int TYPE_REPORT_DEMAND = 10;
    /** 签到需求卡片 */
    public static final int TYPE_SIGN_DEMAND = 11;
    public static final int TYPE_MEMBER_ADD=12;
    /** 混合 卡片合集*/
    public static final int TYPE_MIX_MORE = 12;
    public static final int TYPE_MEMBER_PLEASE_ADD=28;


    /** 文字 */
    public static final int CONTENT_TYPE_TXT = 1;
    /** 图片 */
    public static final int CONTENT_TYPE_IMG = 2;
    /** 图文混合 */
    public static final int CONTENT_TYPE_MIX = 3;
    /** 多图文 */
    public static final int CONTENT_TYPE_MUTINEWS = 5;
    /** 多广场 */
    public static final int CONTENT_TYPE_MUTISQUARE = 6;

    /**
     * Payload for TYPE_MEMBER cards, set by newMemberInstance; the other factories leave it null.
     */
    private CardMember member;
    private CardGroup group;
    /** 任务卡片 */
    private CardTask task;
    private CardSquare square;
    private CardLocation location;
    private CardWebUrl webUrl;

    /**
     * Single mixed-content payload, which initFromJson fills from the "msg" key when a group-chat
     * card has type TYPE_MIX.
     */
    private CardMix msg;

    /** 文件卡片 */
    private CardFile file;

    /** 汇报需求卡片 */
    private CardReportDemand reportDemand;
    /** 签到需求卡片 */
    private CardSignDemand signDemand;

    /** 绩效卡片 */
    private CardAchievement achievement;

    /** 图文合集数据 */
    private List<CardMix> multiPictextMsg;
    /** 广场合集数据 */
    private List<CardSquare> multiSquareMsg;
    /** 卡片类型 */
    private int type;
    /** 内容类型.
     * @see #CONTENT_TYPE_IMG,#CONTENT_TYPE_TXT, #CONTENT_TYPE_MIX
     * */
    private int contentType;
    /** 是否是系统类型数据 */
    private boolean sysPattern;

    /**
     * Stored as an int here, while ChatSysCardModel keeps its deleted flag as a boolean.
     */
    private int isDeleted;

    private String remindMsg;
    /** 聊天类型.
     * 0：私聊；1：群聊。
     * */
    private int chatType = 1;

    public CardAchievement getAchievement() {
        return achievement;
    }

    public void setAchievement(CardAchievement achievement) {
        this.achievement = achievement;
    }

    public CardMember getMember() {
        return member;
    }

    public CardGroup getGroup() {
        return group;
    }

    public CardTask getTask() {
        return task;
    }

    public CardSquare getSquare() {
        return square;
    }

    public int getType() {
        return type;
    }

    public void setMember(CardMember member) {
        this.member = member;
    }

    public void setGroup(CardGroup group) {
        this.group = group;
    }

    public void setTask(CardTask task) {
        this.task = task;
    }

    public void setSquare(CardSquare square) {
        this.square = square;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * No-argument constructor used by the factories and initFromJson; Gson can also create
     * instances through it.
     */
    public ChatCardModel() {

    }

    /**
     * Rebuilds a card by reading fields in exactly the order writeToParcel wrote them; reading out
     * of order would assign bytes to the wrong fields. Each nested card is read with its own
     * class's loader so that its CREATOR can be found.
     */
    protected ChatCardModel(Parcel in) {
        member = in.readParcelable(CardMember.class.getClassLoader());
        group = in.readParcelable(CardGroup.class.getClassLoader());
        task = in.readParcelable(CardTask.class.getClassLoader());
        square = in.readParcelable(CardSquare.class.getClassLoader());
        location = in.readParcelable(CardLocation.class.getClassLoader());
        webUrl = in.readParcelable(CardWebUrl.class.getClassLoader());
        msg = in.readParcelable(CardMix.class.getClassLoader());
        file = in.readParcelable(CardFile.class.getClassLoader());
        reportDemand = in.readParcelable(CardReportDemand.class.getClassLoader());
        signDemand = in.readParcelable(CardSignDemand.class.getClassLoader());
        achievement = in.readParcelable(CardAchievement.class.getClassLoader());
        // A list that writeTypedList wrote as null comes back as null here, not as an empty list.
        multiPictextMsg = in.createTypedArrayList(CardMix.CREATOR);
        multiSquareMsg = in.createTypedArrayList(CardSquare.CREATOR);
        type = in.readInt();
        contentType = in.readInt();
        // The boolean travels as one byte, and any non-zero byte reads as true.
        sysPattern = in.readByte() != 0;
        isDeleted = in.readInt();
        remindMsg = in.readString();
        chatType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The eleven nested payloads go first, in the same order the Parcel constructor reads
        // them; writeParcelable accepts null payloads.
        dest.writeParcelable(member, flags);
        dest.writeParcelable(group, flags);
        dest.writeParcelable(task, flags);
        dest.writeParcelable(square, flags);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(webUrl, flags);
        dest.writeParcelable(msg, flags);
        dest.writeParcelable(file, flags);
        dest.writeParcelable(reportDemand, flags);
        dest.writeParcelable(signDemand, flags);
        dest.writeParcelable(achievement, flags);

        // Lists go through writeTypedList, so they must be read back with createTypedArrayList and
        // the matching CREATOR.
        dest.writeTypedList(multiPictextMsg);
        dest.writeTypedList(multiSquareMsg);
        dest.writeInt(type);
        dest.writeInt(contentType);
        // Written as 1 or 0 because the flag is stored in the parcel as a single byte.
        dest.writeByte((byte) (sysPattern ? 1 : 0));
        dest.writeInt(isDeleted);
        dest.writeString(remindMsg);
        dest.writeInt(chatType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild single cards and card arrays from parcels through the protected
     * constructor.
     */
    public static final Creator<ChatCardModel> CREATOR = new Creator<ChatCardModel>() {
        @Override
        public ChatCardModel createFromParcel(Parcel in) {
            return new ChatCardModel(in);
        }

        @Override
        public ChatCardModel[] newArray(int size) {
            return new ChatCardModel[size];
        }
    };

    /**
     * Builds a TYPE_MEMBER card whose only payload is a CardMember made from the four arguments.
     */
    public static ChatCardModel newMemberInstance(String id, String name, String sign, String imgUrl) {
        ChatCardModel m = new ChatCardModel();
        m.setType(TYPE_MEMBER);

        CardMember member = new CardMember();
        member.setId(id);
        member.setName(name);
        member.setImgUrl(imgUrl);
        member.setSign(sign);
        m.setMember(member);

        return m;
    }

    /**
     * Builds a TYPE_TASK card. content is passed through StringUtils.subStringLength with 40
     * before storage; id, title and imgUrl go to the setters unchanged.
     */
    public static ChatCardModel newTaskInstance(String id, String title, String content, String imgUrl) {
        ChatCardModel m = new ChatCardModel();
        m.setType(TYPE_TASK);

        CardTask task = new CardTask();
        task.setId(id);
        task.setTitle(title);
        task.setImgUrl(imgUrl);
        task.setContent(StringUtils.subStringLength(content, 40));
        m.setTask(task);

        return m;
    }

    /**
     * 汇报需求卡片
     */
    public static ChatCardModel newReportDemandInstance(String id, String title, String content, String imgUrl) {
        // Same steps as newTaskInstance, except the payload is a CardReportDemand stored in
        // reportDemand and the type is TYPE_REPORT_DEMAND.
        ChatCardModel m = new ChatCardModel();
        m.setType(TYPE_REPORT_DEMAND);

        CardReportDemand task = new CardReportDemand();
        task.setId(id);
        task.setTitle(title);
        task.setImgUrl(imgUrl);
        task.setContent(StringUtils.subStringLength(content, 40));
        m.setReportDemand(task);

        return m;
    }

    /**
     * 签到需求卡片
     */
    public static ChatCardModel newSignDemandInstance(String id, String title, String content, String imgUrl) {
        // Same steps as newTaskInstance, with a CardSignDemand payload in signDemand and type
        // TYPE_SIGN_DEMAND.
        ChatCardModel m = new ChatCardModel();
        m.setType(TYPE_SIGN_DEMAND);

        CardSignDemand task = new CardSignDemand();
        task.setId(id);
        task.setTitle(title);
        task.setImgUrl(imgUrl);
        task.setContent(StringUtils.subStringLength(content, 40));
        m.setSignDemand(task);

        return m;
    }

    /**
     * 绩效卡片
     */
    public static ChatCardModel newAchievementInstance(String id, String title, String content, String imgUrl) {
        // Same steps as newTaskInstance, with a CardAchievement payload in achievement and type
        // TYPE_ACHIEVEMENT.
        ChatCardModel m = new ChatCardModel();
        m.setType(TYPE_ACHIEVEMENT);

        CardAchievement task = new CardAchievement();
        task.setId(id);
        task.setTitle(title);
        task.setImgUrl(imgUrl);
        task.setContent(StringUtils.subStringLength(content, 40));
        m.setAchievement(task);

        return m;
    }

    /**
     * num becomes the payload's group member count, and shareId is stored next to the group id.
     */
    public static ChatCardModel newGroupInstance(String id, String name, int num, String imgUrl, String shareId) {
        ChatCardModel m = new ChatCardModel();
        m.setType(TYPE_GROUP);

        CardGroup group = new CardGroup();
        group.setId(id);
        group.setName(name);
        group.setImgUrl(imgUrl);
        group.setGroupMemberNum(num);
        group.setShareId(shareId);
        m.setGroup(group);

        return m;
    }

    /**
     * category, themeType and companyId go into the square payload with the title. content passes
     * through StringUtils.subStringLength with 40, as in the task-style factories.
     */
    public static ChatCardModel newSquareInstance(String id, String category, String companyId, String themeType, String title, String content, String imgUrl) {
        ChatCardModel m = new ChatCardModel();
        m.setType(TYPE_SQUARE);

        CardSquare square = new CardSquare();
        square.setId(id);
        square.setTitle(title);
        square.setImgUrl(imgUrl);
        square.setContent(StringUtils.subStringLength(content, 40));
        square.setSquareCategory(category);
        square.setSquareThemeType(themeType);
        square.setCompanyId(companyId);
        m.setSquare(square);
        return m;
    }

    /**
     * Builds a TYPE_LOCATION card from a place name, longitude, latitude and zoom level.
     */
    public static ChatCardModel newLocationInstance(String id, String locationName, double longitude, double latitude, int zoom) {
        ChatCardModel m = new ChatCardModel();
        m.setType(TYPE_LOCATION);

        CardLocation l = new CardLocation();
        l.setLocationName(locationName);
        l.setLongitude(longitude);
        l.setLatitude(latitude);
        l.setZoom(zoom);
        m.setLocation(l);

        return m;
    }

    /**
     * Builds a TYPE_WEBURL card; summary goes to the payload's summary field, not to a content
     * field.
     */
    public static ChatCardModel newWebUrlInstance(String url, String title, String summary, String imgUrl) {
        ChatCardModel m = new ChatCardModel();
        m.setType(TYPE_WEBURL);

        CardWebUrl webUrl = new CardWebUrl();
        webUrl.setUrl(url);
        webUrl.setTitle(title);
        webUrl.setImgUrl(imgUrl);
        webUrl.setSummary(summary);
        m.setWebUrl(webUrl);

        return m;
    }


    public CardLocation getLocation() {
        return location;
    }

    public void setLocation(CardLocation location) {
        this.location = location;
    }

    public CardWebUrl getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(CardWebUrl webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * Serializes the card with a new Gson instance. Static constants are not written, and Gson's
     * default settings leave out null fields, so a factory-built card writes only its one payload.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public CardMix getMsg() {
        return msg;
    }

    public void setMsg(CardMix msg) {
        this.msg = msg;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public boolean isSysPattern() {
        return sysPattern;
    }

    public void setSysPattern(boolean sysPattern) {
        this.sysPattern = sysPattern;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getRemindMsg() {
        return remindMsg;
    }

    public void setRemindMsg(String remindMsg) {
        this.remindMsg = remindMsg;
    }

    public CardFile getFile() {
        return file;
    }

    public void setFile(CardFile file) {
        this.file = file;
    }

    public CardReportDemand getReportDemand() {
        return reportDemand;
    }

    public void setReportDemand(CardReportDemand reportDemand) {
        this.reportDemand = reportDemand;
    }

    public CardSignDemand getSignDemand() {
        return signDemand;
    }

    public void setSignDemand(CardSignDemand signDemand) {
        this.signDemand = signDemand;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public List<CardMix> getMultiPictextMsg() {
        return multiPictextMsg;
    }

    public void setMultiPictextMsg(List<CardMix> multiPictextMsg) {
        this.multiPictextMsg = multiPictextMsg;
    }

    public List<CardSquare> getMultiSquareMsg() {
        return multiSquareMsg;
    }

    public void setMultiSquareMsg(List<CardSquare> multiSquareMsg) {
        this.multiSquareMsg = multiSquareMsg;
    }

    @Override
    public String toString() {
        return "ChatCardModel{" +
                "member=" + member +
                ", group=" + group +
                ", task=" + task +
                ", square=" + square +
                ", location=" + location +
                ", webUrl=" + webUrl +
                ", msg=" + msg +
                ", file=" + file +
                ", type=" + type +
                ", contentType=" + contentType +
                ", sysPattern=" + sysPattern +
                ", isDeleted=" + isDeleted +
                ", remindMsg='" + remindMsg +
                ", chatType='" + chatType + '\'' +
                '}';
    }

    /**
     * 从json数据生成实体
     */
    public static ChatCardModel initFromJson(String content) {
        // Null or empty input returns null before any parsing.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        ChatCardModel model = null;
        JSONObject jsonObject = null;
        // Defaults chatType to 0, the private-chat value, unlike the field default of 1. JSON
        // without "chatType" therefore yields a private-chat card.
        int chatType = 0;
        int type = 0;
        try {
            jsonObject = new JSONObject(content);
            // A missing "type" reads as 0, the same as TYPE_MEMBER; text that is not valid JSON
            // makes the method return null.
            type = jsonObject.optInt("type");
            chatType = jsonObject.optInt("chatType", 0);
        } catch (JSONException e) {
            return null;
        }
        try {
            // Only group-chat mix cards take the manual path. For example,
            // {"type":6,"chatType":1,"contentType":3,"msg":{...}} is handled here, while the same
            // JSON with chatType 0 falls to the plain Gson parse in the else branch.
            if (chatType == 1 && (TYPE_MIX == type||TYPE_MIX_MORE==type)) {
                model = new ChatCardModel();
                model.setType(type);
                model.setChatType(chatType);
                model.setContentType(jsonObject.optInt("contentType"));
               // For type 12, contentType 5 reads a CardMix list and contentType 6 reads a
               // CardSquare list. Any other contentType parses the whole text again.
               if(TYPE_MIX_MORE==type){
                   if(model.getContentType()==CONTENT_TYPE_MUTINEWS){
                       Type mutinewsType = new TypeToken<List<CardMix>>(){}.getType();
                       // optString returns the nested array as JSON text, or an empty string when
                       // the key is missing. Gson returns null for empty input, so the stored list
                       // can be null.
                       List<CardMix> mutiNesData = new Gson().fromJson(jsonObject.optString("multiPictextMsg"), mutinewsType);
                       model.setMultiPictextMsg(mutiNesData);
                   }else if(model.getContentType()==CONTENT_TYPE_MUTISQUARE){
                       Type mutiSquareType = new TypeToken<List<CardSquare>>(){}.getType();
                       List<CardSquare> mutiSquData = new Gson().fromJson(jsonObject.optString("multiSquareMsg"), mutiSquareType);
                       model.setMultiSquareMsg(mutiSquData);
                   }else{
                       // other content types are parsed as a whole card
                       model = new Gson().fromJson(content, ChatCardModel.class);
                       // The new Gson object replaces the model built by hand, so chatType is set
                       // again to keep the value read above.
                       model.setChatType(chatType);
                   }

                }else{
                   // Type 6 path: the "msg" object becomes the single CardMix payload; contentType
                   // was already copied above.
                   CardMix cardMix = new Gson().fromJson(jsonObject.optString("msg"), CardMix.class);
                   model.setMsg(cardMix);
               }

            } else {
                // Every other card is filled by Gson from the whole text. chatType is then
                // overwritten, so every non-null result carries the JSON chatType, or 0 if it is
                // missing.
                model = new Gson().fromJson(content, ChatCardModel.class);
                model.setChatType(chatType);
            }
        } catch (JsonSyntaxException e) {
            // Malformed nested data makes the method return null rather than a partly filled card.
            model = null;
        }

        return model;
    }
}
