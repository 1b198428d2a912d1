/*
 * Holds the constants and process-wide flags shared by the find module and nearby features: dialog
 * states, time spans, upload result and service codes, directory name segments, category strings,
 * permission and schedule filters, and report type codes. Several members are plain static fields
 * that any caller can overwrite, such as FROM_WHERE, SUCCESS_SEND, IS_EDIT, replyTextView and the
 * screen sizes, so they act as global state. switchCategory, the only method, maps a publish
 * category to a FROM_WHERE code. MSG_MAP is filled once in a static block when the class loads.
 */
package com.quadania.tw.utils;

import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashMap;

/**
 * find 模块的常量
 */
public class FindConstant {
    
    public static final int PROGRESSDIALOG_HIDE=0;//隐藏
    public static final int PROGRESSDIALOG_SHOW=1;//显示
    
    /**
     * Two hours is 2 × 60 × 60 × 1000 = 7,200,000 ms; the trailing long literal makes the product
     * a long before it is boxed into Long.
     */
    public static final Long USE_TIME=2*60*60*1000l;//2小时
    /**
     * This is a mutable static, so the value last written stays visible to every reader in the
     * process.
     */
    public static boolean SUCCESS_SEND=false;//全局变量，判断当前评论发送成功后，如果键盘是打开的，则关闭键盘

    /**
     * switchCategory writes this field. The numbers in its comment match the FROM_ constants
     * further down: for example, 3 is FROM_GROUP_SHARE and 8 is FROM_COMPANY_ANNOUNCEMENT.
     */
    public static int FROM_WHERE=1;//1-FIND模块 2-组公告模块，3-群分享，4-聊天模块,5-职场圈，6,讨论区，7、企业新闻8、公司公告
    public static boolean IS_ANNOUNCEMENT = false;// 针对个人中心-公告
    /**
     * Like IS_ANNOUNCEMENT, this flag keeps whatever was last written for the life of the process;
     * nothing in this class resets it.
     */
    public static boolean IS_EDIT=false;
    
    // 通用常量
    public static final int DATABASE_MAX = 1000;// 排序时数据库最大查询条数
    public static final int DELETE_CACHE = 2;// 用于缓存已经添加的联系人Id,防止重复删除
    public static final String FIND_LOOK_ALL_MODELS = "find_look_all_models";
    
    // 组公告附件上传
    //关联文件上传成功的返回码
    public static final int ASSOCIATED_FILE_RESULT_SUCCESS=1000;
    /**
     * The upload result codes 997 to 1000 are all distinct, so one handler can switch on any of
     * them.
     */
    public static final int ASSOCIATED_FILE_RESULT_START=998;
    public static final int ASSOCIATED_FILE_RESULT_ERROR=999;
    public static final String COMPANY_ATTENDANCE="COMPANY_ATTENDANCE";
    //主营业务数据上传成功的返回码
    public static final int MAIN_BUSINESS_DATA_UPLOAD_SUCCESS=997;

    // 服务类型
    public static final int SERVICE_TYPE_ASSOCIATED_FILE_SINGLE=1001;
    /**
     * The associated-file service types 1001 to 1003 are the same numbers as SERVICE_TYPE_UPLOAD,
     * SERVICE_TYPE_QUERY and SERVICE_TYPE_TERMINAL_REPORT, so a value alone does not say which set
     * it came from.
     */
    public static final int SERVICE_TYPE_ASSOCIATED_FILE_BACKGROUND=1002;
    public static final int SERVICE_TYPE_ASSOCIATED_FILE_QUERY_UPLOAD_PROGRESS=1003;
    public static final int SERVICE_TYPE_ASSOCIATED_FILE_SDCARD=1004;
    public static final int SERVICE_TYPE_UPLOAD=1001;
    public static final int SERVICE_TYPE_QUERY=1002;
    public static final int SERVICE_TYPE_TERMINAL_REPORT=1003;
    
