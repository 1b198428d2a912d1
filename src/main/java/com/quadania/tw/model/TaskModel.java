/*
 * A Parcelable task record whose Gson SerializedName annotations map JSON keys onto fields, and
 * which Android can pass between components through a Parcel. writeToParcel and the private Parcel
 * constructor are a matched pair: they must write and read the same fields in the same order with
 * the same types, and CREATOR exposes that constructor to the platform. getMenuMap, getMenu1Map
 * and getMenuSparse turn the menu lists into lookup structures. Getters and setters hand over the
 * stored objects themselves, so code that shares a TaskModel also shares its lists and nested
 * models.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskModel implements Parcelable {

    private String id;
    private String title;
    private String desc;
    private String status;
    private String avatar;
    private String statusDetails;
    private String finishText;
    private String createDate;
    private String startDate;
    private String endDate; // 约定完成时间
    private String actualStartDate; // 实际开始时间
    private String dateDetails;
    /**
     * Kept as an int and not a boolean; it is parceled with writeInt and sent as a number by
     * TaskLocalModel.getJson.
     */
    private int isAllDay;
    private MemberModel creator;
    private MemberModel leader;
    /**
     * Gson fills this from the JSON key memberList, not members.
     */
    @SerializedName("memberList")
    private ArrayList<MemberModel> members;
    private ArrayList<GroupModel> groupList;
    private ArrayList<GroupModel> labelList;
    /**
     * Declared as a List, but the Parcel constructor always assigns an ArrayList, and it is
     * parceled with BaseModel.CREATOR.
     */
    private List<BaseModel> attachmentList;
    /**
     * TaskLocalModel.getJson joins these entries into one comma-terminated string.
     */
    private ArrayList<String> pictureList;
    /**
     * Parcel has no boolean write here, so this travels as an int, 1 for true and 0 for false.
     */
    private boolean urgent;
    /**
     * Gson fills this from the JSON key finalDeliver.
     */
    @SerializedName("finalDeliver")
    private DeliverModel deliverModel;
    /**
     * The annotation repeats the field's own name, so the key matches what Gson would use by
     * default.
     */
    @SerializedName("chatGroupId")
    private String chatGroupId;
    private String groupId;
    private String labels;
    private String local; // 地址
    /**
     * getMenuMap and getMenu1Map read this list.
     */
    private List<MenuModel> menus1;
    // 下拉菜单项
    private List<MenuModel> menus2;
    /**
     * Parceled and printed, but none of the menu helper methods read it.
     */
    private List<MenuModel> menus3;
    // 创建时间戳
    private long createdTimeStamp;
    // 约定完成时间戳
    private long endTimeStamp;
    // 约定开始时间戳
    private long startTimeStamp;
    // 提交信息
    private CommitModel commitInfo;
    // 点评信息
    private EvaluateModel evaluateInfo;
    private String lastUpdateTime;
    private long lastUpdateTimeStamp;

    // 图片附件+视频文件 + 自己录制的语音、视频
    private ArrayList<AudioModel> othersMediaList;
    // 内部链接
    private ArrayList<SquareDetailModle> interiorLinkList;
    // 外部链接
    private ArrayList<CommonAddModel> outerLinkList;
    // 关联任务
    private ArrayList<CommonAddModel> relationTaskList;
    // 关联日报
    private ArrayList<CommonAddModel> relationDiaryList;
    // 地图坐标微件
    private ArrayList<CommonAddModel> coordinateList;
    // 语音文件
    private ArrayList<AudioModel> voiceMediaList;
    // 视频文件
    private ArrayList<AudioModel> videoMediaList;
    // 任务清单列表
    private ArrayList<TaskCheckModel> taskItemList;
    // 完成内容
    private ArrayList<AudioModel> finshMediaList;
    private String clientTaskId; // 客户端任务标识
    private String remindTime; // 提醒时间

    private String location; // 地址

    /**
     * Defaults to 0.0 until set; TaskLocalModel.getJson sends it and locationY as plain numbers.
     */
    private double locationX;

    private double locationY;

    private int comentCnt;// 评论数

    private String groupName; // 所属部门

    /**
     * The final value in the Parcel layout, so a new field added after it must also be read after
     * it in the constructor.
     */
    private String uploadStatus; // 上传状态


    /** 图片附件、视频文件以及录制的语音、视频 **/
    public ArrayList<AudioModel> getOthersMediaList() {
        return othersMediaList;
    }


    public void setOthersMediaList(ArrayList<AudioModel> othersMediaList) {
        this.othersMediaList = othersMediaList;
    }


    /** 内部链接 **/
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

    public ArrayList<AudioModel> getFinshMediaList() {
        return finshMediaList;
    }

    public void setFinshMediaList(ArrayList<AudioModel> finshMediaList) {
        this.finshMediaList = finshMediaList;
    }


    /**
     * Zero means none of the written contents is flagged as holding a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The order of writes below is the Parcel format. The constructor reads it back blindly by
     * position, so inserting, removing or reordering a write here without the same change there
     * shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(desc);
        out.writeString(status);
        out.writeString(avatar);
        out.writeString(statusDetails);
        out.writeString(finishText);
        out.writeString(createDate);
        out.writeString(startDate);
        out.writeString(endDate);
        out.writeString(actualStartDate);
        out.writeString(dateDetails);
        out.writeInt(isAllDay);
        out.writeParcelable(creator, flags);
        out.writeParcelable(leader, flags);
        // writeTypedList accepts a null list and marks it as absent; the constructor then reads it
        // into a fresh list, so null comes back as an empty ArrayList.
        out.writeTypedList(members);
        out.writeTypedList(groupList);
        out.writeTypedList(labelList);
        out.writeTypedList(attachmentList);
        // A null picture list also comes back as an empty ArrayList, because the constructor
        // allocates the list before reading.
        out.writeStringList(pictureList);
        // Exactly 1 or 0 is written so that the constructor's urgentInt == 1 test restores the
        // flag.
        if (urgent) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }

        // writeParcelable records the concrete class name before the object's own data and accepts
        // null, which the constructor reads back as null.
        out.writeParcelable(deliverModel, flags);
        out.writeString(chatGroupId);
        out.writeString(groupId);
        out.writeString(labels);
        out.writeString(local);
        out.writeTypedList(menus1);
        out.writeTypedList(menus2);
        out.writeTypedList(menus3);
        out.writeLong(createdTimeStamp);
        out.writeLong(endTimeStamp);
        out.writeLong(startTimeStamp);
        out.writeParcelable(commitInfo, flags);
        out.writeParcelable(evaluateInfo, flags);
        out.writeString(lastUpdateTime);
        out.writeLong(lastUpdateTimeStamp);

        // 图片附件+视频文件 + 自己录制的语音、视频
        out.writeTypedList(othersMediaList);
        // 内部链接
        out.writeTypedList(interiorLinkList);
        // 外部链接
        out.writeTypedList(outerLinkList);
        // 关联任务
        out.writeTypedList(relationTaskList);
        // 关联日报
        out.writeTypedList(relationDiaryList);
        // 地图坐标微件
        out.writeTypedList(coordinateList);
        // 语音文件
        out.writeTypedList(voiceMediaList);
        // 视频文件
        out.writeTypedList(videoMediaList);
        // 任务清单
        out.writeTypedList(taskItemList);

        // 完成内容
        out.writeTypedList(finshMediaList);
        // These plain values follow all the typed lists, in this order: strings, two doubles, an
        // int, then strings.
        out.writeString(clientTaskId);
        out.writeString(remindTime);
        out.writeString(location);
        out.writeDouble(locationX);
        out.writeDouble(locationY);
        out.writeInt(comentCnt);
        out.writeString(groupName);
        out.writeString(uploadStatus);
    }


    /**
     * Only CREATOR calls this. Each read must mirror the matching write in writeToParcel with the
     * same type; reading an int where a string was written would misalign every later field.
     */
    private TaskModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        desc = in.readString();
        status = in.readString();
        avatar = in.readString();
        statusDetails = in.readString();
        finishText = in.readString();
        createDate = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        actualStartDate = in.readString();
        dateDetails = in.readString();
        isAllDay = in.readInt();
        // The class loader lets readParcelable resolve the class name that writeParcelable stored;
        // a null written there comes back as null.
        creator = in.readParcelable(MemberModel.class.getClassLoader());
        leader = in.readParcelable(MemberModel.class.getClassLoader());
        // Each list is allocated before reading, so after unparceling no list field is null,
        // unlike an object built with the no-arg constructor.
        members = new ArrayList<MemberModel>();
        in.readTypedList(members, MemberModel.CREATOR);
        groupList = new ArrayList<GroupModel>();
        in.readTypedList(groupList, GroupModel.CREATOR);
        labelList = new ArrayList<GroupModel>();
        in.readTypedList(labelList, GroupModel.CREATOR);
        attachmentList = new ArrayList<BaseModel>();
        in.readTypedList(attachmentList, BaseModel.CREATOR);
        pictureList = new ArrayList<String>();
        in.readStringList(pictureList);
        // Any value other than 1 is treated as false, matching the 1/0 encoding in writeToParcel.
        int urgentInt = in.readInt();
        if (urgentInt == 1) {
            urgent = true;
        } else {
            urgent = false;
        }
        deliverModel = in.readParcelable(DeliverModel.class.getClassLoader());
        chatGroupId = in.readString();
        groupId = in.readString();
        labels = in.readString();
        local = in.readString();
        menus1 = new ArrayList<MenuModel>();
        in.readTypedList(menus1, MenuModel.CREATOR);
        menus2 = new ArrayList<MenuModel>();
        in.readTypedList(menus2, MenuModel.CREATOR);
        menus3 = new ArrayList<MenuModel>();
        in.readTypedList(menus3, MenuModel.CREATOR);
        createdTimeStamp = in.readLong();
        endTimeStamp = in.readLong();
        startTimeStamp = in.readLong();
        commitInfo = in.readParcelable(CommitModel.class.getClassLoader());
        evaluateInfo = in.readParcelable(EvaluateModel.class.getClassLoader());
        lastUpdateTime = in.readString();
        lastUpdateTimeStamp = in.readLong();

        // 图片附件+视频文件 + 自己录制的语音、视频
        othersMediaList = new ArrayList<AudioModel>();
        in.readTypedList(othersMediaList, AudioModel.CREATOR);

        // 内部链接
        interiorLinkList = new ArrayList<SquareDetailModle>();
        in.readTypedList(interiorLinkList, SquareDetailModle.CREATOR);

        // 外部链接
        outerLinkList = new ArrayList<CommonAddModel>();
        in.readTypedList(outerLinkList, CommonAddModel.CREATOR);

        // 关联任务
        relationTaskList = new ArrayList<CommonAddModel>();
        in.readTypedList(relationTaskList, CommonAddModel.CREATOR);

        // 关联日报
        relationDiaryList = new ArrayList<CommonAddModel>();
        in.readTypedList(relationDiaryList, CommonAddModel.CREATOR);

        // 地图坐标微件
        coordinateList = new ArrayList<CommonAddModel>();
        in.readTypedList(coordinateList, CommonAddModel.CREATOR);

        // 语音文件
        voiceMediaList = new ArrayList<AudioModel>();
        in.readTypedList(voiceMediaList, AudioModel.CREATOR);

        // 视频文件
        videoMediaList = new ArrayList<AudioModel>();
        in.readTypedList(videoMediaList, AudioModel.CREATOR);

        // 任务清单
        taskItemList = new ArrayList<TaskCheckModel>();
        in.readTypedList(taskItemList, TaskCheckModel.CREATOR);

        // 完成内容
        finshMediaList = new ArrayList<AudioModel>();
        in.readTypedList(finshMediaList, AudioModel.CREATOR);

        // Read in the same order as the plain values at the end of writeToParcel, after
        // finshMediaList.
        clientTaskId = in.readString();
        remindTime = in.readString();
        location = in.readString();
        locationX = in.readDouble();
        locationY = in.readDouble();
        comentCnt = in.readInt();
        groupName = in.readString();
        uploadStatus = in.readString();

    }


    /**
     * Android finds this public static field by name when it rebuilds the object, so it must keep
     * this name and stay static.
     */
    public static final Parcelable.Creator<TaskModel> CREATOR = new Creator<TaskModel>() {

        @Override
        public TaskModel[] newArray(int size) {
            // Returns an array of null slots of the requested length; the platform fills it.
            return new TaskModel[size];
        }


        @Override
        public TaskModel createFromParcel(Parcel source) {
            // Builds the object by reading every field in writeToParcel's order from the source's
            // current position.
            return new TaskModel(source);
        }
    };


    /**
     * Leaves objects as null, numbers as zero and urgent as false; unlike the Parcel constructor,
     * no lists are allocated, so list getters return null until a setter or Gson fills them.
     */
    public TaskModel() {

    }


    public String getDesc() {
        return desc;
    }


    public void setDesc(String desc) {
        this.desc = desc;
    }


    public String getCreateDate() {
        return createDate;
    }


    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }


    public String getStartDate() {
        return startDate;
    }


    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }


    public String getEndDate() {
        return endDate;
    }


    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }


    public String getActualStartDate() {
        return actualStartDate;
    }


    public void setActualStartDate(String actualStartDate) {
        this.actualStartDate = actualStartDate;
    }


    /**
     * Returns the stored list itself, so callers that change it change this task, and it may be
     * null on an object built with the no-arg constructor.
     */
    public ArrayList<MemberModel> getMembers() {
        return members;
    }


    public void setMembers(ArrayList<MemberModel> members) {
        this.members = members;
    }


    public MemberModel getLeader() {
        return leader;
    }


    public void setLeader(MemberModel leader) {
        this.leader = leader;
    }


    public MemberModel getCreator() {
        return creator;
    }


    public void setCreator(MemberModel creator) {
        this.creator = creator;
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public String getStatus() {
        return status;
    }


    public void setStatus(String status) {
        this.status = status;
    }


    public String getStatusDetails() {
        return statusDetails;
    }


    public void setStatusDetails(String statusDetails) {
        this.statusDetails = statusDetails;
    }


    public String getFinishText() {
        return finishText;
    }


    public void setFinishText(String finishText) {
        this.finishText = finishText;
    }


    public ArrayList<GroupModel> getGroupList() {
        return groupList;
    }


    public void setGroupList(ArrayList<GroupModel> groupList) {
        this.groupList = groupList;
    }


    public List<BaseModel> getAttachmentList() {
        return attachmentList;
    }


    public void setAttachmentList(List<BaseModel> attachmentList) {
        this.attachmentList = attachmentList;
    }


    public ArrayList<String> getPictureList() {
        return pictureList;
    }


    public void setPictureList(ArrayList<String> pictureList) {
        this.pictureList = pictureList;
    }


    public boolean isUrgent() {
        return urgent;
    }


    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }


    public DeliverModel getDeliverModel() {
        return deliverModel;
    }


    public void setDeliverModel(DeliverModel deliverModel) {
        this.deliverModel = deliverModel;
    }


    public String getChatGroupId() {
        return chatGroupId;
    }


    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }


    public String getGroupId() {
        return groupId;
    }


    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }


    public List<MenuModel> getMenus1() {
        return menus1;
    }


    public void setMenus1(List<MenuModel> menus1) {
        this.menus1 = menus1;
    }


    public List<MenuModel> getMenus2() {
        return menus2;
    }


    public void setMenus2(List<MenuModel> menus2) {
        this.menus2 = menus2;
    }


    public List<MenuModel> getMenus3() {
        return menus3;
    }

    
    public void setMenus3(List<MenuModel> menus3) {
        this.menus3 = menus3;
    }


    /**
     * Builds a new key-to-name map from menus1 and then menus2, each skipped when null; menus3 is
     * not included.
     */
    public HashMap<String, String> getMenuMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (menus1 != null) {
            for (MenuModel m : menus1) {
                // On a duplicate key the later put wins, so a menus2 entry overrides menus1:
                // menus1 {a→Edit} with menus2 {a→Delete} gives a→Delete.
                map.put(m.getMenuKey(), m.getMenuName());
            }
        }
        if (menus2 != null) {
            for (MenuModel m : menus2) {
                map.put(m.getMenuKey(), m.getMenuName());
            }
        }
        return map;
    }


    /**
     * The same key-to-name lookup restricted to menus1; an empty map comes back when menus1 is
     * null.
     */
    public HashMap<String, String> getMenu1Map() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (menus1 != null) {
            for (MenuModel m : menus1) {
                map.put(m.getMenuKey(), m.getMenuName());
            }
        }
        return map;
    }


    /**
     * Indexes menus2 by position so callers can look items up by list index; an empty SparseArray
     * comes back when menus2 is null.
     */
    public SparseArray<MenuModel> getMenuSparse() {
        SparseArray<MenuModel> sparseArray = new SparseArray<MenuModel>();
        if (menus2 != null) {
            for (int i = 0; i < menus2.size(); i++) {
                // Keys are the list positions: three items give keys 0, 1 and 2 in list order.
                sparseArray.put(i, menus2.get(i));
            }
        }
        return sparseArray;
    }


    public String getLocal() {
        return local;
    }


    public void setLocal(String local) {
        this.local = local;
    }


    public String getLabels() {
        return labels;
    }


    public void setLabels(String labels) {
        this.labels = labels;
    }


    public ArrayList<GroupModel> getLabelList() {
        return labelList;
    }


    public void setLabelList(ArrayList<GroupModel> labelList) {
        this.labelList = labelList;
    }

    // 当前用户是否具有查看该任务的权限，目前始终允许
    public boolean permission() {
        return true;
    }


    public long getCreatedTimeStamp() {
        return createdTimeStamp;
    }


    public void setCreatedTimeStamp(long createdTimeStamp) {
        this.createdTimeStamp = createdTimeStamp;
    }


    public long getEndTimeStamp() {
        return endTimeStamp;
    }


    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }


    public long getStartTimeStamp() {
        return startTimeStamp;
    }


    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }


    public String getDateDetails() {
        return dateDetails;
    }


    public void setDateDetails(String dateDetails) {
        this.dateDetails = dateDetails;
    }


    public CommitModel getCommitInfo() {
        return commitInfo;
    }


    public void setCommitInfo(CommitModel commitInfo) {
        this.commitInfo = commitInfo;
    }


    public EvaluateModel getEvaluateInfo() {
        return evaluateInfo;
    }


    public void setEvaluateInfo(EvaluateModel evaluateInfo) {
        this.evaluateInfo = evaluateInfo;
    }


    /**
     * Calls ImageUtils.thumUrl with the raw avatar on every call; nothing is cached, so a later
     * setAvatar changes the result at once.
     */
    public String getThumbAvatar() {
        return ImageUtils.thumUrl(avatar);
    }


    public String getAvatar() {
        return avatar;
    }


    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public String getLastUpdateTime() {
        return lastUpdateTime;
    }


    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }


    public long getLastUpdateTimeStamp() {
        return lastUpdateTimeStamp;
    }


    public void setLastUpdateTimeStamp(long lastUpdateTimeStamp) {
        this.lastUpdateTimeStamp = lastUpdateTimeStamp;
    }


    public String getClientTaskId() {
        return clientTaskId;
    }


    public void setClientTaskId(String clientTaskId) {
        this.clientTaskId = clientTaskId;
    }


    public int getIsAllDay() {
        return isAllDay;
    }


    public void setIsAllDay(int isAllDay) {
        this.isAllDay = isAllDay;
    }


    public String getRemindTime() {
        return remindTime;
    }


    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }


    public String getLocation() {
        return location;
    }


    public void setLocation(String location) {
        this.location = location;
    }


    public double getLocationX() {
        return locationX;
    }


    public void setLocationX(double locationX) {
        this.locationX = locationX;
    }


    public double getLocationY() {
        return locationY;
    }


    public void setLocationY(double locationY) {
        this.locationY = locationY;
    }


    public int getComentCnt() {
        return comentCnt;
    }


    public void setComentCnt(int comentCnt) {
        this.comentCnt = comentCnt;
    }


    public String getGroupName() {
        return groupName;
    }


    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    public String getUploadStatus() {
        return uploadStatus;
    }


    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }


    public ArrayList<TaskCheckModel> getTaskItemList() {
        return taskItemList;
    }


    public void setTaskItemList(ArrayList<TaskCheckModel> taskItemList) {
        this.taskItemList = taskItemList;
    }


    @Override
    public String toString() {
        // Covers only the fields named here: finishText, the lastUpdate values, comentCnt,
        // groupName, uploadStatus, taskItemList and the media, link, relation and coordinate lists
        // are left out, and nested models print through their own toString.
        return "TaskModel [id=" + id + ", title=" + title + ", desc=" + desc + ", status=" + status + ", avatar=" + avatar + ", statusDetails=" + statusDetails
                + ", createDate=" + createDate + ", startDate=" + startDate + ", endDate=" + endDate + ", actualStartDate=" + actualStartDate + ", dateDetails=" + dateDetails
                + ", isAllDay=" + isAllDay + ", creator=" + creator + ", leader=" + leader + ", members=" + members + ", groupList=" + groupList + ", labelList=" + labelList
                + ", attachmentList=" + attachmentList + ", pictureList=" + pictureList + ", urgent=" + urgent + ", deliverModel=" + deliverModel + ",chatGroupId=" + chatGroupId
                + ", groupId=" + groupId + ", labels=" + labels + ", local=" + local + ", menus1=" + menus1 + ", menus2=" + menus2 + ", menus3=" + menus3 + ", createdTimeStamp="
                + createdTimeStamp + ", endTimeStamp=" + endTimeStamp + ", startTimeStamp=" + startTimeStamp + ", commitInfo=" + commitInfo + ", evaluateInfo=" + evaluateInfo
                + ", clientTaskId=" + clientTaskId + ", remindTime=" + remindTime + ", location=" + location + ", locationX=" + locationX + ", locationY=" + locationY + "]";
    }

}
