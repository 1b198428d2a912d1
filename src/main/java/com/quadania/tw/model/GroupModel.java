/*
 * A group record that moves between server JSON, a ContentValues row, an Android Parcel and the
 * member database helpers. The two inject methods use the field annotations: each JSON key is the
 * SerializedName value or the field name, and each column key is the DatabaseName value. The
 * member lookups pass the comma-separated id strings in members, creatorId and adminMembers to
 * helper queries. Each query opens the helper database just before it and closes it right after.
 * The Parcel constructor and writeToParcel must list the fields in the same order. Instances sort
 * ascending by lastOperateDatetime.
 */
package com.quadania.tw.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.db.GroupMemberInfoDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.model.annotation.DatabaseName;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupModel implements Parcelable, Comparable<GroupModel> {
    public static final String TYPE_GROUP_COMPANY = "GROUP_COMPANY";
    public static final String TYPE_COMPANY = "COMPANY";
    public static final String TYPE_OFFICIAL = "OFFICIAL";
    public static final String TYPE_ORG = "ORG";
    public static final String TYPE_GENERAL = "GENERAL";

    /**
     * Only fields with a DatabaseName get a ContentValues entry from the inject methods, so JSON
     * keys for unannotated fields are ignored there.
     */
    @DatabaseName("id")
    private String id;
    @DatabaseName("name")
    private String name;
    @DatabaseName("avatar")
    private String avatar;
    @DatabaseName("creatorId")
    private String creatorId;
    @DatabaseName("createdDateTime")
    private String createdDateTime;
    /**
     * The column key differs from the field name, and with no SerializedName the JSON key is the
     * field name, so JSON createdTimeStamp fills column createdDateTimeStamp.
     */
    @DatabaseName("createdDateTimeStamp")
    private long createdTimeStamp;
    @DatabaseName("displayNameFirstLetter")
    private String displayNameFirstLetter;
    @DatabaseName("contact")
    private int contact;
    /**
     * Holds comma-separated member ids, as getSortedFrontMembers splits it on commas; it is read
     * from JSON key members and written to column member_ids.
     */
    @DatabaseName("member_ids")
    private String members;
    /**
     * Incoming JSON and Gson use isDeleted, while the database column is tw_delete.
     */
    @DatabaseName("tw_delete")
    @SerializedName("isDeleted")
    private int delete;
    @DatabaseName("task_count")
    private int taskCount;
    @DatabaseName("named")
    private int named;
    @DatabaseName("lastOperateDatetime")
    private long lastOperateDatetime;
    /**
     * New instances start at -1 rather than 0; the Parcel round trip carries whatever value is
     * set.
     */
    @DatabaseName("silent")
    private int silent = -1;
    @DatabaseName("desc")
    @SerializedName("descript")
    private String desc;
    @DatabaseName("showNickName")
    @SerializedName("showNickname")
    private int showNickName;//是否显示成员昵称
    /**
     * From here on, only type has a DatabaseName, so these fields are filled by setters, Gson or
     * the Parcel and never by the inject methods.
     */
    private int memberNumber;//成员人数

    @DatabaseName("type")
    private String type;//Group类型
    private String adminMembers;//群管理员IDs 逗号分隔
    private int dissolutionFlag;//圈子是否已解散
    private int publicFlag;//圈子是否公开
    private String rangeType;
    private List<RangeModel> groupSoRangeList;//公开范围
    private int invitationFlag;//邀请确认
    private String orgTreeName;//组织结构树的Name
    private long lastUpdateDate;//最近更新日期时间戳
    private int isChatTop;//是否置顶聊天
    private long chatTopDate;//置顶聊天时间
    private String memberTimeStamp;
    public List<RangeModel> getGroupSoRangeList() {
        return groupSoRangeList;
    }

    public void setGroupSoRangeList(List<RangeModel> groupSoRangeList) {
        this.groupSoRangeList = groupSoRangeList;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds RangeModel
     * objects rather than maps; a null string gives a null list.
     */
    public void setGroupSoRangeListFromJson(String groupSoRangeListJson) {
        Type listType = new TypeToken<List<RangeModel>>(){}.getType();
        Gson gson = new Gson();
        groupSoRangeList = gson.fromJson(groupSoRangeListJson, listType);
    }

    /**
     * A null list is written as the JSON text null.
     */
    public String getGroupSoRangeListToJson() {
        Type listType = new TypeToken<List<RangeModel>>(){}.getType();
        Gson gson = new Gson();
        return gson.toJson(groupSoRangeList, listType);
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setPublicFlag(int publicFlag) {
        this.publicFlag = publicFlag;
    }

    public int getInvitationFlag() {
        return invitationFlag;
    }

    public void setInvitationFlag(int invitationFlag) {
        this.invitationFlag = invitationFlag;
    }

    public int getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(int memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getRangeType() {
        return rangeType;
    }

    public void setRangeType(String rangeType) {
        this.rangeType = rangeType;
    }

    public GroupModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means inserting
     * it at the same position in both, or every later value is read from the wrong slot.
     */
    protected GroupModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        creatorId = in.readString();
        createdDateTime = in.readString();
        createdTimeStamp = in.readLong();
        displayNameFirstLetter = in.readString();
        contact = in.readInt();
        members = in.readString();
        delete = in.readInt();
        taskCount = in.readInt();
        named = in.readInt();
        lastOperateDatetime = in.readLong();
        silent = in.readInt();
        desc = in.readString();
        showNickName = in.readInt();
        type = in.readString();
        adminMembers = in.readString();
        dissolutionFlag = in.readInt();
        publicFlag = in.readInt();
        rangeType = in.readString();
        // When writeTypedList was given a null list, this returns null, so a null range list
        // survives the round trip.
        groupSoRangeList = in.createTypedArrayList(RangeModel.CREATOR);
        invitationFlag = in.readInt();
        orgTreeName = in.readString();
        memberNumber = in.readInt();
        lastUpdateDate = in.readLong();
        isChatTop = in.readInt();
        chatTopDate = in.readLong();
        memberTimeStamp = in.readString();
    }

    public static final Creator<GroupModel> CREATOR = new Creator<GroupModel>() {
        @Override
        public GroupModel createFromParcel(Parcel in) {
            return new GroupModel(in);
        }

        @Override
        public GroupModel[] newArray(int size) {
            return new GroupModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(creatorId);
        dest.writeString(createdDateTime);
        dest.writeLong(createdTimeStamp);
        dest.writeString(displayNameFirstLetter);
        dest.writeInt(contact);
        dest.writeString(members);
        dest.writeInt(delete);
        dest.writeInt(taskCount);
        dest.writeInt(named);
        dest.writeLong(lastOperateDatetime);
        dest.writeInt(silent);
        dest.writeString(desc);
        dest.writeInt(showNickName);
        dest.writeString(type);
        dest.writeString(adminMembers);
        dest.writeInt(dissolutionFlag);
        dest.writeInt(publicFlag);
        dest.writeString(rangeType);
        dest.writeTypedList(groupSoRangeList);
        dest.writeInt(invitationFlag);
        dest.writeString(orgTreeName);
        dest.writeInt(memberNumber);
        dest.writeLong(lastUpdateDate);
        dest.writeInt(isChatTop);
        dest.writeLong(chatTopDate);
        dest.writeString(memberTimeStamp);
    }

    public long getCreatedTimeStamp() {
        return createdTimeStamp;
    }

    public void setCreatedTimeStamp(long createdTimeStamp) {
        this.createdTimeStamp = createdTimeStamp;
    }

    public long getLastOperateDatetime() {
        return lastOperateDatetime;
    }

    public void setLastOperateDatetime(long lastOperateDatetime) {
        this.lastOperateDatetime = lastOperateDatetime;
    }

    public String getAdminMembers() {
        return adminMembers;
    }

    public void setAdminMembers(String adminMembers) {
        this.adminMembers = adminMembers;
    }

    public int getPublicFlag() {
        return publicFlag;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    /**
     * Builds a row from JSON without touching any instance. Fields without DatabaseName, such as
     * the static constants and CREATOR, are skipped, and keys absent from the JSON are left out of
     * the result. Values go in through optString, so numbers are stored as text: {"isDeleted":1}
     * puts "1" under tw_delete.
     */
    public static ContentValues injectValueToContentValues(JSONObject json) {
        Field[] fs = GroupModel.class.getDeclaredFields();
        ContentValues cv = new ContentValues();
        for (Field f : fs) {
            SerializedName sn = f.getAnnotation(SerializedName.class);
            String jsonKey;
            if (sn == null) {
                jsonKey = f.getName();
            }
            else {
                jsonKey = sn.value();
            }
            DatabaseName dbField = f.getAnnotation(DatabaseName.class);
            String cvKey = null;
            if(dbField != null) {
                cvKey = dbField.value();
            }
            // A key present with a JSON null still passes has(); it is stored as SQL NULL.
            if (json.has(jsonKey) && cvKey != null) {
                LogUtils.d("injectValueToDb jsonKey:" + jsonKey);
                LogUtils.d("injectValueToDb cvKey:" + cvKey);
                if (json.isNull(jsonKey)) {
                    cv.putNull(cvKey);
                } else {
                    cv.put(cvKey, json.optString(jsonKey));
                }
            }
        }
        return cv;
    }

    /**
     * Like the static variant, but it also copies each matched raw JSON value into the field on
     * this instance, so the object and the returned row describe the same update.
     */
    public ContentValues injectValueAndGetContentValues(JSONObject json) {
        Field[] fs = GroupModel.class.getDeclaredFields();
        ContentValues cv = new ContentValues();
        for (Field f : fs) {
            SerializedName sn = f.getAnnotation(SerializedName.class);
            String jsonKey;
            if (sn == null) {
                jsonKey = f.getName();
            }
            else {
                jsonKey = sn.value();
            }
            DatabaseName dbField = f.getAnnotation(DatabaseName.class);
            String cvKey = null;
            if(dbField != null) {
                cvKey = dbField.value();
            }
            if (json.has(jsonKey) && cvKey != null) {
                LogUtils.d("injectValueToDb jsonKey:" + jsonKey);
                LogUtils.d("injectValueToDb cvKey:" + cvKey);
                Object value = json.opt(jsonKey);
                // Numeric or boolean JSON values are stored in their text form; a JSON null is
                // stored as SQL NULL.
                cv.put(cvKey, json.isNull(jsonKey) ? null : String.valueOf(value));

                try {
                    // Field.set unboxes Integer into int fields and widens Integer into long
                    // fields. A value it cannot convert, such as a string for an int field or the
                    // JSON null marker for a String field, throws IllegalArgumentException. That
                    // exception is caught, so the field keeps its old value even though the row
                    // entry was already added.
                    f.set(this, value);
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return cv;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumAvatar() {
        return ImageUtils.thumUrl(avatar);
    }

    public String getAvatar() {
        return avatar;
    }

    public String getOriAvatar() {
        return ImageUtils.oriUrl(avatar);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getContact() {
        return contact;
    }

    public void setContact(int contact) {
        this.contact = contact;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public int getNamed() {
        return named;
    }

    public void setNamed(int named) {
        this.named = named;
    }

    public String getDisplayNameFirstLetter() {
        return displayNameFirstLetter;
    }

    public int getSilent() {
        return silent;
    }

    public void setSilent(int silent) {
        this.silent = silent;
    }

    public int getShowNickName() {
        return showNickName;
    }

    public void setShowNickName(int showNickName) {
        this.showNickName = showNickName;
    }

    public String getOrgTreeName() {
        return orgTreeName;
    }

    public void setOrgTreeName(String orgTreeName) {
        this.orgTreeName = orgTreeName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMemberTimeStamp() {
        return memberTimeStamp;
    }

    public void setMemberTimeStamp(String memberTimeStamp) {
        this.memberTimeStamp = memberTimeStamp;
    }

    public void setDisplayNameFirstLetter(String displayNameFirstLetter) {
        this.displayNameFirstLetter = displayNameFirstLetter;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * An empty members string returns an empty list without opening the database. Otherwise the
     * whole comma-separated string goes to a single helper query, and a null result also leaves
     * the list empty.
     */
    public ArrayList<MemberModel> getMemberList(Context context) {
        ArrayList<MemberModel> list = new ArrayList<MemberModel>();
        if (!TextUtils.isEmpty(members)) {
            MemberDBHelper memberDB = MemberDBHelper.getInstance();
            memberDB.openDatabase();
            List<MemberModel> l = memberDB.getMembers(members);
            if (l != null) {
                list.addAll(l);
            }
            memberDB.closeDatabase();
        }
        return list;
    }


    /**
     * creatorId counts only when it is non-empty and not "-1". For example, creatorId "7" and
     * adminMembers "3,5" give "7,3,5", while creatorId "-1" with adminMembers null gives null. An
     * id in both is not de-duplicated.
     */
    public String getGroupManagerIds() {
        String createId = "";
        if (!TextUtils.isEmpty(creatorId) && !creatorId.equals("-1")) {
            createId = creatorId;
        }

        if (TextUtils.isEmpty(createId)) {
            return adminMembers;
        }
        else if (TextUtils.isEmpty(adminMembers)) {
            return createId;
        }
        else {
            return createId + "," + adminMembers;
        }
    }

    /**
     * Returns null when members is empty. Otherwise it returns an ordered set: the creator first,
     * then admins, then, only when vist is false, other members, up to a cap. The LinkedHashSet
     * keeps insertion order and drops repeats.
     */
    public LinkedHashSet<String> getSortedFrontMembers(int fNum, boolean vist) {
        LinkedHashSet<String> newIds = null;
        if (TextUtils.isEmpty(members)) {
            newIds = null;
        }
        else {
            GroupMemberInfoDBHelper dbHelper = GroupMemberInfoDBHelper.getInstance();
            dbHelper.openDatabase();
            // The helper reorders this group's member ids; if it yields nothing, the raw members
            // string is used in its stored order.
            String memberIds = dbHelper.queryIdsAsc(members, getId());
            dbHelper.closeDatabase();
            memberIds = TextUtils.isEmpty(memberIds) ? members : memberIds;
            String[] allIds = memberIds.split(",");
            // num is fNum clamped to the number of split ids; for example, fNum 9 with 4 ids gives
            // 4.
            int num = fNum;
            if (allIds.length < fNum) {
                num = allIds.length;
            }
            // "-1" is removed so that a creatorId of "-1" adds no entry.
            newIds = StringUtils.getLinkedHashFromIds(creatorId);
            newIds = newIds == null ? new LinkedHashSet<String>() : newIds;
            newIds.remove("-1");

            dbHelper.openDatabase();
            // Admin ids get the same helper reordering and the same fallback to the raw string.
            String adminMemberIds = dbHelper.queryIdsAsc(adminMembers, getId());
            dbHelper.closeDatabase();
            adminMemberIds = TextUtils.isEmpty(adminMemberIds) ? adminMembers : adminMemberIds;
            LinkedHashSet<String> aIds = StringUtils.getLinkedHashFromIds(adminMemberIds);
            if (aIds != null) {
                for (String id : aIds) {
                    // Admins are capped by fNum, while the member pass below is capped by num.
                    if (newIds.size() < fNum) {
                        newIds.add(id);
                    }
                }
            }

            // With vist true, only the creator and admins are returned.
            if (!vist) {
                for (String id : allIds) {
                    // Blank entries, such as those left by a trailing comma, and ids already
                    // placed as creator or admin are skipped.
                    if (!TextUtils.isEmpty(id) && !newIds.contains(id) && newIds.size() < num) {
                        newIds.add(id);
                    }
                }
                LogUtils.i("zxy", "return :" + newIds.toString());
            }
        }
        return newIds;
    }

    /**
     * Gated on members being non-empty, but the query itself uses the creator and admin ids from
     * getGroupManagerIds.
     */
    public List<MemberModel> getManagerMemberList(Context context) {
        List<MemberModel> list = new ArrayList<MemberModel>();
        if (!TextUtils.isEmpty(members)) {
            MemberDBHelper memberDB = MemberDBHelper.getInstance();
            memberDB.openDatabase();
            List<MemberModel> l = memberDB.getMembers(getGroupManagerIds());
            if (l != null) {
                list.addAll(l);
            }
            memberDB.closeDatabase();
        }
        return list;
    }

    /**
     * Returns null rather than an empty list when members is empty. Otherwise the list holds the
     * members minus myId, as filtered by the helper.
     */
    public List<MemberModel> getMemberListWithoutSelf(Context context, String myId) {
        List<MemberModel> list = null;
        if (!TextUtils.isEmpty(members)) {
            list = new ArrayList<MemberModel>();
            MemberDBHelper memberDB = MemberDBHelper.getInstance();
            memberDB.openDatabase();
            list.addAll(memberDB.getMembersWitchOutId(members, myId));
            memberDB.closeDatabase();
        }
        return list;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public int getDissolutionFlag() {
        return dissolutionFlag;
    }

    public void setDissolutionFlag(int dissolutionFlag) {
        this.dissolutionFlag = dissolutionFlag;
    }

    public int getIsChatTop() {
        return isChatTop;
    }

    public void setIsChatTop(int isChatTop) {
        this.isChatTop = isChatTop;
    }

    public long getChatTopDate() {
        return chatTopDate;
    }

    public void setChatTopDate(long chatTopDate) {
        this.chatTopDate = chatTopDate;
    }

    /**
     * Ascending by lastOperateDatetime; Long.compare avoids the overflow a subtraction could hit.
     * Two groups with equal times compare as 0 whatever their ids.
     */
    @Override
    public int compareTo(GroupModel another) {
        return Long.compare(lastOperateDatetime, another.getLastOperateDatetime());
    }

    @Override
    public String toString() {
        return "GroupModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", creatorId='" + creatorId + '\'' +
                ", createdDateTime='" + createdDateTime + '\'' +
                ", createdTimeStamp=" + createdTimeStamp +
                ", displayNameFirstLetter='" + displayNameFirstLetter + '\'' +
                ", contact=" + contact +
                ", members='" + members + '\'' +
                ", delete=" + delete +
                ", taskCount=" + taskCount +
                ", named=" + named +
                ", lastOperateDatetime=" + lastOperateDatetime +
                ", silent=" + silent +
                ", desc='" + desc + '\'' +
                ", showNickName=" + showNickName +
                ", type='" + type + '\'' +
                ", adminMembers='" + adminMembers + '\'' +
                ", dissolutionFlag=" + dissolutionFlag +
                ", publicFlag=" + publicFlag +
                ", rangeType='" + rangeType + '\'' +
                ", groupSoRangeList=" + groupSoRangeList +
                ", invitationFlag=" + invitationFlag +
                ", orgTreeName='" + orgTreeName + '\'' +
                ", memberNumber=" + memberNumber +
                ", lastUpdateDate=" + lastUpdateDate +
                ", isChatTop=" + isChatTop +
                ", chatTopDate=" + chatTopDate +
                '}';
    }

    /**
     * Builds a five-key summary. org.json removes a key whose value is null, so unset fields are
     * absent rather than null.
     */
    public JSONObject getSummaryReceiverJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("type", type);
            json.put("name", name);
            json.put("avatar", avatar);
            json.put("adminMembers", adminMembers);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