    //Intent 关联附件上传失败后可以通过此标识调起不同的页面
    public static String ASSOCIATED_FILE_PHOTO_REPORT="associated_file_photo_report";
    public static String ASSOCIATED_FILE_SIGN_IN="associated_file_sign_in";
    public static String ASSOCIATED_FILE_TASK_CREATE="associated_file_task_create";
    public static String ASSOCIATED_FILE_TERMINAL_SUPERVISION="associated_file_terminal_supervision";
    public static String ASSOCIATED_FILE_TERMINAL_PATROL="associated_file_terminal_patrol";
    
    //缓存服务与发送界面交互用，关联文件上传的UUids缓存
    public static String ASSOCIATED_FILE_QUERY_UPLOAD_UUIDS="associated_file_query_upload_uuid";
    
    //上传失败的原因
    public static int ASSOCIATED_FILE_ERROR_ASSOCIATED_NULL=1;//关联文件上传成功，但是未返回关联ID
    public static int ASSOCIATED_FILE_ERROR_FILE=2;//文件上传失败，根据错误信息具体提示，比如SD卡没空间，其他文件上传失败未细分
    public static int ASSOCIATED_FILE_ERROR_SERVICE=3;//服务器报错
    
    //UUID 标识
    public static String FILE_UUID_TAG="<FILE_UUID>";
    
    //UUID 文件上传状态
    public static String FILE_UPLOAD_STATE_PROCEEDING="PROCEEDING";
    /**
     * Upload states are compared as text, so the exact uppercase spelling must match on both
     * sides.
     */
    public static String FILE_UPLOAD_STATE_FINISHED="FINISHED";
    
    
    
    // 文件下载路径规则
    // trunk为目录标识，根据路径中的根进行区分
    // tempPath 作为所有文件的根
    // TMPE---->缓存区
    // SAVE---->文件完整保存目录
    // temPath为所有文件的根目录 --> file
    public static String MUST_FILE = "MustFiles";
    /**
     * These are single path segments, not full paths; they carry no separators and are joined with
     * the root directory elsewhere.
     */
    public static String MUST_CACHE_FILE = "MustCacheFiles";

    // 根目录下建立一级目录
    public static String FILE = "file";

    // 在FILE下建立二级目录
    public static String AUDIO = "audio";
    public static String PICTURE = "picture";
    public static String PICTURE_EDITOR = "editor";
    public static String OTHER = "other";
    public static String CROPPER = "cropper";
    public static String TMPE = "temp";
    public static String VIDEO = "video";

    // 在二级目录中建立分级 --->实际存储路径
    public static String CACHE = "cache";
    public static String SAVE = "save";

    /**
     * Android's media scanner looks for a file with this name and skips any directory that
     * contains it when indexing media.
     */
    public static String NOMEDIA = ".nomedia";

    public static String ERROR = "error";

    // 错误码对应的提示信息
    public static HashMap<String, String> MSG_MAP = new HashMap<String, String>();

    static {
        // Keys are server error codes; for any code with no entry, MSG_MAP.get returns null.
        MSG_MAP.put("must-540001", "\u60a8\u6ca1\u6709\u6743\u9650\u9605\u8bfb\u8be5\u5e16\u5b50");
        MSG_MAP.put("must-540002",
                "\u8be5\u5e16\u5b50\u4e0d\u5b58\u5728\u6216\u8005\u5df2\u88ab\u5220\u9664\uff0c\u8bf7\u8fd4\u56de");
    }

    /**
     * Index order matters to any caller that stores a position in this array: 0 is visit, 1 phone,
     * 2 email, 3 other.
     */
    public static final String[] FOLLOW_UP_TYPE = new String[] {
            "拜访", "电话", "邮件",
            "其他"
    };

    // 发布动态编辑/回复标志位
    public static TextView replyTextView = null;// 当前点击的回复框

    /** 当前Android版本 */
    public static int CURRENT_API_VERSION = Build.VERSION.SDK_INT;

