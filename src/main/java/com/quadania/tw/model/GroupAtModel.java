/*
 * Represents a message that mentions the user, either from a group chat or linked to a task
 * comment, share comment, group sign-in, group report or group announcement, and carries a type
 * code that selects the navigation target. An instance is built from a ChatMessageModel, from a
 * Parcel, by copying another instance with setData, or field by field through setters. analyzeType
 * then derives the type code from which IDs are present. Parceling writes twelve strings, the int
 * type and sysType, and the Parcel constructor reads them in exactly that order.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.utils.ImageUtils;

public class GroupAtModel implements Parcelable {
	private String content;

	private String taskId;  /*  任务详情 */

	private String senderAvatar;

	private String senderName;

	private String senderId;
	
	protected String messageId;

	private String commentId;
	
	private String groupId;

    private String squareId;

    private String replyId;
    
    private String groupSignRequestId;
    
    private String groupReportRequestId;
    
    private int type=0;   //消息跳转类型，取值见 TYPE_* 常量

    private String sysType;


    /**
     * Values stored in type are expected to be one of these codes, but setType accepts any int and
     * nothing rejects others.
     */
    public final static int TYPE_CHAT =0;//普通聊天
    public final static int TYPE_TASK =1;//任务评论
    public final static int TYPE_SHARE =2;//日志评论
    public final static int TYPE_TASK_DETAILS =3;//任务详情
    public final static int TYPE_GROUP_SIGN =4;//群签到
    public final static int TYPE_GROUP_REPORT =5;//群日报
    public final static int TYPE_GROUP_NOTICE =6;//群公告


	public GroupAtModel() {}


	/**
	 * Maps a chat message: the session ID becomes groupId and the type is fixed to TYPE_CHAT.
	 * taskId, commentId, squareId, replyId, the two request IDs and sysType stay null, so a later
	 * analyzeType call on such an object also yields TYPE_CHAT.
	 */
	public GroupAtModel(ChatMessageModel model){
		type = TYPE_CHAT;
		content = model.getContent();
		messageId = model.getMessageId();
		groupId = model.getSessionId();
		senderId = model.getSenderId();
		senderAvatar = model.getAvatar();
		senderName = model.getSenderName();
	}

	/**
	 * Reads in the same order that writeToParcel writes, so a new field must be added at the same
	 * position in both.
	 */
	protected GroupAtModel(Parcel in) {
		content = in.readString();
		taskId = in.readString();
		senderAvatar = in.readString();
		senderName = in.readString();
		senderId = in.readString();
		messageId = in.readString();
		commentId = in.readString();
		groupId = in.readString();
		squareId = in.readString();
		replyId = in.readString();
		groupSignRequestId = in.readString();
		groupReportRequestId = in.readString();
		type = in.readInt();
		sysType = in.readString();
	}

	public static final Creator<GroupAtModel> CREATOR = new Creator<GroupAtModel>() {
		@Override
		public GroupAtModel createFromParcel(Parcel in) {
			return new GroupAtModel(in);
		}

		@Override
		public GroupAtModel[] newArray(int size) {
			return new GroupAtModel[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(taskId);
		dest.writeString(senderAvatar);
		dest.writeString(senderName);
		dest.writeString(senderId);
		dest.writeString(messageId);
		dest.writeString(commentId);
		dest.writeString(groupId);
		dest.writeString(squareId);
		dest.writeString(replyId);
		dest.writeString(groupSignRequestId);
		dest.writeString(groupReportRequestId);
		dest.writeInt(type);
		dest.writeString(sysType);
	}

	/**
	 * Branch order decides ties. Any non-empty taskId wins, giving TYPE_TASK with a commentId and
	 * TYPE_TASK_DETAILS without one, before squareId or the request IDs are looked at. For
	 * example, commentId "c", an empty taskId and squareId "s" give TYPE_SHARE. squareId "s" with
	 * no commentId skips SHARE and, with no request IDs and no announcement sysType, ends as
	 * TYPE_CHAT.
	 */
	public void analyzeType(){
		if(!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(taskId)){
			type = TYPE_TASK;
		}else if(TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(taskId)){
			type = TYPE_TASK_DETAILS;
		}else if(!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(squareId)){
			type = TYPE_SHARE;
		}else if(!TextUtils.isEmpty(groupSignRequestId)){
			type = TYPE_GROUP_SIGN;
		}else if(!TextUtils.isEmpty(groupReportRequestId)){
			type = TYPE_GROUP_REPORT;
		}else if(!TextUtils.isEmpty(sysType) && "GROUP_ANNOUNCEMENT".equals(sysType)){
			type = TYPE_GROUP_NOTICE;
		}else{
			type = TYPE_CHAT;
		}
	}

	/**
	 * Copies every field, including type, from another instance and replaces all current values. A
	 * null argument throws NullPointerException on the first getter call.
	 */
	protected void setData(GroupAtModel in){
		content = in.getContent();
		taskId = in.getTaskId();
		senderAvatar = in.getSenderAvatar();
		senderName = in.getSenderName();
		senderId = in.getSenderId();
		messageId = in.getMessageId();
		commentId = in.getCommentId();
		groupId = in.getGroupId();
		squareId = in.getSquareId();
		replyId = in.getReplyId();
		groupSignRequestId = in.getGroupSignRequestId();
		groupReportRequestId = in.getGroupReportRequestId();
		type = in.getType();
		sysType = in.getSysType();
	}

	public String getGroupReportRequestId() {
		return groupReportRequestId;
	}

	public void setGroupReportRequestId(String groupReportRequestId) {
		this.groupReportRequestId = groupReportRequestId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getSenderAvatar() {
		return senderAvatar;
	}

	/**
	 * Derives the thumbnail URL through ImageUtils.thumUrl on each call; nothing is cached.
	 */
	public String getThumbAvatar(){
		return ImageUtils.thumUrl(senderAvatar);
	}

	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getGroupSignRequestId() {
		return groupSignRequestId;
	}

	public void setGroupSignRequestId(String groupSignRequestId) {
		this.groupSignRequestId = groupSignRequestId;
	}

	public String getSysType() {
		return sysType;
	}

	public void setSysType(String sysType) {
		this.sysType = sysType;
	}

	@Override
	public String toString() {
		return "GroupAtModel{" +
				"content='" + content + '\'' +
				", taskId='" + taskId + '\'' +
				", senderAvatar='" + senderAvatar + '\'' +
				", senderName='" + senderName + '\'' +
				", senderId='" + senderId + '\'' +
				", messageId='" + messageId + '\'' +
				", commentId='" + commentId + '\'' +
				", groupId='" + groupId + '\'' +
				", squareId='" + squareId + '\'' +
				", replyId='" + replyId + '\'' +
				", groupSignRequestId='" + groupSignRequestId + '\'' +
				", groupReportRequestId='" + groupReportRequestId + '\'' +
				", type=" + type +
				'}';
	}
}
