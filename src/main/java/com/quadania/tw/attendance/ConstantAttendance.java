/*
 * Groups shared constants for the attendance screens: string keys, integer codes for roles,
 * requests and report kinds, and upper-case status labels. Most are final, but SALES_TYPE,
 * NORMAL_ATTENDANCE and TERMINAL_ATTENDANCE are plain static ints that any code in the process can
 * reassign.
 */
package com.quadania.tw.attendance;

public final class ConstantAttendance {
    /**
     * Each value is the exact text used as a key, so renaming a constant is harmless but changing
     * its string value changes the key itself.
     */
    public static final String BEHAVIOR_TYPE = "behaviorType";
    public static final String BEHAVIOR_OBJECT_X = "behaviorObjectX";
    public static final String BEHAVIOR_OBJECT_Y = "behaviorObjectY";
    public static final String BEHAVIOR_OBJECT_ID = "behaviorObjectId";
    public static final String BEHAVIOR_OBJECT_SHIFT_ID = "behaviorObjectShiftid";
    public static final String BEHAVIOR_OBJECT_SHIFT_NAME = "behaviorObjectShiftName";
    public static final String CLIENT_ID = "clientId";
    public static final String ATTENDANCE_ADDRESS = "attendanceAddress";
    public static final String START_TIME = "startTime";
    public static final String DO_SIGN_DATE = "doSignDate";
    public static final String CREATE_USER_ID = "createUserId";
    public static final String REMARK = "remark";
    public static final String ACTUAL_ADDRESS_X = "actualAddressX";
    public static final String ACTUAL_ADDRESS_Y = "actualAddressY";
    public static final String ACTUAL_ADDRESS_DESC = "actualAddressDesc";
    public static final String UPLOAD = "upload";
    public static final String BUS_TYPE = "busType";

    public static final int CLOCK_IN = 1;
    public static final int PUNCH_THE_CLOCK = 88;
    public static final int UPDATE_TERMINAL_LIST = 103;

    /**
     * CruiseShopActivity compares SALES_TYPE with these codes: WORKERS sends empType 1, SALES
     * sends empType 2, and any other role, INSPECTOR included, sends no empType.
     */
    public static final int INSPECTOR = 1002;//普通巡检员
    public static final int WORKERS = 1001;//导购
    public static final int SALES = 1000;//业务员

    public static final int UPDATE_TERMINAL_CONTACT = 102;// 终端联系人的编辑
    public static final int UPDATE_TERMINAL_CONTACT_DELETE = 104;//删除终端联系人
    public static final int UPDATE_TERMINAL_DETAIL = 101;
    public static final String ABNORMAL_POSITION = "ABNORMAL_POSITION";
    public static final String ABNORMAL_TIME_POSITION = "ABNORMAL_TIME_POSITION";
    public static final String LACK_TIME_ABNORMAL_POSITION = "LACK_TIME_ABNORMAL_POSITION";
    /**
     * These status labels have text equal to the constant name, so each name and its value read
     * the same.
     */
    public static final String NORMAL = "NORMAL";
    public static final String LATE = "LATE";
    public static final String LEAVE_EARLY = "LEAVE_EARLY";
    public static final String LACK_OF_GOWORK_SIGN = "LACK_OF_GOWORK_SIGN";
    public static final String LACK_OF_SIGN = "LACK_OF_SIGN";
    public static final String LACK_TIME = "LACK_TIME";
    public static final String DAY_NO_SIGN = "DAY_NO_SIGN";

    public static final String TONGBU = "TONGBU";//未上传前历史任务
    public static final String UPLOAD_FAIL = "UPLOAD_FAIL";//未上传前历史任务
    public static final String MAP_SEARCH_SIGN = "sign";
    public static final int SHOP_TOUR = 4;
    public static final int SHOPTOUR = 1003;
    public static final int SHOP_INSPECTION = 3;
    /**
     * Defaults to 0 until assigned. CruiseShopActivity turns it into the member-code text of its
     * local cache rows, so terminal lists are stored separately per role value. It also uses it to
     * pick the empType request parameter.
     */
    public static int SALES_TYPE;
    public static final int TERMINAL_INSPECTOR = 7;//终端巡检员
    public static final int HEADQUARTERS_INSPECTOR = 8;//总部巡检员
    /**
     * These are non-final, so the values 0 and 1 stay distinct only as long as nothing reassigns
     * them.
     */
    public static int NORMAL_ATTENDANCE = 0;//正常考勤
    public static int TERMINAL_ATTENDANCE = 1;//终端考勤

    public static final int OUTDOOR_REPORTING = 9;//外勤日报
    public static final int SALES_REPORT = 10;//销售激励生成报告的方式
    public static final int SALES_PHOTO_REPORT = 11;//照片生成报告的方式

    public static final int REQUESTION_LOCATION_DISTIANCE = 200;//地图list请求的最小距离

    public static final int SING = 400;//编辑签到人轮询控件跳转界面

    public static final String NETWORK_TYPE = "network_type";
    public static final String MEDIA_NAMES = "media_names";

    public static final int SHOP_TOUR_BY_PERSON = 10000;//按个人签到巡店
}