    // 分享群组－活动
    public static int PHONE_HEIGHT = 0;
    /**
     * Both screen sizes start at 0, meaning unset, until a caller stores measured values.
     */
    public static int PHONE_WIDTH = 0;
    public static String FIND_READ_OPTIONALL = "ALL";// 公开
    public static String FIND_READ_OPTIONREAD = "ONLY_READ";// 群内可见，只可查看，不参与
    /**
     * Declared without a value, so it stays null until assigned.
     */
    public static String FIND_MENU_COMPANY_ID;

    public static String FROM_SQUARE = "FIND";
    public static String FROM_COLLECT = "COLLOCT";
    public static String FROM_CHATFILE = "CHATFILE";
    public static String FROM_GROUPFILE = "GROUPFILE";
    public static String FROM_GROUPACTIVE = "GROUPACTIVE";
    public static String FROM_MYFILE = "MYFILE";
    /**
     * Holds the same text as SQUARE_NEWS, so either constant matches the same category value.
     */
    public static final String FIND_COMPANY_TYPE = "NEWS";
    public static final String TALK_MENU_ID = "8ac97acd90cb4d2cb720aae5b8385c80";
    public static final String SQUARE_ANNOUNMNT = "ANNOUNMNT";// 公司公告
    public static final String SQUARE_IMAGE = "IMAGE";
    // 发布类型
    public static final String SQUARE_INDIVIDUAL = "INDIVIDUAL";
    public static final String SQUARE_COLLECTION = "COLLECTION";
    public static final String SQUARE_TECHNOLOGY = "TECHNOLOGY";
    public static final String SQUARE_ARTICLE = "ARTICLE";
    public static final String SQUARE_LA = "LA";
    // 数据类型
    public static final String SQUARE_NEWS = "NEWS";
    public static final String SQUARE_LINK = "LINK";
    public static final String SQUARE_ACTIVITY = "ACTIVITY";
    public static final String SQUARE_MEDAL = "MEDAL";
    public static final String SQUARE_EXTEND = "EXTEND";
    public static final String SQUARE_SCAN = "SCAN";
    public static final String SQUARE_SYSTEM = "SYSTEM";
    public static final String SQUARE_RECHARGE = "RECHARGE";
    public static final String SQUARE_SURVEY = "SURVEY";
    public static final String SQUARE_CD = "CD";
    public static final String SQUARE_DT = "DT";
    public static final String SQUARE_SHARE = "GROUP_SHARE";
    public static final String SQUARE_ANNOUNCEMENT = "GROUP_ANNOUNCEMENT";
    public static final String SQUARE_COMPANY = "COMPANY";
    public static final String SQUARE_COMPANY_APP = "COMPANY_APP";// 显示在前面logo右边
    public static final String SQUARE_EXTAPP = "EXTAPP";// 扩展应用
    public static final String SQUARE_MUST_APP = "MUSTAPP";// 必备应用

    public static final String SYSTEM_CRM = "CRM";

    /**
     * These type codes are uppercase and differ from the lowercase directory names audio and video
     * above, so the two sets never compare equal.
     */
    public static final String TYPE_VOICE = "VOICE";
    public static final String TYPE_FILE = "FILE";
    public static final String TYPE_VIDEO = "VIDEO";
    /**
     * Unlike the other TYPE_ values, this is a Chinese word rather than an uppercase code, so it
     * matches only that exact text.
     */
    public static final String TYPE_OTHER = "其他";

    public static final String SPACIAL_SYMBOL = ";0.";// 路径拼接中使用的特殊符号

    /**
     * One week is 7 × 86,400,000 = 604,800,000 ms.
     */
    public static final Long ONE_WEEK = 7 * 24 * 60 * 60 * 1000l;
    /**
     * Thirty days is 2,592,000,000 ms, above the int maximum of 2,147,483,647. The int part
     * 30*24*60*60 = 2,592,000 fits, and multiplying by the long literal 1000l carries the product
     * into long before it can overflow.
     */
    public static final Long ONE_MONTH = 30 * 24 * 60 * 60 * 1000l;
    /**
     * Sixty days is 5,184,000,000 ms, computed the same way: 5,184,000 in int, then times the long
     * 1000l.
     */
    public static final Long TWO_MONTH = 60 * 24 * 60 * 60 * 1000l;

