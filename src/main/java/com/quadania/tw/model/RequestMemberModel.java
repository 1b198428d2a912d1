/*
 * Holds one contact or membership request: accept state, sender flag, profile details, message
 * text, timestamp, a local uuid and a state description. toJsonString serializes every field with
 * Gson. compareTo sorts requests newest first by timeStamp. getThumbAvatar derives a thumbnail
 * address from avatar through ImageUtils, and setters fill the remaining state.
 */
package com.quadania.tw.model;

import com.google.gson.Gson;
import com.quadania.tw.utils.ImageUtils;

public class RequestMemberModel implements Comparable<RequestMemberModel> {
    private int acceptFlag;// 0-----待我处理，1-----已加入，2-----已拒绝，3-----等待验证
    /**
     * The full avatar address. getThumbAvatar passes it to ImageUtils.thumUrl.
     */
    private String avatar;
    private String department;
    private String displayNameFirstLetter;
    private String email;
    private int gender;// 1:男；2:女；
    private String id;
    private int isSender;// 1:自己；2:他人；
    private String jobTitle;
    private String label;
    private String name;
    private String sign;
    private String message;
    /**
     * The value compared in compareTo to order requests newest first.
     */
    private long timeStamp;

    /** 本地id */
    private String contactUuid;
    /**
     * state 描述
     */
    private String stateDesc;
    
    
    
	public int getAcceptFlag() {
		return acceptFlag;
	}

	public String getAvatar() {
		return avatar;
	}
	
	/**
	 * Computed on each call from avatar rather than stored, so it always follows the current
	 * avatar value.
	 */
	public String getThumbAvatar(){
		return ImageUtils.thumUrl(avatar);
	}

	public String getDepartment() {
		return department;
	}

	public String getDisplayNameFirstLetter() {
		return displayNameFirstLetter;
	}

	public String getEmail() {
		return email;
	}

	public int getGender() {
		return gender;
	}

	public String getId() {
		return id;
	}

	public int getIsSender() {
		return isSender;
	}

	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getSign() {
		return sign;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setAcceptFlag(int acceptFlag) {
		this.acceptFlag = acceptFlag;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setDisplayNameFirstLetter(String displayNameFirstLetter) {
		this.displayNameFirstLetter = displayNameFirstLetter;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsSender(int isSender) {
		this.isSender = isSender;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

    public String getContactUuid() {
        return contactUuid;
    }

    public void setContactUuid(String contactUuid) {
        this.contactUuid = contactUuid;
    }

    /**
     * Uses a fresh Gson instance on each call. All fields are written, including contactUuid and
     * stateDesc.
     */
    public String toJsonString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }

    /**
     * Prints all sixteen fields, with strings quoted and numbers bare.
     */
    @Override
    public String toString() {
        return "RequestMemberModel{" +
                "acceptFlag=" + acceptFlag +
                ", avatar='" + avatar + '\'' +
                ", department='" + department + '\'' +
                ", displayNameFirstLetter='" + displayNameFirstLetter + '\'' +
                ", email='" + email + '\'' +
                ", gender=" + gender +
                ", id='" + id + '\'' +
                ", isSender=" + isSender +
                ", jobTitle='" + jobTitle + '\'' +
                ", label='" + label + '\'' +
                ", name='" + name + '\'' +
                ", sign='" + sign + '\'' +
                ", message='" + message + '\'' +
                ", timeStamp=" + timeStamp +
                ", contactUuid='" + contactUuid + '\'' +
                ", stateDesc='" + stateDesc + '\'' +
                '}';
    }

    @Override
	public int compareTo(RequestMemberModel another) {
		if(another!=null){
			return Long.valueOf(another.getTimeStamp()).compareTo(timeStamp);
		}
		return 1 ;
	}
}
