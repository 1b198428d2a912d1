/*
 * Carries the parameters of a task search: five strings and one int urgency flag, each read and
 * written through its own getter and setter, with reset() putting every field back to a known
 * starting state. A new instance has null strings and urgent 0 until reset() is called.
 */
package com.quadania.tw.model;

public class TaskSearchModel {

	private String filter;//过滤条件  0本月 1未完成 1已完成 1已归档 1已删除 1周
						   //非本月的日期 。  未完成 已完成 已归档 已删除  筛选为1时结果包含该部分任务。 全0返回全部任务。
	
	private String orderBy;//非必须。任务排序条件：priority-优先级降序，endTime-截止时间升序。
	private String groupIds;//非必须。任务组的id，用逗号分隔。
	private String labelIds;//非必须。标签id用逗号分隔，以&|~四个特殊字符将中间分开，&和， 分别表示逻辑与和逻辑或操作，| 表示标签间关系筛选， ~ 表示筛选结果是否包含筛出的标签。
	
	
	//以下为自定义入参
	private int urgent;//是否筛选出紧急任务(0否，1是，-1不筛选），非必须。
	private String dateFilter;//为开始日期-结束日期。非必须。创建日期(或结束日期)的筛选范围条件，传空则全部。
	
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public String getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	public String getGroupIds() {
		return groupIds;
	}
	public void setGroupIds(String groupIds) {
		this.groupIds = groupIds;
	}
	public String getLabelIds() {
		return labelIds;
	}
	public void setLabelIds(String labelIds) {
		this.labelIds = labelIds;
	}
	public int getUrgent() {
		return urgent;
	}
	public void setUrgent(int urgent) {
		this.urgent = urgent;
	}
	public String getDateFilter() {
		return dateFilter;
	}
	public void setDateFilter(String dateFilter) {
		this.dateFilter = dateFilter;
	}
	@Override
	public String toString() {
		return "TaskSearchModel [urgent=" + urgent + ", filter=" + filter
				+ ", orderBy=" + orderBy + ", groupIds=" + groupIds
				+ ", labelIds=" + labelIds + ", dateFilter=" + dateFilter + "]";
	}
	/**
	 * Restores each field in turn: the six-character filter default, urgent -1, and empty strings
	 * rather than null for the other four. Code that reads the model after a reset therefore sees
	 * empty text instead of null.
	 */
	public void reset(){
		this.setFilter("001111");
		this.setUrgent(-1);
		this.setOrderBy("");
		this.setGroupIds("");
		this.setLabelIds("");
		this.setDateFilter("");
	}
	
}