    public static final String FIND_LOOK = "first_info";// 发现首次查看的标识

    // 压缩缓冲区大小
    public static final int ZIP_BUFF_SIZE = 1024 * 1024;

    // 最显著的一种方式
    public static int THE_SPECIAL_WAY = 0;

    // 日志模块
    public static final String BROAD_DYNAMIC_FLAG = "broad_dynamic_list";// 公司公告标识
    public static final String MINE_DYNAMIC = "mine_dynamic";// 我的动态的标识
    /**
     * GROUP_ANNOUNCEMENT, FROM_STR_GROUP_ANNOUNCEMENT and SQUARE_ANNOUNCEMENT hold the same text,
     * as do GROUP_SHARE and SQUARE_SHARE, so switchCategory matches whichever of them a caller
     * passes.
     */
    public static final String GROUP_ANNOUNCEMENT = "GROUP_ANNOUNCEMENT";
    public static final String FROM_STR_GROUP_ANNOUNCEMENT = "GROUP_ANNOUNCEMENT";
    public static final String GROUP_SHARE = "GROUP_SHARE";
    public static final String GLOBAL_DYNAMIC = "global_dynamic";// 公司动态的标识

    public static final String LABEL_USER = "USER";// 员工
    public static final String LABEL_TASK = "TASK";// 任务
    public static final String LABEL_GROUP = "GROUP";// 群组
    public static final String LABEL_SQUARE = "SQUARE";// 公告

    // 消息
    public static final int HEAD_ID = -2;
    public static final int ALL_ID = -1;

    // 分享，公告，工作筹划模块
    public static final String PERMISSION_GROUP_COMPANY = "GROUP_COMPANY";
    public static final String PERMISSION_FRIEND = "FRIEND";
    /**
     * PERMISSION_COMPANY shares the text COMPANY with SQUARE_COMPANY, and PERMISSION_ALL shares
     * ALL with FIND_READ_OPTIONALL, so string comparisons cannot tell these pairs apart.
     */
    public static final String PERMISSION_COMPANY = "COMPANY";
    public static final String PERMISSION_ALL_FRIENDS = "FRN_PUBL";
    public static final String PERMISSION_ALL = "ALL";
    public static final String PERMISSION_GROUP = "GROUP";
    public static final String PERMISSION_ORG_LIST = "ORG_LIST";
    public static final String PERMISSION_COLLEAGUE = "COLLEAGUE";

    // 工作筹划
    public static final String SCHEDULE_INCLUDE_DONE = "includeDone";
    /**
     * The schedule filter strings are camelCase keys, unlike the uppercase codes elsewhere in this
     * class, and are matched with their exact case.
     */
    public static final String SCHEDULE_NOT_APPRAISED = "notAppraised";
    public static final String SCHEDULE_INCLOUDE_URGENT = "includeUrgent";
    public static final String SCHEDULE_INCLUDE_OUT_OF_DATE = "includeOutOfDate";
    public static final String SCHEDULE_INCLUDE_NO_END_DATE = "includeNoEndDate";
    public static final String SCHEDULE_PROCEED = "includeProceed";
    public static final String SCHEDULE_EXCLUDE_DONE = "excludeDone";
    public static final String SCHEDULE_AS_MEMBER = "asMember";
    public static final String SCHEDULE_AS_CREATOR = "asCreator";
    public static final String SCHEDULE_AS_LEADER = "asLeader";
    public static final String SCHEDULE_ALL = "all";

    /**
     * Schedule status codes run from 1 down to -4 with no repeats, so each number stands for one
     * state.
     */
    public static final int SCHEDULE_OTHER = 1;
    public static final int SCHEDULE_NO_APPRISE = 0;
    public static final int SCHEDULE_DELAY = -1;
    public static final int SCHEDULE_NO_END_DATE = -2;
    public static final int SCHEDULE_TONGBU = -3;
    public static final int SCHEDULE_DONE = -4;

