/*
 * Holds shared constants for the location-recording code: integer action codes, the work-state
 * preferences file name with its two boolean flag keys, and string keys whose names follow the
 * fields of a recorded action.
 */
package com.quadania.tw.recordlocation;

public final class Constant {

	/**
	 * LocationAdapter compares record types against these codes to choose a row label. For
	 * example, 5 (MOVE) gives 移动 and 88 (PUNCH_THE_CLOCK) gives the sign-out label.
	 */
	public static final int CLOCK_IN = 1;
	public static final int STOP = 2;
	public static final int SHOP_INSPECTION = 3;
	public static final int VISITING_DEALER = 4;
	public static final int MOVE = 5;
	public static final int EXCEPTION = 6;
	/**
	 * BootCompletedReceiver reads this file and these two flags to decide whether to restart
	 * LocationService after a reboot.
	 */
	public static final String WORK_STATE_SP = "work_state_sp";
	public static final String WORK_SIGN_IN = "work_sign_in";
	public static final String WORK_SIGN_OUT = "work_sign_out";
	public static final int PUNCH_THE_CLOCK = 88;

	/**
	 * These keys share their names with Content's fields, apart from the create, media, upload and
	 * uuid keys, which Content has no field for.
	 */
	public static final String CUSTOMERS_ID = "customers_id";
	public static final String OPERATOR_ID = "operator_id";
	public static final String DETAIL_CLIENT_ID = "detail_client_id";
	public static final String OPERATE_TYPE = "operate_type";
	public static final String CREATE_TIME = "create_time";
	public static final String OPERATE_BEGIN_TIME = "operate_begin_time";
	public static final String OPERATE_END_TIME = "operate_end_time";
	public static final String ADDRESS_X = "address_x";
	public static final String ADDRESS_Y = "address_y";
	public static final String ADDRESS_DESCRIPTION = "address_description";
	public static final String BATTERY = "battery";
	public static final String REMARK = "remark";
	public static final String MEDIANAMES = "media_names";
	public static final String UPLOAD = "upload";
	public static final String UUID_COLUMN = "uuid_column";
	public static final String NETWORK_TYPE = "network_type";

}
