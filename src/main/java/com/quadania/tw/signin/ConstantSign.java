/*
 * Shared constants: two refresh codes and the column names of the local location table.
 * LocationDbHelper uses the column names to build its create statement and to write and read every
 * row, so changing a value here changes the stored schema.
 */
package com.quadania.tw.signin;

public final class ConstantSign {

	/**
	 * Two codes, 256 and 257, that differ only in the lowest bit.
	 */
	public static final int REFRESH_ALL = 0x100;
	public static final int REFRESH_DB = 0x101;

	public static final String UUID_COLUMN = "uuid_column";
	public static final String OPERATE_TYPE = "operate_type";
	public static final String OPERATOR_ID = "operator_id";
	public static final String OPERATE_BEGIN_TIME = "operate_begin_time";
	public static final String OPERATE_END_TIME = "operate_end_time";
	public static final String ADDRESS_X = "address_x";
	public static final String ADDRESS_Y = "address_y";
	public static final String DISTANCE = "distance";
	public static final String BEHAVIOR_OBJECT_NAME = "behavior_object_name";
	public static final String ADDRESS_DESCRIPTION = "address_description";
	public static final String LOCATION_NAME = "location_name";
	public static final String CUSTOMERS_ID = "customers_id";
	public static final String REMARK = "remark";
	public static final String CREATE_TIME = "create_time";
	public static final String MEDIANAMES = "media_names";
	/**
	 * Rows whose upload value is "F" or "U" are the ones LocationDbHelper.queryListNotUpload
	 * returns.
	 */
	public static final String UPLOAD = "upload";
	public static final String UPLOADSTATUS = "upload_status";
	public static final String DETAIL_CLIENT_ID = "detail_client_id";
	public static final String NETWORK_TYPE = "network_type";
	/**
	 * Unlike the other names this one is camel case, and queryListNotUpload also writes
	 * "companyId" literally in its SQL, so both must change together.
	 */
	public static final String COMPANY_ID = "companyId";
	public static final String BATTERY = "battery";
	

}