    // 数据文件类型判断标识
    public static final String TYPE_CODE_PHOTO = "TERMINAL_IMAGE";// 图片
    /**
     * The TYPE_CODE_ values are exact report-type keys. Several differ only by a NEW_ prefix, such
     * as TERMINAL_PATROL and NEW_TERMINAL_PATROL, and are separate keys.
     */
    public static final String TYPE_CODE_REPORT_DATA_PHOTO_TYPE = "PHOTO_TYPE";// 图片类型
    public static final String TYPE_CODE_REPORT_DATA_TERMINAL_SUPERVISION = "NEW_TERMINAL_SUPERVISION";// 终端督查（报告数据）
    public static final String TYPE_CODE_REPORT_DATA_TERMINAL_PATROL = "NEW_TERMINAL_PATROL";// 终端巡查(报告数据)
    public static final String TYPE_CODE_PROMOTERS = "SALES_MEMBER";// 销售人员
    public static final String TYPE_CODE_PRODUCT_BIG_CLASS = "PRODUCT_BIG_CLASS";// 销售商品大类
    public static final String TYPE_CODE_SALES_INVENTORY = "INVENTORY";// 销售库存
    public static final String TYPE_CODE_TERMINAL_PATROL = "TERMINAL_PATROL";// 终端巡查
    public static final String TYPE_CODE_TERMINAL_SUPERVISION = "TERMINAL_SUPERVISION";// 终端督查
    public static final String TYPE_CODE_SALES_QUANTITY = "SALES_QUANTITY";// 销售数量
    public static final String TYPE_CODE_INSPECTION_PROMO_CHECK_ITEM = "INSPECTION_PROMO_CHECK_ITEM";// 报核项目（营销类）
    public static final String TYPE_CODE_INSPECTION_PRODUCT_CHECK_ITEM = "INSPECTION_PRODUCT_CHECK_ITEM";// 报核项目（产品类）
    public static final String TYPE_CODE_INSPECTION_OTHERS_CHECK_ITEM = "INSPECTION_OTHERS_CHECK_ITEM";// 报核项目（其他类）

    public static final String TYPE_CODE_REPORT_DATA_TERMINAL = "TERMINAL";// 终端（总部督查使用）
    public static final String TYPE_CODE_REPORT_DATA_SALE_TYPE = "SALE_TYPE";// 总部督查商品大类
    public static final String TYPE_CODE_REPORT_DATA_PROMOTER_TYPE = "PROMOTER_TYPE";// 总部督查

    public static final String TYPE_CODE_REPORT_DATA_TERMINAL_UUID = "TERMINAL_UUID";// 终端uuid
    public static final String TYPE_CODE_REPORT_DATA_SALES_QUANTITY_DATE = "SALES_QUANTITY_DATE";// 销售数量时间
    public static final String TYPE_CODE_REPORT_DATA_SALES_INVENTORY_DATE = "SALES_INVENTORY_DATE";// 销售库存时间
    public static final String TYPE_CODE_REPORT_DATA_SALES_MEMBER_DATE = "SALES_MEMBER_DATE";// 销售成员时间

    public static final String TYPE_CODE_DETAILS_OF_PROMOTIONAL_ITEMS = "DETAILS_OF_PROMOTIONAL_ITEMS";//营销人员

    /**
     * These codes overlap: FROM_FIND and EMAIL_FROM are both 1, PHONE_FROM and
     * FROM_GROUP_ANNOUNCEMENT are both 2, and QUESTION_FROM and FROM_GROUP_SHARE are both 3. A
     * stored FROM_WHERE of 2 or 3 therefore reads the same whichever name set it.
     */
    public static final int FROM_FIND = 1;
    public static final int EMAIL_FROM = 1;
    public static final int PHONE_FROM = 2;
    public static final int QUESTION_FROM = 3;
    public static final int FROM_CHAT = 4;
    public static final int FROM_TALK = 5;
    public static final int FROM_KNOWLEDGE_MANAGE = 6;
    public static final int FROM_COMPANY_NEWS = 7;
    public static final int FROM_COMPANY_ANNOUNCEMENT = 8;
    public static final int FROM_GROUP_ANNOUNCEMENT = 2;
    public static final int FROM_GROUP_SHARE = 3;

