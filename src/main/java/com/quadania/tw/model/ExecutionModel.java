/*
 * Holds six int counters for task assignment and completion tallies. Each counter has an unchecked
 * getter and setter, so any value, even a negative one, is stored as given, and every counter
 * reads 0 until set.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExecutionModel implements Parcelable{

	/** 派发者 */
	private int handout;
	/** 执行者 */
	private int incharge;
	/** 多人任务总人数 */
	private int multifinished;
	/** 多人任务已完成人数 */
	private int multifinisheddelay;
	/** 我的任务完成任务数 */
	private int taskfinished;
	/** 我的任务延时任务数 */
	private int taskfinisheddelay;

	public int getHandout() {
		return handout;
	}

	public void setHandout(int handout) {
		this.handout = handout;
	}

	public int getIncharge() {
		return incharge;
	}

	public void setIncharge(int incharge) {
		this.incharge = incharge;
	}

	public int getMultifinished() {
		return multifinished;
	}

	public void setMultifinished(int multifinished) {
		this.multifinished = multifinished;
	}

	public int getMultifinisheddelay() {
		return multifinisheddelay;
	}

	public void setMultifinisheddelay(int multifinisheddelay) {
		this.multifinisheddelay = multifinisheddelay;
	}

	public int getTaskfinished() {
		return taskfinished;
	}

	public void setTaskfinished(int taskfinished) {
		this.taskfinished = taskfinished;
	}

	public int getTaskfinisheddelay() {
		return taskfinisheddelay;
	}

	public void setTaskfinisheddelay(int taskfinisheddelay) {
		this.taskfinisheddelay = taskfinisheddelay;
	}

	/**
	 * Returns 0 because none of the counters is a file descriptor, so the framework needs no
	 * special handling when parceling this object.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
