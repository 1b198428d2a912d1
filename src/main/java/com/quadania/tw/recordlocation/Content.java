/*
 * Holds one recorded action in mutable form: customer and operator ids, action type, an X/Y
 * coordinate pair with its accuracy, address text, begin and end times, network type, battery
 * level and a remark. Every field has a plain getter and setter with no checks, so numbers that
 * were never set read as 0 and strings as null.
 */
package com.quadania.tw.recordlocation;

public class Content {
	private int customersId;
	/**
	 * The X and Y coordinates are doubles with no range check; accuracy sits beside them but has
	 * no matching key in Constant.
	 */
	private double addressX;
	private double addressY;
	private String addressDescription;
	private int operateType;
	private int operatorId;
	private String detailClientId;
	/**
	 * Begin and end times are kept as strings here, unlike the long timestamps in
	 * LocationActionModel, so any conversion between the two is left to callers.
	 */
	private String operateBeginTime;
	private String operateEndTime;
	private String networkType;
	/**
	 * Battery is a plain int that is stored exactly as it is given.
	 */
	private int battery;
	private String remark;
	private double accuracy;

	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}

	public String getDetailClientId() {
		return detailClientId;
	}

	public void setDetailClientId(String detailClientId) {
		this.detailClientId = detailClientId;
	}

	public String getOperateBeginTime() {
		return operateBeginTime;
	}

	public void setOperateBeginTime(String operateBeginTime) {
		this.operateBeginTime = operateBeginTime;
	}

	public String getOperateEndTime() {
		return operateEndTime;
	}

	public void setOperateEndTime(String operateEndTime) {
		this.operateEndTime = operateEndTime;
	}

	public double getAddressX() {
		return addressX;
	}

	public void setAddressX(double addressX) {
		this.addressX = addressX;
	}

	public double getAddressY() {
		return addressY;
	}

	public void setAddressY(double addressY) {
		this.addressY = addressY;
	}

	public String getAddressDescription() {
		return addressDescription;
	}

	public void setAddressDescription(String addressDescription) {
		this.addressDescription = addressDescription;
	}

	public int getCustomersId() {
		return customersId;
	}

	public void setCustomersId(int customersId) {
		this.customersId = customersId;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

}