    public static final String TOPIC_FROM_OTHER = "OTHER";// 目前在论坛
    public static final String TOPIC_FROM_MY = "MINE";// 目前在个人中心话题

    /**
     * These upload labels are Chinese display text rather than codes, so they compare equal only
     * to the same characters.
     */
    public static final String FILE_UPLOAD_VISIT = "终端拜访";
    public static final String FILE_UPLOAD_TERMINAL_SHOP_TOUR = "终端巡查";
    public static final String FILE_UPLOAD_TERMINAL_INSPECTOR = "终端督查";
    public static final String FILE_UPLOAD_HEADQUARTERS_INSPECTOR = "总部督查";
    public static final String FILE_UPLOAD_SIGN = "签到";
    public static final String FILE_UPLOAD_IMAGE = "拍照上报";
    public static final String FILE_UPLOAD_OUT_DOOR = "户外上报";
    // 销售汇报的标识
    public static final String SALES_SYSTEM_MANAGER="SALES_SYSTEM_MANAGER";
    public static final String SALES_SYSTEM_INSPECTOR="SALES_SYSTEM_INSPECTOR";
    public static final String SALES_SYSTEM_SALES="SALES_SYSTEM_SALES";
    public static final String SALES_SYSTEM_WORKERS="SALES_SYSTEM_WORKERS";
    
    public static final String SALES_SYSTEM_SHOP_TOUR="SALES_SYSTEM_SHOP_TOUR";
    public static final String SALES_SYSTEM_RECHECK="SALES_SYSTEM_RECHECK";
    
    public static final String SALES_MANAGER_REPORT="SALES_MANAGER_REPORT";
    
    public static final String WORK_SUMMARY_DAY="WORK_SUMMARY_DAY";
    public static final String WORK_SUMMARY_WEEK="WORK_SUMMARY_WEEK";
    public static final String WORK_SUMMARY_MONTH="WORK_SUMMARY_MONTH";
    
    // 切换发布类型
    public static void switchCategory(String category,String themeType){
    	// A null or empty category leaves FROM_WHERE unchanged, and so does any category not
    	// listed below. For example, GROUP_SHARE sets 3, INDIVIDUAL sets 1 and TECHNOLOGY sets 6,
    	// whatever themeType is.
    	if(!TextUtils.isEmpty(category)){
    		// Each branch calls equals on the constant, and the empty check above already screens
    		// out null, so the order of checks matters only for categories with equal text.
    		if(GROUP_SHARE.equals(category)){
	    		//群组分享
	    		FROM_WHERE=FindConstant.FROM_GROUP_SHARE;
	    	}else if(SQUARE_INDIVIDUAL.equals(category)){
	    		//个人分享
	    		FROM_WHERE=FROM_FIND;
	    	}else if(SQUARE_TECHNOLOGY.equals(category)){
	    		//主题八
	    		FROM_WHERE=FindConstant.FROM_KNOWLEDGE_MANAGE;
	    	}else if(GROUP_ANNOUNCEMENT.equals(category)){
	    		//群组公告
	    		FROM_WHERE=FROM_GROUP_ANNOUNCEMENT;
	    	}else if(SQUARE_COMPANY.equals(category)){
	    		// A company category needs a themeType: an empty one leaves FROM_WHERE unchanged,
	    		// ANNOUNMNT gives 8 and any other text, such as NEWS, gives 7.
	    		if(!TextUtils.isEmpty(themeType)){
	    			if(themeType.equals(SQUARE_ANNOUNMNT)){
	        			FROM_WHERE=FindConstant.FROM_COMPANY_ANNOUNCEMENT;
	        		}else{
	        			FROM_WHERE=FindConstant.FROM_COMPANY_NEWS;
	        		}
	    		}
    		}
    	}
    }
    
}
