/*
 * Holds one attendance or behaviour record as shown by AttendanceDetailAdapter, with ids, the
 * target object's name, address and coordinates, the actual address and coordinates, creator and
 * updater data, timestamps, a deletion flag, attached media and a header id. Its accessors are
 * plain, and identity rests on the client id alone: equals and hashCode both read only clientId.
 * Any two records with the same client id therefore count as one, whatever their other fields
 * hold.
 */
package com.quadania.tw.recordlocation;

public class LocationActionModel {
	private String uuid;
	private String clientId;
	private String saleDailyBehaviorId;
	private String behaviorObjectName;
	private String behaviorObjectId;
	private String behaviorObjectAddress;

	private double behaviorObjectX;
	private double behaviorObjectY;
	/**
	 * AttendanceDetailAdapter shows the actual address text and passes the actual X/Y pair to the
	 * map screen; the adapters here read none of the behaviour-object fields.
	 */
	private String actualAddressDesc;
	private double actualAddressX;
	private double actualAddressY;

	private int behaviorType;
	private String netWorkType;
	private String remark;

	private int createUserid;
	private long createTime;
	private int updateUserid;
	private long updateTime;

	/**
	 * This may hold seconds or milliseconds. Readers treat a 10-digit value as seconds and
	 * multiply it by 1000.
	 */
	private long startTime;
	private long endTime;
	private int isDel;

	/**
	 * This may be null or contain null or empty entries; AttendanceDetailAdapter skips these.
	 */
	private String[] associatedMedias;
	
	/**
	 * AttendanceDetailAdapter shows the state label only when this is -1.
	 */
	private int headerId;

	public String getActualAddressDesc() {
		return actualAddressDesc;
	}

	public void setActualAddressDesc(String actualAddressDesc) {
		this.actualAddressDesc = actualAddressDesc;
	}

	public double getActualAddressX() {
		return actualAddressX;
	}

	public void setActualAddressX(double actualAddressX) {
		this.actualAddressX = actualAddressX;
	}

	public double getActualAddressY() {
		return actualAddressY;
	}

	public void setActualAddressY(double actualAddressY) {
		this.actualAddressY = actualAddressY;
	}

	public String getBehaviorObjectAddress() {
		return behaviorObjectAddress;
	}

	public void setBehaviorObjectAddress(String behaviorObjectAddress) {
		this.behaviorObjectAddress = behaviorObjectAddress;
	}

	public String getBehaviorObjectId() {
		return behaviorObjectId;
	}

	public void setBehaviorObjectId(String behaviorObjectId) {
		this.behaviorObjectId = behaviorObjectId;
	}

	public String getBehaviorObjectName() {
		return behaviorObjectName;
	}

	public void setBehaviorObjectName(String behaviorObjectName) {
		this.behaviorObjectName = behaviorObjectName;
	}

	public double getBehaviorObjectX() {
		return behaviorObjectX;
	}

	public void setBehaviorObjectX(double behaviorObjectX) {
		this.behaviorObjectX = behaviorObjectX;
	}

	public double getBehaviorObjectY() {
		return behaviorObjectY;
	}

	public void setBehaviorObjectY(double behaviorObjectY) {
		this.behaviorObjectY = behaviorObjectY;
	}

	public int getBehaviorType() {
		return behaviorType;
	}

	public void setBehaviorType(int behaviorType) {
		this.behaviorType = behaviorType;
	}

	public String getNetWorkType() {
		return netWorkType;
	}

	public void setNetWorkType(String netWorkType) {
		this.netWorkType = netWorkType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSaleDailyBehaviorId() {
		return saleDailyBehaviorId;
	}

	public void setSaleDailyBehaviorId(String saleDailyBehaviorId) {
		this.saleDailyBehaviorId = saleDailyBehaviorId;
	}

	public String getClientId() {
		return clientId;
	}

	/**
	 * Changing the client id changes both equals and hashCode, so it must not change while the
	 * record sits in a hash-based collection.
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getCreateUserid() {
		return createUserid;
	}

	public void setCreateUserid(int createUserid) {
		this.createUserid = createUserid;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getUpdateUserid() {
		return updateUserid;
	}

	public void setUpdateUserid(int updateUserid) {
		this.updateUserid = updateUserid;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public String[] getAssociatedMedias() {
		return associatedMedias;
	}

	public void setAssociatedMedias(String[] associatedMedias) {
		this.associatedMedias = associatedMedias;
	}

	public int getHeaderId() {
		return headerId;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	/**
	 * Equality compares client ids only; hashCode is overridden to match, so hash-based
	 * collections treat equal records as duplicates.
	 */
	@Override
	public boolean equals(Object o) {
		// Returns false for a null argument, another type or a record without a client id.
		if (this == o) {
			return true;
		}
		if (!(o instanceof LocationActionModel)) {
			return false;
		}
		LocationActionModel model = (LocationActionModel) o;
		// Records are compared by client id alone. Two records with different uuids, times or
		// addresses but the same client id are equal.
		String id = this.getClientId();
		// Two records whose client ids are both null are unequal, although each hashes to 0. This
		// meets the hashing contract, since equal hashes need not mean equal objects.
		return id != null && id.equals(model.getClientId());
	}

	@Override
	public int hashCode() {
		String id = getClientId();
		// A null id hashes to 0, so records without a client id all land in the same hash bucket.
		return id == null ? 0 : id.hashCode();
	}

}
