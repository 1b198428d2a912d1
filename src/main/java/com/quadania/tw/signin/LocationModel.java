/*
 * Mutable record of one location action. LocationDbHelper fills it from a table row, and callers
 * fill it before insert. It can be converted into a LocationActionModel or a JSONObject. Equality
 * and hash depend only on operateBeginTime, so two records with the same begin time count as one
 * in sets and maps.
 */
package com.quadania.tw.signin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel {

	private String companyId;
	private int operateType;
	private int operatorId;
	/**
	 * Not written to the table, so records read back from it hold 0.
	 */
	private double accuracy; // 定位精准度
	/**
	 * Filled from uuid_column on read; after a round trip it equals detailClientId.
	 */
	private String batchClientId;
	private String detailClientId;
	private long operateEndTime;
	private long operateBeginTime;
	private double addressX;
	private double addressY;
	private String addressDescription;
	private int distance;
	private String behaviorObjectName;
	private String locationName;
	private String customersId;
	/**
	 * This field and customersAddress are not stored, so both are null on records loaded from the
	 * table.
	 */
	private String customersName;
	private String customersAddress;
	private String networkType;
	private int battery;
	private String remark;
	private long createTime;
	private String mediaNames; // 图片名，逗号分割
	/**
	 * The table queries treat "F" and "U" as not yet uploaded.
	 */
	private String upload;
	private String uploadStatus;

	public String getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	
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

	public String getBatchClientId() {
		return batchClientId;
	}

	public void setBatchClientId(String batchClientId) {
		this.batchClientId = batchClientId;
	}

	public String getDetailClientId() {
		return detailClientId;
	}

	public void setDetailClientId(String detailClientId) {
		this.detailClientId = detailClientId;
	}

	public long getOperateEndTime() {
		return operateEndTime;
	}

	public void setOperateEndTime(long operateEndTime) {
		this.operateEndTime = operateEndTime;
	}

	public long getOperateBeginTime() {
		return operateBeginTime;
	}

	public void setOperateBeginTime(long operateBeginTime) {
		this.operateBeginTime = operateBeginTime;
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

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getBehaviorObjectName() {
		return behaviorObjectName;
	}

	public void setBehaviorObjectName(String behaviorObjectName) {
		this.behaviorObjectName = behaviorObjectName;
	}

	public String getAddressDescription() {
		return addressDescription;
	}

	public void setAddressDescription(String addressDescription) {
		this.addressDescription = addressDescription;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getCustomersId() {
		return customersId;
	}

	public void setCustomersId(String customersId) {
		this.customersId = customersId;
	}

	public String getCustomersName() {
		return customersName;
	}

	public void setCustomersName(String customersName) {
		this.customersName = customersName;
	}

	public String getCustomersAddress() {
		return customersAddress;
	}

	public void setCustomersAddress(String customersAddress) {
		this.customersAddress = customersAddress;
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

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * Null or empty mediaNames gives an empty list. For example, "a.jpg,b.jpg" gives [a.jpg,
	 * b.jpg]. String.split drops trailing empty parts, so "a.jpg," gives one element, while
	 * ",a.jpg" gives ["", "a.jpg"].
	 */
	public List<String> getMediaNameList() {
		List<String> listData = new ArrayList<String>();
		if (!TextUtils.isEmpty(mediaNames)) {
			String[] arr = mediaNames.split(",");
			for (int i = 0; i < arr.length; i++) {
				listData.add(arr[i]);
			}
		}
		return listData;
	}

	public String getMediaNames() {
		return mediaNames;
	}

	public void setMediaNames(String mediaNames) {
		this.mediaNames = mediaNames;
	}

	public String getUpload() {
		return upload;
	}

	public void setUpload(String upload) {
		this.upload = upload;
	}

	/**
	 * Returns null for a null input. The behavior object name comes from customersName, not
	 * behaviorObjectName. distance, battery, batchClientId and accuracy are not carried over.
	 */
	public static LocationActionModel convertToLocationActionModel(LocationModel model){
		LocationActionModel actionModel = null;
		if (model != null) {
			actionModel = new LocationActionModel();
			actionModel.setUploadStatus(model.getUploadStatus());
			actionModel.setCompanyId(model.getCompanyId());
			actionModel.setBehaviorType(model.getOperateType());
			actionModel.setCreateUserid(model.getOperatorId());
			actionModel.setClientId(model.getDetailClientId());
			actionModel.setStartTime(model.getOperateBeginTime());
			actionModel.setEndTime(model.getOperateEndTime());
			actionModel.setActualAddressX(model.getAddressX());
			actionModel.setActualAddressY(model.getAddressY());
			actionModel.setActualAddressDesc(model.getAddressDescription());
			actionModel.setLocationName(model.getLocationName());
			actionModel.setBehaviorObjectId(model.getCustomersId());
			actionModel.setBehaviorObjectName(model.getCustomersName());
			actionModel.setBehaviorObjectAddress(model.getCustomersAddress());
			actionModel.setNetWorkType(model.getNetworkType());
			actionModel.setRemark(model.getRemark());
			actionModel.setCreateTime(model.getCreateTime());
			// An empty or null value becomes null rather than an empty array; otherwise the split
			// follows the same rules as getMediaNameList.
			actionModel.setAssociatedMedias(TextUtils.isEmpty(model.getMediaNames())?null:model.getMediaNames().split(","));
			actionModel.setUpload(model.getUpload());
		}
		return actionModel;
	}

	/**
	 * createTime and accuracy are not included. org.json's put removes the key for a null value,
	 * so null string fields are absent from the output.
	 */
	public JSONObject getJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uploadStatus", uploadStatus);
			json.put("companyId", companyId);
			json.put("operateType", operateType);
			json.put("operatorId", operatorId);
			json.put("batchClientId", batchClientId);
			json.put("detailClientId", detailClientId);
			json.put("operateBeginTime", operateBeginTime);
			json.put("operateEndTime", operateEndTime);
			json.put("addressX", addressX);
			json.put("addressY", addressY);
			json.put("distance", distance);
			json.put("behaviorObjectName", behaviorObjectName);
			json.put("addressDescription", addressDescription);
			json.put("locationName", locationName);
			json.put("customersId", customersId);
			json.put("networkType", networkType);
			json.put("battery", battery);
			json.put("remark", remark);

			String picStr = getMediaNames();
			if (!TextUtils.isEmpty(picStr)) {
				// Added only when at least one media name is present.
				json.put("mediaNames", picStr);
			}

		} catch (JSONException e) {
			// A NaN or infinite coordinate makes put throw. The fields written before that point
			// are kept, and the partly filled object is still returned.
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public boolean equals(Object o) {
		// Also returns false for null.
		if (!(o instanceof LocationModel)) {
			return false;
		}
		return this.getOperateBeginTime() == ((LocationModel) o)
				.getOperateBeginTime();
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit time into 32 bits the way Long.hashCode does, so it stays consistent
		// with equals. For example, 0x100000001 gives 1 ^ 1 = 0.
		return (int) (operateBeginTime ^ (operateBeginTime >>> 32));
	}

}
