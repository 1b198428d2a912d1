/*
 * Integer codes separate user, group, system and subscription conversations. The delete codes
 * reuse the values 1 and 2, and the strings tag broadcast, subscription and task system messages.
 */
package com.quadania.tw.socket;

public class IMType {

	public static final int TYPE_USER = 1;
	public static final int TYPE_GROUP = 2;
	public static final int TYPE_SYSTEM = 3;
	public static final int TYPE_SUBSCRIPTION = 4;
	
	/**
	 * 删除单条消息
	 */
	public static final int TYPE_DEL_SINGLE = 1;
	/**
	 * 删除多条消息
	 */
	public static final int TYPE_DEL_MUILT = 2;
	
	
	/**
	 * 全体人员
	 */
	public static final String TYPE_SYS_MASS = "SYSTEM";

	
	/**
	 * 订阅号
	 */
	public static final String TYPE_SYS_SUBSCRIPTION = "SUBSCRIPTION";
	
	/**
	 * 任务
	 */
	public static final String TYPE_SYS_TASK = "TASK";
}
