/*
 * Holds a group invitation notice: accept state, inviter, group details, request time and a result
 * type. toJsonString serializes the whole object with Gson. compareTo orders instances newest
 * first by requestDateTime. getGroupThumbAvatar derives a thumbnail address from groupAvatar.
 */
package com.quadania.tw.model;

import com.google.gson.Gson;
import com.quadania.tw.utils.ImageUtils;

/**
 * 群组邀请
 */
public class RequestGroupModel implements Comparable<RequestGroupModel> {

	private int acceptFlag;
	private String groupId;
	private String msg;
	private long requestDateTime;
	private String userId;
	private String stateDesc;
	private String groupName;
	private String groupAvatar;
	private String groupType;
	// 该通知的唯一标识
	private String noticeUuid;
	private String groupAvatarUrl;

	// resultType 0.正常 3.已过期   -1 自己邀请
	private int resultType;


	public int getAcceptFlag() {
		return acceptFlag;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getMsg() {
		return msg;
	}

	public long getRequestDateTime() {
		return requestDateTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setAcceptFlag(int acceptFlag) {
		this.acceptFlag = acceptFlag;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setRequestDateTime(long requestDateTime) {
		this.requestDateTime = requestDateTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Creates a new Gson instance on each call. Every non-transient field is serialized, including
	 * those that toString omits.
	 */
	public String toJsonString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public String getStateDesc() {
		return stateDesc;
	}

	public void setStateDesc(String stateDesc) {
		this.stateDesc = stateDesc;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupAvatar() {
		return groupAvatar;
	}

	/**
	 * Derived from groupAvatar, not from groupAvatarUrl.
	 */
	public String getGroupThumbAvatar() {
		return ImageUtils.thumUrl(groupAvatar);
	}

	public String getGroupAvatarUrl() {
		return groupAvatarUrl;
	}

	public void setGroupAvatarUrl(String groupAvatarUrl) {
		this.groupAvatarUrl = groupAvatarUrl;
	}

	public void setGroupAvatar(String groupAvatar) {
		this.groupAvatar = groupAvatar;
	}


	@Override
	public int compareTo(RequestGroupModel another) {
		if (another != null) {
			return Long.valueOf(another.getRequestDateTime()).compareTo(
					requestDateTime);
		}
		return 1;
	}


	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public String getNoticeUuid() {
		return noticeUuid;
	}

	public void setNoticeUuid(String noticeUuid) {
		this.noticeUuid = noticeUuid;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	@Override
	public String toString() {
		// Only the first six fields are printed. The group name, avatars, type, notice uuid and
		// result type are left out.
		return "RequestGroupModel{" +
				"acceptFlag=" + acceptFlag +
				", groupId='" + groupId + '\'' +
				", msg='" + msg + '\'' +
				", requestDateTime=" + requestDateTime +
				", userId='" + userId + '\'' +
				", stateDesc='" + stateDesc + '\'' +
				'}';
	}
}
