/*
 * Collects the inputs for publishing a new task or activity as a plain mutable bean. The required
 * fields are title, content, sign-up and activity times, a head-count limit and a venue, followed
 * by optional attachments, visibility settings, selected members and labels. Most optional values
 * are kept as pre-serialized strings rather than objects, and the times and the person limit are
 * strings too. Nothing here parses, validates or orders them, so callers must check, for example,
 * that signStartTime comes before signEndTime.
 */
package com.quadania.tw.model;

import java.util.ArrayList;

/**
 * 发布新任务
 */
public class FindNewSaveModel {
	//------------首页页面初始化 以下是必备选项
	/**标题*/
	private String title;
	/**描述以及要求*/
	private String content;
	/**报名开始时间yyyy-MM-dd HH:mm:ss*/
	private String signStartTime;
	/**报名结束时间yyyy-MM-dd HH:mm:ss*/
	private String signEndTime;
	/**活动开始时间yyyy-MM-dd HH:mm:ss*/
	private String activityStartTime;
	/**活动时间yyyy-MM-dd HH:mm:ss*/
	private String activityEndTime;
	/**人数上限*/
	private String personNum;
	/**活动地点名称*/
	private String arrangeName;
	/**高德uid*/
	private String arrangeId;
	//------------首页页面初始化 以上是必备选项；
	//------------后续点击其他按钮进入参选卷后进行的选
	/**图片---data 格式*/
	private String imageUrls;
	/**语音留言--data 格式*/
	private String audios;
	/**名片-data 格式*/
	private String articles;
	/**外部链接-data 格式*/
	private String outLinks;
	/**选项 -data 格式*/
	private String options;
	/**可见范围（全部可见？局部可见？）--公开 SELF 私有FRIEND指定好友VISIBLE可见*///SELF FRIEND VISIBLE
	private String visibleType;
	/**参与人是否可以选择邀请 -- true 可以 false不可以*/
	private boolean isMoreChoice;
	/**已选择的可见人信息--data 格式*/
	private ArrayList<MemberModel> members;
	/**权限 可见性*/
	private boolean isVisblePermission;
	/**权限 详情性*/
	private boolean isDetailPermission;
	/**自定义标签-- data 格式*/
	private String myLabels;
	/**添加tab =0 的 model data 格式*/
	private String commonAddModels;
	//-----------此处以上都是可选
	private int openUnreadResult;
	/**
	 * Like openUnreadResult, this is an int that reads 0 until set and is not range-checked in
	 * this class.
	 */
	private int usingUnread;

	/**
	 * The field keeps the is- prefix, while the accessors are isAttendActivity and
	 * setAttendActivity, so tools that derive property names from accessors see the property
	 * attendActivity; the same pattern holds for isMoreChoice and the two permission flags.
	 */
	private boolean isAttendActivity;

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

	public boolean isAttendActivity() {
		return isAttendActivity;
	}
	public void setAttendActivity(boolean attendActivity) {
		isAttendActivity = attendActivity;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSignStartTime() {
		return signStartTime;
	}
	public void setSignStartTime(String signStartTime) {
		this.signStartTime = signStartTime;
	}
	public String getSignEndTime() {
		return signEndTime;
	}
	public void setSignEndTime(String signEndTime) {
		this.signEndTime = signEndTime;
	}
	public String getActivityStartTime() {
		return activityStartTime;
	}
	public void setActivityStartTime(String activityStartTime) {
		this.activityStartTime = activityStartTime;
	}
	public String getActivityEndTime() {
		return activityEndTime;
	}
	public void setActivityEndTime(String activityEndTime) {
		this.activityEndTime = activityEndTime;
	}
	public String getPersonNum() {
		return personNum;
	}
	/**
	 * The limit is stored as a string, so a non-numeric value is accepted here and must be
	 * rejected by whoever reads it.
	 */
	public void setPersonNum(String personNum) {
		this.personNum = personNum;
	}
	public String getArrangeName() {
		return arrangeName;
	}
	public void setArrangeName(String arrangeName) {
		this.arrangeName = arrangeName;
	}
	public String getArrangeId() {
		return arrangeId;
	}
	public void setArrangeId(String arrangeId) {
		this.arrangeId = arrangeId;
	}
	public String getImageUrls() {
		return imageUrls;
	}
	public void setImageUrls(String imageUrls) {
		this.imageUrls = imageUrls;
	}
	public String getAudios() {
		return audios;
	}
	public void setAudios(String audios) {
		this.audios = audios;
	}
	public String getArticles() {
		return articles;
	}
	public void setArticles(String articles) {
		this.articles = articles;
	}
	public String getOutLinks() {
		return outLinks;
	}
	public void setOutLinks(String outLinks) {
		this.outLinks = outLinks;
	}
	public String getOptions() {
		return options;
	}
	public void setOptions(String options) {
		this.options = options;
	}
	public String getVisibleType() {
		return visibleType;
	}
	/**
	 * Accepts any string; the field comment lists SELF, FRIEND and VISIBLE, but no check enforces
	 * them.
	 */
	public void setVisibleType(String visibleType) {
		this.visibleType = visibleType;
	}
	public boolean isMoreChoice() {
		return isMoreChoice;
	}
	public void setMoreChoice(boolean isMoreChoice) {
		this.isMoreChoice = isMoreChoice;
	}


	public boolean isVisblePermission() {
		return isVisblePermission;
	}
	public void setVisblePermission(boolean isVisblePermission) {
		this.isVisblePermission = isVisblePermission;
	}
	public boolean isDetailPermission() {
		return isDetailPermission;
	}
	public void setDetailPermission(boolean isDetailPermission) {
		this.isDetailPermission = isDetailPermission;
	}
	public String getMyLabels() {
		return myLabels;
	}
	public void setMyLabels(String myLabels) {
		this.myLabels = myLabels;
	}
	public String getCommonAddModels() {
		return commonAddModels;
	}
	public void setCommonAddModels(String commonAddModels) {
		this.commonAddModels = commonAddModels;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding or removing members through it changes
	 * this model. It is null until setMembers is called.
	 */
	public ArrayList<MemberModel> getMembers() {
		return members;
	}
	/**
	 * Keeps the caller's list by reference, so later changes to that list show up here.
	 */
	public void setMembers(ArrayList<MemberModel> members) {
		this.members = members;
	}

}
