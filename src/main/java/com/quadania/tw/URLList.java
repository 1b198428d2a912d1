/*
 * Holds the relative REST paths of the client's server API as string constants, plus two static
 * helpers that turn a path into a full request URL. Nearly every constant is a slash-led path with
 * no host. Callers pass it to getFullUrl, which prefixes HttpAddress.getServerAddress(), or to
 * getMustFullUrl, which prefixes HttpAddress.getMustServerAddress(). A few constants are already
 * complete URLs, a bare port suffix, or a fragment meant to have more text appended. Several field
 * names share the same path value. The class keeps no mutable state, and the only work done at run
 * time is the string concatenation in the two helpers.
 */
package com.quadania.tw;

import com.quadania.tw.http.HttpAddress;

/**
 * Every member is static, so the class is used through its name and never needs an instance. Each
 * path field is a compile-time constant String, so the Java compiler copies its value into every
 * class that reads it. A changed value therefore reaches those classes only after they are
 * recompiled too.
 */
public class URLList {

    /**
     * The paths begin with a slash because getFullUrl and getMustFullUrl join address and path by
     * plain concatenation and add no separator. If the server address is "A",
     * getFullUrl(URL_LOGIN) yields "A/rest/security/login.json". A path missing its leading slash
     * would be glued straight onto the last character of the address.
     */
    public final static String URL_LOGIN = "/rest/security/login.json";
    /**
     * Shares the /rest/security prefix with login, the captcha paths and password change, so all
     * of these resolve against the same server address through getFullUrl.
     */
    public final static String URL_LOGOUT = "/rest/security/logout.json";
    /**
     * This captcha path is separate from URL_ACCOUNT_CODE and URL_ACCOUNT_CODE2 further down,
     * which use register-captcha and repassword-captcha under the same prefix. The three values
     * differ, so swapping one field for another sends the request to another endpoint.
     */
    public final static String URL_VERIFY_CODE = "/rest/security/verify-register-captcha.json";
    public final static String URL_REGISTER = "/rest/user/register.json";
    /**
     * The recommendation path lives under /rest/recommend, while URL_USER_LIST_GLOBAL_RECOMMEND
     * near the end of the class is a different path under /rest/user.
     */
    public final static String URL_GET_RECOMMAND = "/rest/recommend/get.json";
    /**
     * First of many /rest/square paths; the square prefix is shared by the feed list, detail,
     * cover, menu, praise and comment constants scattered through the class.
     */
    public final static String URL_FETCH_CREATED = "/rest/square/fetch-created.json";
    public final static String URL_CHANGE_PASSWORD = "/rest/security/change-password.json";
    public final static String URL_UPDATE_SIGN = "/rest/user/update-sign.json";
    public final static String URL_UPDATE_USER_INFO = "/rest/user/update-user-info.json";
    public final static String URL_SIGN = "/rest/worksign/sign.json";
    public final static String URL_GET_FRIEND = "/rest/user/get-friend-list.json";
    public final static String URL_GET_CONTACT = "/rest/user/get-contact.json";
    /**
     * Three cover-related square paths exist as separate strings: this one ending in portal.json,
     * URL_LOAD_COVER_URL and URL_LOAD_COVER. Choose by the path each holds, since the names alone
     * are close.
     */
    public final static String URL_GET_COVER_URL = "/rest/square/portal.json";
    public final static String URL_UPDATE_MY_COVER = "/rest/square/update-my-cover.json";
    /**
     * Offset-based listing; the same "offset" wording appears in GET_TECHNOLOGY_URL, GET_NEWS_URL,
     * ACHIEVE_SHARE_LIST and GET_TOPIC_LISTS, each under its own prefix.
     */
    public final static String URL_GET_SUQARE_LIST_DATA = "/rest/square/list-with-offset.json";
    public final static String URL_GET_TASK_LIST = "/rest/task/find-paged-tasks.json";
    /**
     * Holds exactly the same path as LABEL_SEARCH_BY_WORD, so both fields build identical URLs.
     * Editing one leaves the other at the old value.
     */
    public final static String URL_GET_MY_TASK_LABEL = "/rest/label/get-my-task-label.json";
    /**
     * The four /rest/group/search/label-* paths differ only in their last segment: task, share,
     * announcement, or the general label list on the next lines.
     */
    public final static String URL_GET_GROUP_TASK_LABEL = "/rest/group/search/label-task-list.json";
    public final static String URL_GET_GROUP_SHARE_LABEL = "/rest/group/search/label-share-list.json";
    public final static String URL_GET_GROUP_ANNOUNCMENT_LABEL = "/rest/group/search/label-announcement-list.json";
    public final static String URL_GET_GROUP_LABEL = "/rest/group/search/label-list.json";
    /**
     * The id-list lookups for groups and users here have counterparts ending in
     * list-by-ids-and-lastupdate.json further down (URL_GET_GROUPS_BY_IDS_AND_LASTUPDATE and
     * URL_GET_USERS_BY_IDS_AND_LASTUPDATE). Those are separate paths.
     */
    public final static String URL_GET_GROUPS_BY_IDS = "/rest/group/list-by-ids.json";
    public final static String URL_GET_USERS_BY_IDS = "/rest/user/list-by-ids.json";
    public final static String URL_GET_DETAIL_SQUARE_DATA = "/rest/square/item-detail.json";
    public final static String URL_LOAD_COVER_URL = "/rest/square/load-cover-url.json";
    /**
     * Related users and groups in one path, while URL_GET_RELATED_USERS and URL_GET_RELATED_GROUPS
     * split the same idea across /rest/user and /rest/group.
     */
    public final static String URL_GET_USERS_GROUPS = "/rest/user/get-related-users-and-groups.json";
    public final static String URL_GET_RELATED_USERS = "/rest/user/get-related-users.json";
    public final static String URL_GET_FILTER_GROUP = "/rest/refresh/group-menu.json";
    public final static String URL_GET_RELATED_GROUPS = "/rest/group/get-related-groups.json";
    /**
     * General media upload; other upload paths in this class are URL_JS_FILE_UPLOAD under
     * /extappmedia, GROUP_SHARE_UPLOAD_FILE_URL for group files and URL_UPLOAD_AVATAR for the
     * avatar.
     */
    public final static String URL_MEDIA_UPLOAD = "/rest/media/upload.json";
    public final static String URL_TASK_SEARCH_GROUP = "/rest/group/search.json";
    public final static String URL_UPLOAD_AVATAR = "/rest/user/upload-avatar.json";
    public final static String URL_SUBMIT_TASK = "/rest/task/create.json";
    public final static String URL_UPDATE_GENDER = "/rest/user/update-gender.json";
    public final static String URL_GET_USERINFO = "/rest/user/get-user-info.json";
    public final static String URL_INVITE = "/rest/user/invite.json";
    public final static String URL_INVITE_BATCH = "/rest/user/batchinvite.json";
    /**
     * Every attendance constant in this class uses the segment spelled "attendace". A text search
     * for the usual spelling will not find these paths, and the literal must be copied exactly
     * when adding a sibling.
     */
    public final static String URL_GET_URL_ATTENDANCE = "/rest/attendace/get-user-attendance.json";
    /**
     * Group sign listings for signed and unsigned members; the requirement list, add, edit and
     * delete paths are the URL_GROUP_SIGN_COMMAND_* constants, and the sign action itself is
     * URL_GROUP_SIGN_ADD_SIGN.
     */
    public final static String URL_GORUP_SIGN_LIST_SIGN = "/rest/group/sign/list-sign.json";
    public final static String URL_GORUP_SIGN_LIST_NO_SIGN = "/rest/group/sign/list-no-sign.json";
    public final static String URL_GORUP_SIGN_GET_REQUEST_DETAIL = "/rest/group/sign/get.json";
    /**
     * Lists members who have not reported; its counterpart for members who have reported is
     * URL_GORUP_REPORT_LIST_REPORT in the group-report block further down.
     */
    public final static String URL_GORUP_REPORT_LIST_NO_REPORT = "/rest/group/report/un-report-user-list.json";
    public final static String URL_STAR = "/rest/user/set-star-marker.json";
    public final static String URL_SET_TASK_ALARM = "/rest/task/setup-task-remind.json";
    public final static String URL_STOP_TERMINA = "/rest/terminal/stop-terminalinfo.json";
    /**
     * The server list and server location are themselves relative paths, so they are fetched from
     * whatever address HttpAddress returns when the URL is built.
     */
    public final static String URL_GET_SERVER_LIST = "/rest/network/server-list.json";
    public final static String URL_GET_SERVER_LOCATION = "/rest/network/get-server-location.json";
    public final static String URL_REOLY_COMMENT = "/rest/square/reply.json";
    public final static String URL_DELETE_REOLY_COMMENT = "/rest/square/delete-reply.json";
    public final static String URL_UPDATE_REMARK = "/rest/square/update-activity-remark.json";
    /**
     * The six sales-report paths under /rest/terminalreport/sale split the same report by org,
     * user, product and terminal, plus two cross views (terminal to user and user to terminal).
     * URL_GET_SALE_UPLOAD_DETAIL adds one more under sale/upload.
     */
    public final static String URL_GET_SALES_REPORT_COLLECT_BY_ORG = "/rest/terminalreport/sale/org.json";
    public final static String URL_GET_SALES_REPORT_COLLECT_BY_USER = "/rest/terminalreport/sale/user.json";
    public final static String URL_GET_SALES_REPORT_COLLECT_BY_PRO = "/rest/terminalreport/sale/product.json";
    public final static String URL_GET_SALES_REPORT_COLLECT_BY_TERMINAL = "/rest/terminalreport/sale/terminal.json";
    public final static String URL_GET_SALES_REPORT_TERMINAL_USER = "/rest/terminalreport/sale/terminal/user.json";
    public final static String URL_GET_SALES_REPORT_OTHER_USER_DETAIL = "/rest/terminalreport/sale/user/terminal.json";
    /**
     * The history paths start at the root with no /rest prefix. This one uses the segment
     * "histroychat", while the next three and the later history constants use "histroy". The two
     * segments are distinct and are not interchangeable.
     */
    public final static String URL_GET_ALL_SESSION_MESSAGES = "/histroychat/get-all-history.json";
    public final static String URL_GET_PRIVATE_MESSAGES = "/histroy/private.json";
    public final static String URL_GET_GROUP_MESSAGES = "/histroy/group.json";
    public final static String URL_GET_TASK_DYNAMIC_MESSAGES = "/histroy/all-task-message-new.json";
    /**
     * Upload path under /rest/break/point; nothing else in the class shares this prefix.
     */
    public final static String URL_POINT_UPLOAD = "/rest/break/point/upload.json";
    public final static String URL_GET_EXP_ROLLS = "/rest/security/get-industry-and-role.json";
    public final static String URL_AT_MESSAGE_SET_READ = "/rest/at/set-read.json";
    public final static String URL_MESSAGE_SYS_READ = "/rest/message/sysmsg-had-read.json";
    public final static String URL_UPDATE_MESSAGE = "/rest/message/update-message.json";
    /**
     * The sign detail can be fetched by server uuid here or by client uuid on the next line; both
     * sit under /rest/basedata and differ only in the final segment.
     */
    public final static String URL_SIGN_DETAIL = "/rest/basedata/detail-by-uuid.json";
    public final static String URL_SIGN_DETAIL_BY_CLIENTUUID = "/rest/basedata/detail-by-clientuuid.json";
    public final static String URL_SEARCH_RECORD = "/rest/square/search-browse-record.json";
    public final static String URL_UPDATE_CELLULAR_UPLOAD = "/rest/user/update-cellular-upload.json";
    /**
     * Holds the same path as URL_GET_TERMINAL_BY_AREA in the alphabetical block below, so both
     * names resolve to one endpoint.
     */
    public final static String URL_SEARCH_TEMINAL_BY_AREA = "/rest/terminal/my-terminalinfo-by-area.json";
    /**
     * Same value as ACHIEVE_ACCOMPLISHMENT_LIST; the two fields are independent constants that
     * currently hold equal strings.
     */
    public final static String GET_ACHIEVE_LIST = "/rest/accomplishment/list.json";

    /**
     * Per-record detail versus the statistics path on the next line; URL_GET_MY_TODAY_ATTENDANCE
     * and URL_GET_MY_ALL_ATTENDANCE are further attendance detail variants.
     */
    public final static String URL_GET_ATTENDANCE_DETAIL = "/rest/attendace/get-attendance-detail.json";
    public final static String URL_GET_ATTENDANCE_REAL_TIME = "/rest/attendace/get-attendance-statistics.json";

    /**
     * Has no ".json" suffix and no /rest prefix, and holds the same string as ADD_IMFILE_BY_MEDIA.
     * getFullUrl appends it exactly as written.
     */
    public static final String FILE_ADD_IMFILE_BY_MEDIA = "/add-imfile-by-media";//发布文件
    /**
     * Root-level path without /rest, used to turn media ids into file ids; it still begins with a
     * slash, so concatenation with the server address works the same way.
     */
    public static final String FILE_ADD_IMFILES_BY_MEDIAS = "/mediaids-convert-fileids.json";//转文件id

    /**
     * Start of the /rest/query search family. Each "more-*" path narrows the search to one content
     * type, such as company square, individual square, accomplishment list, group share or group
     * announcement.
     */
    public static final String URL_NEW_ALL_MORE_SEARCH = "/rest/query/new-all-more.json";
    public static final String URL_MORE_NEWS_SEARCH = "/rest/query/more-company-square.json";//公司广播
    public static final String URL_MORE_INDIVIDUAL_SQUARE_SEARCH = "/rest/query/more-individual-square.json";//个人广播
    public static final String URL_DIARY_SEARCH = "/rest/query/more-accomplishment-list.json";//日记搜索
    public static final String URL_MORE_GROUP_SHARE_SEARCH = "/rest/query/more-group-share.json";//共享搜索
    public static final String URL_MORE_GROUP_ANNOUNCEMENT_SEARCH = "/rest/query/more-group-announcement.json";//公告搜索
    /**
     * Task search under /rest/query; URL_SEARCH_TASK further down is a different path under
     * /rest/task with the same last segment.
     */
    public static final String URL_ALL_TASK_SEARCH = "/rest/query/search-task.json";
    public static final String URL_TASK_GET_GROUP_LIST = "/rest/group/get-groups.json";
    public static final String GET_ACHIEVE_DETAIL = "/rest/accomplishment/get-detail.json";
    /**
     * Praise and its removal on accomplishments differ only in the last segment. The removal
     * segment is spelled "cacel-thumbup" and must be kept as written.
     */
    public static final String ADD_PRAISE_ACHIEVE = "/rest/accomplishment/thumbup.json";
    public static final String CANCEL_PRAISE_ACHIEVE = "/rest/accomplishment/cacel-thumbup.json";
    /**
     * Label delete, detail, my-label and save paths share /rest/label. ADD_LABEL_URL sits there
     * too, even though its name suggests adding.
     */
    public static final String LABEL_DELETE = "/rest/label/delete.json";
    public static final String LABEL_DETAIL = "/rest/label/detail.json";
    public static final String DELETE_ACHIEVE = "/rest/accomplishment/delete.json";
    /**
     * Accomplishment share listing uses offset paging, unlike ACHIEVE_ACCOMPLISHMENT_LIST on the
     * next line.
     */
    public static final String ACHIEVE_SHARE_LIST = "/rest/accomplishment/share-list-offset.json";
    public static final String ACHIEVE_ACCOMPLISHMENT_LIST = "/rest/accomplishment/list.json";
    public static final String LABEL_SEARCH_BY_WORD = "/rest/label/get-my-task-label.json";
    public static final String LABEL_OF_MINE = "/rest/label/get-my-label.json";
    public final static String LABEL_SAVE = "/rest/label/save-detail.json";
    public final static String SHOW_FAVOUTITE_LIST = "/rest/favourite/list.json";
    /**
     * Adding a technology item and listing them (GET_TECHNOLOGY_URL) both live under /rest/square,
     * alongside the generic add-item path URL_CREATE_FUN.
     */
    public final static String ADD_TECHNOLOGY_URL = "/rest/square/add-item-technology.json";
    public final static String SHOW_TASK_LABEL_LIST = "/rest/task/get-by-labelId.json";//标签模块
    public final static String ADD_LABEL_URL = "/rest/label/get-often-detail.json";//标签模块

    /**
     * The task interaction paths mirror the square ones segment for segment. add-praise,
     * cancel-praise, comment, reply, del-self-comment, delete-reply, get-comments-by-offset,
     * get-praisers, cmnt-praise and cmnt-cancel-praise each exist under /rest/square too. Only the
     * prefix tells them apart.
     */
    public final static String TASK_ADD_PRAISE = "/rest/task/add-praise.json";
    public final static String TASK_CANCEL_PRAISE = "/rest/task/cancel-praise.json";
    /**
     * Plain task comment. URL_TASK_COMMENT further down points at comment-on-finally instead, so
     * the similar names hold different paths.
     */
    public final static String TASK_COMMENT = "/rest/task/comment.json";
    public final static String TASK_REPLY = "/rest/task/reply.json";
    public final static String TASK_DELETE_SELF_COMMENT = "/rest/task/del-self-comment.json";
    public final static String TASK_DELETE_REPLY = "/rest/task/delete-reply.json";
    /**
     * Offset-paged task comments. Square comments are offered both ways:
     * URL_GET_COMMENTS_BY_OFFSET by offset and URL_SQUARE_GET_COMMENTS_BY_PAGE with get-comments.
     */
    public final static String TASK_GET_COMMENTS = "/rest/task/get-comments-by-offset.json";
    public final static String TASK_GET_PRAISERS = "/rest/task/get-praisers.json";
    public final static String TASK_ADD_CMNT_PRAISE = "/rest/task/cmnt-praise.json";
    public final static String TASK_CANCEL_CMNT_PRAISE = "/rest/task/cmnt-cancel-praise.json";
    /**
     * Four ways to list tasks: the task list, the screen items for filtering it, a search that
     * uses new-find-tasks, and a lookup by end date. URL_GET_TASK_LIST near the top is a fifth,
     * using paging.
     */
    public final static String TASK_FIND_LIST = "/rest/task/task-list.json";
    public final static String TASK_GET_SCREEN_ITEM = "/rest/task/task-screen-item.json";
    public final static String TASK_FIND_BY_SEARCH = "/rest/task/new-find-tasks.json";
    public final static String TASK_FIND_BY_END_DATE = "/rest/task/find-by-end-date.json";
    /**
     * Group file fetch and delete; other group-file paths are GROUP_ADD_FILE_BY_IM,
     * GROUP_SHARE_UPLOAD_FILE_URL, GROUP_SHARE_FILE_URL and GROUP_ADD_MEDIA_FILE.
     */
    public final static String GROUP_FILE_BY_ID = "/rest/group/file/get-group-file-by-id.json";
    public final static String GROUP_DELETE_FILE = "/rest/group/file/delete-group-file.json";
    public final static String URL_CREATE_FUN = "/rest/square/add-item.json";

    public final static String GET_TECHNOLOGY_URL = "/rest/square/list-technology-offset.json";

    /**
     * The /rest/terminalreport paths in this block return visit, patrol and organization
     * statistics. Several come in pairs, a list form and a map form such as visit-path and
     * visit-path-map.
     */
    public final static String URL_GET_VISIT_PATH = "/rest/terminalreport/visit-path.json";//一段时间内的拜访路径
    public final static String URL_GET_VISIT_PATH_MAP = "/rest/terminalreport/visit-path-map.json";//一段时间内的地图拜访路径
    public final static String URL_GET_PATROL_PATH_MAP = "/rest/terminalreport/patrol-path-map.json";//巡店路径
    /**
     * Unlike its neighbours this value is already an absolute URL. Passing it to getFullUrl or
     * getMustFullUrl would put a server address in front of a full URL.
     */
    public final static String URL_TERMINAL_PATROL_HELP = "http://service.example/faq/8a98150f5cf41f0a015d0ba983ff69f5";//巡店管理帮助文档
    public final static String URL_ORGANIZATION_SUMMARY = "/rest/terminalreport/organization-summary.json";//组织架构统计
    public final static String URL_PATROL_PATH = "/rest/terminalreport/patrol-path.json";//一段时间内的巡店路径
    public final static String URL_PERSONNEL_TERMINAL_VISIT_NUM = "/rest/terminalreport/personnel-terminal-visit-num.json";//部门拜访门店的人力统计
    public final static String URL_PERSONNEL_TERMINAL_PATROL_NUM = "/rest/terminalreport/personnel-terminal-patrol-num.json";//部门巡查门店的人力统计
    public final static String URL_PERSONNEL_PATROL = "/rest/terminalreport/personnel-patrol.json";//部门人员巡店统计
    public final static String URL_TERMINAL_PATROL_COVER = "/rest/terminalreport/terminal-patrol-cover.json";//门店巡查覆盖率
    public final static String URL_MY_ORG_SCREEN = "/rest/terminalreport/my-org-screen.json";//我的组织汇总
    /**
     * Region terminal count and region terminal list differ only by the count- prefix in the last
     * segment.
     */
    public final static String URL_GET_COUNT_REGION_TERMINAL = "/rest/terminalreport/count-region-terminal.json";
    public final static String URL_GET_REGION_TERMINAL = "/rest/terminalreport/region-terminal.json";


    /**
     * Group task lookup under /rest/task; URL_GET_GROUP_TASK further down is a different path,
     * find-task-by-group-id, under the same prefix.
     */
    public final static String GROUP_FIND_TASK_BY_ID = "/rest/task/find-group-task.json";
    public static final String URL_GET_MY_TODAY_ATTENDANCE = "/rest/attendace/get-my-attendance-detail.json";//获取当天签到数据
    public final static String GET_LABEL_LIST_URL = "/rest/square/get-by-labelId.json";//通过labelID来查询标签下的内容
    public static final String URL_GET_SQUARE_SHARE_SET_LOG = "/rest/square/get-square-share-set-log.json";//共享设置查看设置
    /**
     * IM file and media file are added to group files through separate paths: add-im-file here and
     * add-media-file in GROUP_ADD_MEDIA_FILE.
     */
    public final static String GROUP_ADD_FILE_BY_IM = "/rest/group/file/add-im-file.json";
    /**
     * Account-safe paths share /rest/account-safe. Mail and phone checks come as send/validate
     * pairs: SEND_MAIL_CODE with CHECK_MAIL_CODE, and SEND_PHONE_CODE with CHECK_PHONE_CODE.
     * GET_SAFE_MODE in the alphabetical block belongs to the same prefix.
     */
    public static final String USER_ANSWER_QUESTION = "/rest/account-safe/user-answer-question.json";//提交答案
    public static final String GET_ALREADY_PROTECTED_QUESTION = "/rest/account-safe/get-user-question-list.json";//获取已经设置好的提问
    /**
     * The last segment begins "validat-" and is sent exactly so, since getFullUrl does not alter
     * the path.
     */
    public static final String TO_CHECK_QUESTION = "/rest/account-safe/validat-user-question-answer.json";//校验答案
    public static final String SEND_MAIL_CODE = "/rest/account-safe/send-email-verification-code.json";//发送验证邮件
    public static final String CHECK_MAIL_CODE = "/rest/account-safe/validate-email-verification-code.json";//校验邮箱验证码
    public static final String SEND_PHONE_CODE = "/rest/account-safe/send-mobile-verification-code.json";//发送手机验证码
    public static final String CHECK_PHONE_CODE = "/rest/account-safe/validate-mobile-verification-code.json";//校验手机验证码
    /**
     * Lists the available security questions, while GET_ALREADY_PROTECTED_QUESTION and
     * GET_TWO_PROTECTED_QUESTIONS return questions tied to the user.
     */
    public static final String GET_PROTECTED_QUESTIONS = "/rest/account-safe/account-sale-question-list.json";//获取提问
    public static final String GET_TWO_PROTECTED_QUESTIONS = "/rest/account-safe/get-user-two-question.json";//获取两个密保问题
    public static final String GROUP_SHARE_UPLOAD_FILE_URL = "/rest/group/file/upload.json";
    public static final String GROUP_SHARE_FILE_URL = "/rest/group/file/get-group-file.json";
    public final static String URL_SEARCH_TASK = "/rest/task/search-task.json";
    /**
     * Plain log upload and error log upload; URL_UPLOAD_ZIP_LOG adds a third log path under the
     * same /rest/log prefix.
     */
    public final static String LOG_UPLOAD_URL = "/rest/log/upload.json";
    public final static String LOG_UPLOAD_ERROR_URL = "/rest/log/upload-error.json";
    /**
     * Has neither a /rest prefix nor a ".json" suffix. getFullUrl still yields the server address
     * followed by this text.
     */
    public static final String URL_FLOW_LIST = "/flow/flow-list-new";
    /**
     * Attachment download path without a ".json" suffix.
     */
    public static final String URL_DOWNLOAD_ATTACH = "/download/attachment";//下载附件
    public static final String URL_JS_FILE_UPLOAD = "/extappmedia/upload.json";//js上传文件
    public static final String GROUP_ADD_MEDIA_FILE = "/rest/group/file/add-media-file.json";//发布文件

    /**
     * The job lookup exists in two versions, with and without the -new suffix, as two separate
     * constants.
     */
    public static final String URL_JOB_GET_UPLOAD_JOB = "/rest/job/get-upload-job.json";//获取职位
    public static final String URL_JOB_GET_UPLOAD_JOB_NEW = "/rest/job/get-upload-job-new.json";//获取职位
    public static final String GET_LABELS_URL = "/rest/square/get-label.json";
    public static final String GET_NEWS_URL = "/rest/square/list-news-offset.json";
    public static final String URL_GET_COMMENTS_BY_OFFSET = "/rest/square/get-comments-by-offset.json";
    /**
     * System messages come from two history paths, the original and one with a -new suffix. Both
     * start at the root "histroy" segment, not /rest.
     */
    public static final String URL_GET_ALL_SYSTEM_MESSAGES = "/histroy/system-message-all.json";
    public static final String URL_GET_ALL_SYSTEM_MESSAGES_NEW = "/histroy/system-message-all-new.json";
    /**
     * Memo reminders live under /rest/user (delete, setup, detail and the all-reminders list).
     * Task, activity and work reminders use /rest/remind, so the prefix depends on the reminder
     * kind.
     */
    public static final String URL_DELETE_MEMO_REMINDINFO = "/rest/user/delete-memo-remindinfo.json";

    /**
     * Root-level history path for IM messages, in the same "histroy" family as
     * URL_GET_PRIVATE_MESSAGES and URL_GET_GROUP_MESSAGES.
     */
    public static final String URL_GET_IM_MESSAGES = "/histroy/all.json";
    /**
     * Survey paths share /rest/survey, covering create, detail, update, delete and saving answers.
     */
    public static final String URL_ANSWER_SURVEY = "/rest/survey/save/answer.json";
    public static final String URL_INDATE_REMINDINFO = "/rest/remind/indate-remindinfo.json";
    public static final String URL_SETUP_ACTIVITY_REMIND = "/rest/remind/setup-activity-remind.json";
    public static final String URL_CREATE_SURVEY = "/rest/survey/create.json";
    public static final String URL_DETAIL_SURVEY = "/rest/survey/detail.json";
    public static final String URL_UPDATE_SURVEY = "/rest/survey/update.json";
    public static final String URL_DELETE_SURVEY = "/rest/survey/delete.json";
    public static final String URL_SETUP_MEMO_REMINDINFO = "/rest/user/setup-memo-remindinfo.json";
    public static final String URL_MEMO_REMIND_DETAIL = "/rest/user/memo-remind-detail.json";
    public static final String URL_SET_WORK_REMIND = "/rest/remind/setup-work-remind.json";
    public static final String URL_GET_WORK_REMIND = "/rest/remind/get-work-remind.json";
    public static final String URL_DELETE_REMIND = "/rest/remind/delete-remind.json";
    public static final String URL_MY_ALL_REMINDINFO = "/rest/user/my-all-remindinfo.json";
    public static final String URL_DELETE_SYS_NOTIF = "/rest/notification/delete-sysnotification.json";
    public static final String URL_HISTROY_DELETE_CHAT_LIST = "/histroy/deleteChatList.json";
    public static final String URL_GET_UN_READ_AT_MESSAGES = "/rest/at/get-unread.json";
    public static final String URL_UPLOAD_ZIP_LOG = "/rest/log/upload-zip-log.json";
    /**
     * Three distinct group member paths exist: query-group-member here, get-group-members in
     * URL_CHAT_GROUP_MEMBERS and get-group-mems in URL_GET_GROUP_MEMS.
     */
    public static final String URL_GET_GROUP_MEMBERS = "/rest/query/query-group-member.json";
    public static final String URL_POST_GROUP_OPER_INFO = "/rest/group/log-operate-dt.json";
    /**
     * The same update-damage-mark segment appears under four prefixes: task, upload, tsupload and
     * terminal. The field chosen decides which resource is updated.
     */
    public static final String URL_GET_TASK_DAMAGE_MARK = "/rest/task/update-damage-mark.json";
    public static final String URL_GET_UPLOAD_DAMAGE_MARK = "/rest/upload/update-damage-mark.json";
    /**
     * The 26 announcement paths that start here match the 26 share paths below one for one, by
     * last segment, under /rest/group/announcement instead of /rest/group/share. A change to one
     * family often has a twin in the other.
     */
    public static final String FIND_ANNOUNCEMENT_LIST_URL = "/rest/group/announcement/list.json";
    public static final String FIND_ANNOUNCEMENT_GET_DETAIL_URL = "/rest/group/announcement/item-detail.json";
    public static final String FIND_ANNOUNCEMENT_GET_BY_LABELID_URL = "/rest/group/announcement/get-by-labelId.json";
    public static final String FIND_ANNOUNCEMENT_GET_MY_RELEVANCE_URL = "/rest/group/announcement/get-my-relevance.json";
    public static final String FIND_ANNOUNCEMENT_GET_PRAISERS_URL = "/rest/group/announcement/get-praisers.json";
    public static final String FIND_ANNOUNCEMENT_GET_PARTICIPANTS_URL = "/rest/group/announcement/get-participants.json";
    public static final String FIND_ANNOUNCEMENT_GET_COMMENTS_URL = "/rest/group/announcement/get-comments-by-offset.json";
    public static final String FIND_ANNOUNCEMENT_ADD_SURVEY_URL = "/rest/group/announcement/add-survey.json";
    public static final String FIND_ANNOUNCEMENT_ADD_PRAISE_URL = "/rest/group/announcement/add-praise.json";
    public static final String FIND_ANNOUNCEMENT_ADD_FAVOURITE_URL = "/rest/group/announcement/add-favourite.json";
    public static final String FIND_ANNOUNCEMENT_CANCEL_PRAISE_URL = "/rest/group/announcement/cancel-praise.json";
    public static final String FIND_ANNOUNCEMENT_CANCEL_FAVOURITE_URL = "/rest/group/announcement/cancel-favourite.json";
    public static final String FIND_ANNOUNCEMENT_REPLY_URL = "/rest/group/announcement/reply.json";
    public static final String FIND_ANNOUNCEMENT_DELETE_REPLY_URL = "/rest/group/announcement/delete-reply.json";
    public static final String FIND_ANNOUNCEMENT_DELETE_COMMENT_URL = "/rest/group/announcement/del-self-comment.json";
    public static final String FIND_ANNOUNCEMENT_COMMENT_URL = "/rest/group/announcement/comment.json";
    public static final String FIND_ANNOUNCEMENT_CMNT_PRAISE_URL = "/rest/group/announcement/cmnt-praise.json";
    public static final String FIND_ANNOUNCEMENT_CMNT_CANCEL_PRAISE_URL = "/rest/group/announcement/cmnt-cancel-praise.json";
    public static final String FIND_ANNOUNCEMENT_PARTICIPATE_URL = "/rest/group/announcement/participate.json";
    public static final String FIND_ANNOUNCEMENT_BOWOUT_URL = "/rest/group/announcement/bowout.json";
    public static final String FIND_ANNOUNCEMENT_DELETE_URL = "/rest/group/announcement/delete.json";
    public static final String FIND_ANNOUNCEMENT_EDIT_URL = "/rest/group/announcement/edit-item.json";
    public static final String FIND_ANNOUNCEMENT_EDIT_SURVEY_URL = "/rest/group/announcement/edit-survey.json";
    public static final String FIND_ANNOUNCEMENT_CLOSE_IREMIND_URL = "/rest/group/announcement/close-iremind.json";
    public static final String FIND_ANNOUNCEMENT_FETCH_ILOG_URL = "/rest/group/announcement/fetch-ilog.json";
    public static final String FIND_ANNOUNCEMENT_ADD_URL = "/rest/group/announcement/add-item.json";
    /**
     * Square menu paths: old and new menu fetch, opening and closing a menu, and editing the
     * user's menu. URL_SQUARE_SYNC_MENU_STATUS further down also belongs here.
     */
    public static final String FIND_MENU_URL = "/rest/square/get-square-menu.json";
    public static final String FIND_NEW_MENU_URL = "/rest/square/get-new-square-menu.json";
    public static final String URL_FIND_DYNAMIC = "/rest/square/get-dynamic.json";
    public static final String URL_FIND_OPEN_MENU = "/rest/square/open-menu.json";
    public static final String URL_FIND_CLOSE_MENU = "/rest/square/close-menu.json";
    public static final String FIND_EDIT_MENU_URL = "/rest/square/edit-user-menu.json";
    /**
     * Group share counterparts of the announcement paths above. The order differs, but each last
     * segment appears in both lists.
     */
    public static final String FIND_SHARE_GET_BY_LABELID_URL = "/rest/group/share/get-by-labelId.json";
    public static final String FIND_SHARE_LIST_URL = "/rest/group/share/list.json";
    public static final String FIND_SHARE_GET_MY_RELEVANCE_URL = "/rest/group/share/get-my-relevance.json";
    public static final String FIND_SHARE_GET_PRAISERS_URL = "/rest/group/share/get-praisers.json";
    public static final String FIND_SHARE_GET_PARTICIPANTS_URL = "/rest/group/share/get-participants.json";
    public static final String FIND_SHARE_GET_COMMENTS_URL = "/rest/group/share/get-comments-by-offset.json";
    public static final String FIND_SHARE_ADD_SURVEY_URL = "/rest/group/share/add-survey.json";
    public static final String FIND_SHARE_ADD_PRAISE_URL = "/rest/group/share/add-praise.json";
    public static final String FIND_SHARE_ADD_FAVOURITE_URL = "/rest/group/share/add-favourite.json";
    public static final String FIND_SHARE_CANCEL_PRAISE_URL = "/rest/group/share/cancel-praise.json";
    public static final String FIND_SHARE_CANCEL_FAVOURITE_URL = "/rest/group/share/cancel-favourite.json";
    public static final String FIND_SHARE_REPLY_URL = "/rest/group/share/reply.json";
    public static final String FIND_SHARE_DELETE_REPLY_URL = "/rest/group/share/delete-reply.json";
    public static final String FIND_SHARE_DELETE_COMMENT_URL = "/rest/group/share/del-self-comment.json";
    public static final String FIND_SHARE_COMMENT_URL = "/rest/group/share/comment.json";
    public static final String FIND_SHARE_CMNT_PRAISE_URL = "/rest/group/share/cmnt-praise.json";
    public static final String FIND_SHARE_CMNT_CANCEL_PRAISE_URL = "/rest/group/share/cmnt-cancel-praise.json";
    public static final String FIND_SHARE_PARTICIPATE_URL = "/rest/group/share/participate.json";
    public static final String FIND_SHARE_BOWOUT_URL = "/rest/group/share/bowout.json";
    public static final String FIND_SHARE_ADD_URL = "/rest/group/share/add-item.json";
    public static final String FIND_SHARE_DELETE_URL = "/rest/group/share/delete.json";
    public static final String FIND_SHARE_EDIT_URL = "/rest/group/share/edit-item.json";
    public static final String FIND_SHARE_GET_DETAIL_URL = "/rest/group/share/item-detail.json";
    public static final String FIND_SHARE_EDIT_SURVEY_URL = "/rest/group/share/edit-survey.json";
    public static final String FIND_SHARE_CLOSE_IREMIND_URL = "/rest/group/share/close-iremind.json";
    public static final String FIND_SHARE_FETCH_ILOG_URL = "/rest/group/share/fetch-ilog.json";
    /**
     * Although it carries the FIND_SHARE prefix, this path sits under /rest/square, not
     * /rest/group/share.
     */
    public static final String FIND_SHARE_FORWARD = "/rest/square/forward.json";
    /**
     * Task maintenance paths follow: delete, progress percent, leader, restart, level,
     * description, upload status, quit, final comment, log, dates, members, title, urgency, edit
     * and freeze. Each sits under /rest/task.
     */
    public static final String URL_TASK_DELETE = "/rest/task/delete-task.json";
    public static final String URL_TASK_DONE = "/rest/task/update-done-percent.json";
    public static final String URL_TASK_UPDATE_LEADER = "/rest/task/update-leader.json";

    public static final String URL_TASK_RESTART = "/rest/task/restart.json";

    public static final String URL_TASK_UPDATE_LEVEL = "/rest/task/set-level.json";
    public static final String URL_TASK_UPDATE_DESCS = "/rest/task/update-desc.json";
    /**
     * The update-upload-status segment recurs under task, terminal, tsupload and upload on the
     * next lines. The prefix alone picks the resource.
     */
    public static final String URL_TASK_UPDATE_UPLOAD_STATUS = "/rest/task/update-upload-status.json";

    public static final String URL_TERMINAL_UPDATE_UPLOAD_STATUS = "/rest/terminal/update-upload-status.json";
    public static final String URL_TSUPLOAD_UPLOAD_STATE = "/rest/tsupload/update-upload-status.json";
    public static final String URL_UPLOAD_UPDATE_UPLOAD_STATUS = "/rest/upload/update-upload-status.json";

    public static final String URL_TASK_QUIT = "/rest/task/quit-task.json";

    public static final String URL_TASK_COMMENT = "/rest/task/comment-on-finally.json";

    public static final String URL_TASK_LOG = "/rest/task/get-log.json";

    public static final String URL_TASK_UPDATE_START_DATE = "/rest/task/update-start-date.json";
    /**
     * End date uses the -new variant of its path, while the start date path just above has none.
     */
    public static final String URL_TASK_UPDATE_END_DATE = "/rest/task/update-end-date-new.json";
    public static final String URL_TASK_UPDATE_DATETIME = "/rest/task/set-datetime.json";
    public static final String URL_TASK_UPDATE_MEMBERS = "/rest/task/set-members.json";
    public static final String URL_TASK_GET_COMMENT_BY_ID = "/rest/task/get-comment-by-id.json";
    public static final String URL_TASK_UPDATE_TITLE = "/rest/task/update-title.json";
    public static final String URL_TASK_UPDATE_URGENT = "/rest/task/update-urgent.json";
    public static final String URL_TASK_EDIT = "/rest/task/edit.json";
    /**
     * Leader-and-member update uses a newversion path, as URL_GET_TASK does for fetching one task.
     */
    public static final String URL_TASK_UPDATE_LEADER_AND_MEMBER = "/rest/task/update-leader-and-member-newversion.json";
    public static final String URL_TASK_CAOGAO = "/rest/task/freeze.json";
    public static final String URL_REMIND_TASK = "/rest/task/get-remind-tasklist.json";
    public static final String URL_GET_GROUP_MEMS = "/rest/group/get-group-mems.json";
    /**
     * Square praise and unpraise share their last segments with TASK_ADD_PRAISE and
     * TASK_CANCEL_PRAISE, differing only in the /rest/square prefix.
     */
    public static final String URL_GET_ADD_SUPPORT_DATA = "/rest/square/add-praise.json";
    public static final String URL_GET_CANCEL_SUPPORT_DATA = "/rest/square/cancel-praise.json";
    public static final String GET_PRAISER_LIST_URL = "/rest/square/get-praisers.json";
    public static final String GET_PARTICIPANTS_URL = "/rest/square/get-participants.json";
    public static final String URL_Find_DELETE = "/rest/square/delete.json";
    public static final String URL_Find_EDIT = "/rest/square/edit.json";
    /**
     * The media-id union paths combine business JSON with media ids for different resources:
     * upload (plus a -new form), task, tsupload and, in the alphabetical block, terminal. Each is
     * a separate endpoint.
     */
    public static final String URL_GET_SIGN_IN_BUSINESS_JSON_MEDIAIDS = "/rest/upload/union-business-json-mediaIds.json";
    public static final String URL_GET_TASK_UPLOAD_MEDIAIDS = "/rest/task/add-upload-image-mediaIds.json";
    public static final String URL_GET_TERMINALI_PATROL_BUSINESS_JSON_MEDIAIDS_NEW = "/rest/upload/union-business-json-mediaIds-new.json";
    public static final String URL_GET_TSUPLOAD_BUSINESS_JSON_MEDIAIDS = "/rest/tsupload/union-business-json-mediaIds.json";
    /**
     * Same value as URL_ACCOUNT_MY_COMPANY and URL_BINDING_DATA further down; all three name one
     * /account path.
     */
    public static final String URL_GET_COMPANY = "/account/my-company.json";
    /**
     * Topic paths: saving a user topic and fetching topic titles live under /rest/topic, while the
     * topic feed list is a /rest/square offset path.
     */
    public static final String GET_CREATE_TOPIC = "/rest/topic/save-user-topic.json";
    public static final String GET_TOPIC_TITLES = "/rest/topic/get-topic.json";
    public static final String GET_TOPIC_LISTS = "/rest/square/topic-square-list-offset.json";
    /**
     * Business JSON upload under /rest/upload; URL_GET_TERMINALI_TSUPLOAD_BUSINESS_JSON is the
     * same last segment under /rest/tsupload.
     */
    public static final String UPLOAD_JSON = "/rest/upload/business-json.json";
    /**
     * Company-or-own-org lookup that also returns the major position.
     * URL_CHAT_GROUP_GET_COMPANY_MY_OWNER_ORGS below is the path without that suffix.
     */
    public static final String URL_GET_COMPANY_OR_MYOWNERORG = "/rest/company/get-company-or-myownerorg-majorposition.json";


    /**
     * Terminal lookups: branch company terminals here, the user's own terminals on the next line
     * and URL_GET_COMPANY_TERMINAL for the company's.
     */
    public static final String URL_GET_BRANCH_COMPANY_TERMINAL = "/rest/terminal/get-branch-company-terminal.json";
    public final static String URL_GET_MY_TERMINALINFO = "/rest/terminal/my-terminalinfo.json";//我的门店
    /**
     * Same notification list path as URL_GET_NOTIFICATION in the alphabetical block.
     */
    public static final String URL_GET_MY_MESSAGES = "/rest/notification/list.json";
    public static final String URL_GET_MY_WORKDAY = "/rest/attendace/get-my-workday.json";
    /******************************************巡店***********************************************************************/
    public static final String URL_BUSINESS_DYNAMIC = "/rest/terminal/business-dynamic.json";
    public static final String URL_GET_COMPANY_TERMINAL = "/rest/terminal/company-terminalinfo.json";//获取公司门店信息
    public static final String URL_GET_MY_WORKDURATION = "/rest/attendace/get-my-workduration.json";
    /**
     * Server time is read from the same relative base as every other path, so it reflects
     * whichever server HttpAddress currently returns.
     */
    public static final String URL_GET_SERVER_TIME = "/rest/basedata/get-system-time.json";
    /**
     * Deletion by uuid sits under /rest/basedata, while URL_DELETE_SIGN_BY_UUID deletes an
     * attendance record under the "attendace" prefix.
     */
    public static final String URL_SIGN_IN_DELETE = "/rest/basedata/delete-saledetail-byuuid.json";
    public static final String URL_GET_COMPANY_SETTING = "/rest/user/get-company-setting.json";
    public static final String URL_GET_DETAIL_LOG = "/rest/task/get-detaillog.json";
    /**
     * Task items are updated and deleted by uuid rather than by position.
     */
    public static final String URL_UPDATE_TASK_ITEM_BY_UUID = "/rest/task/update-item-byuuid.json";
    public static final String URL_DELETE_TASK_ITEM_BY_UUID = "/rest/task/delete-item-byuuid.json";
    /**
     * Terminal contacts have update, add and delete paths that differ only in their first word.
     */
    public static final String URL_UPDATE_TERMINAL_CONTACT = "/rest/terminal/update-terminalinfo-contacts.json";
    public static final String URL_ADD_TERMINAL_CONTACT = "/rest/terminal/add-terminalinfo-contacts.json";
    public static final String URL_DELETE_TERMINAL_CONTACT = "/rest/terminal/delete-terminalinfo-contacts.json";
    public static final String URL_GET_RANK_BY_WORKDURATION = "/rest/attendace/get-rank-by-workduration.json";
    public static final String URL_ATTENDANCE_DETAIL = "/rest/attendace/detail-by-uuid.json";
    public static final String URL_GET_TERMINALINFO_DETAIL = "/rest/terminal/get-terminalinfo-detail.json";
    public static final String URL_GET_TSUPLOAD_DAMAGE_MARK = "/rest/tsupload/update-damage-mark.json";
    /**
     * The tsupload paths here cover supervision data, per-uuid detail and business JSON, next to
     * the terminal image-type, multiple-type and activity lookups.
     */
    public static final String URL_GET_TERMINALI_TSUPLOAD_SUPERVISION_DAYA = "/rest/tsupload/all-supervision-data.json"; //监管数据查询
    public static final String URL_GET_TERMINALI_IMAGE_TYPE = "/rest/terminal/get-image-type.json"; //获取图片类型
    public static final String URL_GET_TERMINALI_MULTIPLE_TYPE = "/rest/terminal/get-multiple-type.json"; //获取监管审核枚举
    public static final String URL_GET_TERMINALI_TSUPLOAD_DETAIL = "/rest/tsupload/get-detail-by-uuid.json"; //获取上传详情
    public static final String URL_GET_TERMINALI_TSUPLOAD_BUSINESS_JSON = "/rest/tsupload/business-json.json"; //上传巡店
    public static final String URL_GET_TERMINALI_LIST_ACTIVITY = "/rest/terminal/list-activity.json"; //获取用户活动逻辑

    public static final String URL_GET_FLOW_FLAG = "/rest/company/get-flow-flag.json";

    /***********************群组汇报***********************************/
    public static final String URL_GORUP_REPORT_LIST_REPORT = "/rest/group/report/report-user-list.json"; //已汇报列表
    /**
     * Group report detail, request detail and comment list, add and delete, all under
     * /rest/group/report.
     */
    public static final String URL_GROUP_REPORT_GET_MY_DETAIL = "/rest/group/report/get-my-report-detail.json";
    public static final String URL_GORUP_REPORT_GET_REPORT_REQUEST_DETAIL = "/rest/group/report/get-report-request-detail.json";
    public static final String URL_GROUP_REPORT_GET_COMMENT_LIST = "/rest/group/report/get-report-comment-list.json";
    public static final String URL_GROUP_REPORT_ADD_COMMENT = "/rest/group/report/add-report-comment.json";
    public static final String URL_GROUP_REPORT_DEL_COMMENT = "/rest/group/report/delete-report-comment.json";
    //-------------------------------汇报要求-----------------------------------
    public static final String URL_GROUP_REPORT_COMMAND_LIST = "/rest/group/report/list.json"; //汇报要求列表
    /**
     * Report requirement add, edit and delete; the list path is URL_GROUP_REPORT_COMMAND_LIST just
     * above, with a different last segment (list.json).
     */
    public static final String URL_GROUP_REPORT_COMMAND_ADD = "/rest/group/report/add-report-request.json"; //添加汇报要求
    public static final String URL_GROUP_REPORT_DEMAND_EDIT = "/rest/group/report/update-report-request.json"; //编辑汇报要求
    public static final String URL_GROUP_REPORT_REQUEST_DEL = "/rest/group/report/delete-report-request.json"; //删除汇报要求
    //--------------------------------汇报请求-----------------------------------
    public static final String URL_GROUP_REPORT_REMIND_ALL = "/rest/group/report/remind-all-user-report.json"; //提醒所有人汇报
    /**
     * Report detail and reminding a single user; URL_GROUP_REPORT_REMIND_ALL reminds everyone
     * instead.
     */
    public static final String URL_GROUP_REPORT_GET_DETAIL = "/rest/group/report/get-report-detail.json";
    public static final String URL_GROUP_REPORT_REMIND_USER = "/rest/group/report/remind-user-report.json";

    /**
     * Sign requirement list, add, update and delete, parallel to the report requirement paths
     * above but under /rest/group/sign.
     */
    public static final String URL_GROUP_SIGN_COMMAND_LIST = "/rest/group/sign/list.json"; //签到要求列表
    public static final String URL_GROUP_SIGN_COMMAND_ADD = "/rest/group/sign/add.json"; //添加签到要求
    public static final String URL_GROUP_SIGN_COMMAND_EDIT = "/rest/group/sign/update.json"; //编辑签到要求
    public static final String URL_GROUP_SIGN_COMMAND_DEL = "/rest/group/sign/delete.json"; //删除签到要求

    /**
     * Task tag list under /rest/label, followed by /rest/basedata lookups for work lists, on/off
     * detail, nearby shops and the user's shops.
     */
    public static final String URL_TASK_GET_TAG_LIST = "/rest/label/list.json";
    public static final String URL_GETUSER_WORK_LIST = "/rest/basedata/all-getuserworklist.json";
    public static final String URL_GET_ON_OFF_DETAIL = "/rest/basedata/all-getonoffdetail.json";
    public static final String URL_GET_NEAR_SHOP = "/rest/basedata/all-selfnearbyinfo.json";
    public static final String URL_GET_SHOP = "/rest/basedata/all-selfinfo.json";
    /**
     * First of the customer paths under /rest/crm; the full customer, contact and follow-up set is
     * further down.
     */
    public static final String URL_GET_CUSTOMER_LIST = "/rest/crm/get-customer-list.json";

    //--------------------------------我的日志-----------------------------------
    public static final String URL_WORK_SUMMARY_MY_LIST = "/rest/work-summary/my-list.json";
    /**
     * Work summary (log) paths share /rest/work-summary: the user's own list, the receiver group
     * list, create, detail and comments.
     */
    public static final String URL_WORK_SUMMARY_RECEIVER_GROUP = "/rest/work-summary/my-group-summary-list.json";
    public static final String URL_WORK_SUMMARY_CREATE = "/rest/work-summary/add.json";
    public static final String URL_WORK_SUMMARY_DETAIL = "/rest/work-summary/item-detail.json";
    public static final String URL_WORK_SUMMARY_COMMENT_LIST = "/rest/work-summary/comment-list.json";
    public static final String URL_WORK_SUMMARY_COMMENT = "/rest/work-summary/comment.json";
//--------------------------------下属日志-----------------------------------


    public static final String URL_WORK_SUMMARY_DIRECT_REPORT_LIST = "/rest/work-summary/direct-report-list.json";
    /**
     * Subordinate and direct report listings, plus comment deletion, all under /rest/work-summary.
     */
    public static final String URL_WORK_SUMMARY_SUBORDINATE_LIST = "/rest/work-summary/subordinate-list.json";
    public static final String URL_WORK_SUMMARY_SUBORDINATE_REPORT_LIST = "/rest/work-summary/subordinate-report-list.json";
    public static final String URL_WORK_SUMMARY_DELETE_COMMENT = "/rest/work-summary/delete-comment.json";


    //--------------------------------日志公海汇总-----------------------------------
    public static final String URL_WORK_SUMMARY_GROUP_MY_OWN_LIST = "/rest/work-summary/my-own-group-summary-list.json";
    /**
     * Group summary paths cover not reported, already reported, the calendar view, concern on or
     * off, and close or enable.
     */
    public static final String URL_WORK_SUMMARY_GROUP_NOT_REPORT = "/rest/work-summary/group-not-report.json";
    public static final String URL_WORK_SUMMARY_GROUP_ALREAD_REPORT = "/rest/work-summary/group-already-report.json";
    public static final String URL_WORK_SUMMARY_GROUP_REPORT_CALENDAR_INFO = "/rest/work-summary/group-report-calendar-info.json";
    public static final String URL_WORK_SUMMARY_GROUP_ADD_CONCERN = "/rest/work-summary/add-summary-concern.json";
    public static final String URL_WORK_SUMMARY_GROUP_CANCEL_CONCERN = "/rest/work-summary/cancel-summary-concern.json";
    public static final String URL_WORK_SUMMARY_GROUP_CLOSE = "/rest/work-summary/close-summary.json";
    public static final String URL_WORK_SUMMARY_GROUP_ENABLE = "/rest/work-summary/enable-summary.json";
    /**
     * The report reminder for summaries lives under /rest/remind, not /rest/work-summary like its
     * neighbours.
     */
    public static final String URL_WORK_SUMMARY_GROUP_SET_REMIND = "/rest/remind/setup-report-remind.json";

    public static final String URL_GET_MY_ALL_ATTENDANCE = "/rest/attendace/get-myall-attendance-detail.json";

    //--------------------------------分享-登陆-----------------------------------
    public static final String URL_ACCOUNT_CODE = "/rest/security/register-captcha.json";
    /**
     * Password reset uses its own captcha path and the repassword path on the next line.
     * URL_CHANGE_PASSWORD near the top is a separate /rest/security path.
     */
    public static final String URL_ACCOUNT_CODE2 = "/rest/security/repassword-captcha.json";
    public static final String URL_ACCOUNT_FORGET = "/rest/security/repassword.json";
    /**
     * Already an absolute URL, so it must not go through getFullUrl or getMustFullUrl.
     */
    public static final String URL_MUST_SERVICE_PROTOCOL = "https://service.example/service-terms";


    /**
     * Saved expressions: update-or-save and fetch, both under /rest/user.
     */
    public static final String URL_USER_EXPRESSIONS_UPDATE_OR_SAVE = "/rest/user/update-or-save-expressions.json"; //用户添加收藏表情
    public static final String URL_USER_EXPRESSIONS = "/rest/user/get-user-expressions.json"; //获取用户收藏表情
    //--------------------------------分享-公告-----------------------------------
    public static final String URL_GROUP_ANNOUMCEMENT_SEARCH = "/rest/group/search/announcement-more.json";
    /**
     * Announcement acknowledgement and unread list; these sit beside the FIND_ANNOUNCEMENT_*
     * family under the same prefix.
     */
    public static final String URL_GROUP_ANNOUMCEMENT_IKNOW = "/rest/group/announcement/iknow.json";
    public static final String URL_GROUP_ANNOUMCEMENT_UNREAD_LIST = "/rest/group/announcement/unread-list.json";
    //--------------------------------分享-通知 共享-----------------------------------
    public static final String URL_SQUARE_COMMENT_DATA = "/rest/square/comment.json";
    /**
     * Square comment delete, reminder fetch and close, bowout and participate match the same last
     * segments found in the announcement and share families.
     */
    public static final String URL_SQUARE_DELETE_COMMENT_DATA = "/rest/square/del-self-comment.json";
    public static final String URL_SQUARE_FETCH_REMIND = "/rest/square/fetch-ilog.json";
    public static final String URL_SQUARE_CLOSE_REMIND = "/rest/square/close-iremind.json";
    public static final String URL_SQUARE_BOWOUT_DATA = "/rest/square/bowout.json";
    public static final String URL_SQUARE_ATTEND_DATA = "/rest/square/participate.json";
    /**
     * Creates a task group chat under /rest/group.
     */
    public static final String URL_CREATE_TASK_CAHT = "/rest/group/create-task-groupchat.json";
    /**
     * Leaves radar scan; URL_RADAR_SCAN in the alphabetical block is the matching scan path.
     */
    public static final String URL_QUIT_RADAR_SCAN = "/rest/user/quit-radar-scan.json";


    /**
     * The scan login paths use a long literal segment instead of a readable name. It is sent
     * exactly as written, so any edit must copy the full string.
     */
    public static final String URL_SCAN_FIRST_LOGIN = "/82D54457892845DAA341B4887D2F5997FFC16F4F0C724E499B10660A5BC7F700.json";
    public static final String URL_SCAN_SECOND_LOGIN = "/17A427F758C842B29D0BC8026B0ED9A0BB37D5511437450CB0DB93A1830F5D8C.json";

    /**
     * Init, version logging and the web-exit update are plain relative paths with no special
     * handling.
     */
    public final static String URL_INIT = "/rest/init.json";
    public static final String URL_LOG_VERSION = "/rest/logging/version-info.json";
    public static final String URL_USER_WEB_EXIT = "/rest/user/update-pclogostop.json";

    public static final String URL_USER_GET_PCLOG_STOPPHONE = "/rest/user/get-pclogorstopphone.json";
    public static final String URL_USER_UPDATE_STOPPHONECALL = "/rest/user/update-stopphonecall.json";
    /**
     * Medal and accomplishment counts come from count-all under /rest/medal and
     * /rest/accomplishment respectively.
     */
    public static final String URL_USER_GET_BRAVO = "/rest/medal/count-all.json";
    public static final String URL_USER_GET_ACHIEVE = "/rest/accomplishment/count-all.json";
    public static final String URL_USER_GET_BIND_LABEL = "/rest/label/get-bind-label.json";
    public static final String URL_USER_BIND_LABEL = "/rest/label/bind.json";
    public static final String URL_USER_GLOBAL_MSG_ACCEPT = "/rest/user/update-message-accept.json";
    public static final String URL_USER_LIST_GLOBAL_RECOMMEND = "/rest/user/list-global-recommend.json";
    public static final String URL_USER_GET_DETAIL_MENU = "/rest/user/detail/menu.json";
    /**
     * Flow notification type is set under /account, not /rest.
     */
    public static final String URL_SET_FLOW_TYPE = "/account/setFlowNotifType.json";
    /**
     * Starts with "/attendace" without the /rest prefix that the other attendance paths carry.
     */
    public final static String URL_GET_DEPARTMENT_ATTENDANCE = "/attendace/get-department-attendance.json";

    //获取组织属性
    public static final String URL_CHAT_GROUP_GET_COMPANY_MY_OWNER_ORGS = "/rest/company/get-company-or-myownerorg.json";
    //获取部门人员
    public static final String URL_CHAT_GROUP_GET_ORG_USER = "/rest/company/get-org-user.json";
    //创建群组
    public static final String URL_CHAT_GROUP_CREATE = "/rest/group/create.json";
    //群组添加成员
    public static final String URL_CHAT_GROUP_APPLY_FOR_ADD_GROUP = "/rest/group/apply-for-add-group.json";
    //群组添加成员（无需验证）
    public static final String URL_CHAT_GROUP_APPLY_FOR_WITHOUT_VERIFY = "/rest/group/add-members-without-verify.json";
    //--------------------------------群聊--------------------------------------
    public static final String URL_CHAT_GROUP_GET_COMPANY_ORG = "/rest/company/get-company-org.json";
    /**
     * Group chat management paths under /rest/group, covering members, org groups, transfer,
     * delete, notify list, official groups, nickname, requests, quit, pinning, invitation flag,
     * links, silence and contacts.
     */
    public static final String URL_CHAT_GROUP_MEMBERS = "/rest/group/get-group-members.json";
    public static final String URL_CHAT_GROUP_GET_ORGS = "/rest/group/get-org-groups.json";
    public static final String URL_CHAT_GROUP_TRANSFER = "/rest/group/group-transfer.json";
    public static final String URL_CHAT_GROUP_DELETE = "/rest/group/delete-group.json";
    public static final String URL_CHAT_GROUP_DELETE_NOTIFY = "/rest/group/delete-notify-for-group.json";
    public static final String URL_CHAT_GROUP_GET_LIST_NOTIFY = "/rest/group/list-notify-for-group.json";
    public static final String URL_CHAT_GROUP_GET_ALL_OFFICIAL = "/rest/group/get-user-all-official-group.json";
    public static final String URL_CHAT_GROUP_SHOW_NICK = "/rest/group/show-nickname.json";
    public static final String URL_CHAT_GROUP_DELETE_REQUEST = "/rest/group/delete-group-request.json";
    public static final String URL_CHAT_GROUP_QUIT = "/rest/group/group-quit.json";
    /**
     * Pinning a group is removed and set through paired delete-group-top and setup-group-top
     * paths. The user equivalents are URL_CHAT_DELETE_USER_TOP and URL_CHAT_SET_USER_TOP.
     */
    public static final String URL_CHAT_GROUP_DELETE_TOP = "/rest/group/delete-group-top.json";
    public static final String URL_CHAT_GROUP_SETUP_TOP = "/rest/group/setup-group-top.json";
    public static final String URL_CHAT_GROUP_INVITATION_FLAG = "/rest/group/update-group-invitationflag.json";
    public static final String URL_CHAT_GROUP_SHARE_GROUP_LINK = "/rest/group/share/grouplink.json";
    public static final String URL_CHAT_GROUP_SHARE_CHECK_SHARE = "/rest/group/share/checkshare.json";
    public static final String URL_CHAT_GROUP_WITHDRAW = "/rest/group/withdraw.json";
    public static final String URL_CHAT_GROUP_SHARE_CHECK_GROUP_SHARE = "/rest/group/share/checkgroupshare.json";
    public static final String URL_CHAT_GROUP_GET_HOT_GROUP = "/rest/group/get-hot-group.json";
    public static final String URL_CHAT_GROUP_SET_SILENT = "/rest/group/set-slient.json";
    public static final String URL_CHAT_GROUP_ADD_CONTACT = "/rest/group/add-to-my-contact.json";
    //通过手机或邮箱搜索成员
    public static final String URL_CHAT_MEMBER_SEARCH_BY_PHONE_EMAIL = "/rest/user/get-by-phone-or-email.json";
    /**
     * Chat record receive and query paths. The group and private query paths differ only in their
     * last segment.
     */
    public static final String URL_CHAT_RECORD = "/rest/chat-record/receive.json";
    public static final String URL_CHAT_QUERY_PAGED = "/rest/query/paged.json";
    public static final String URL_CHAT_QUERY_GROUP_RECORD = "/rest/chat/query-groupchat-record.json";
    public static final String URL_CHAT_QUERY_PRIVATE_RECORD = "/rest/chat/query-privatechat-record.json";
    public static final String URL_CHAT_QUERY_CHAT_RECORD_MORE = "/rest/chat/query-chat-record-more.json";
    /**
     * Ends with a slash, so text appended after it becomes the next path segment.
     */
    public static final String URL_CHAT_GROUP_REPORT = "/taskReport/";
    /**
     * Holds a colon and port instead of a slash-led path. Concatenated after a host it reads as a
     * port suffix, and getFullUrl would place it directly after the full server address.
     */
    public static final String URL_CHAT_WS = ":8080";


    /**
     * Colleague, all, and colleague-group queries under /rest/query.
     */
    public static final String URL_CHAT_QUERY_COLLEAGUE = "/rest/query/query-colleague.json";
    public static final String URL_CHAT_QUERY_ALL = "/rest/query/new-all.json";
    public static final String URL_CHAT_QUERY_USER_COLLEAGUE_GROUP = "/rest/query/user-colleague-group.json";
    /**
     * Clears the flow red count under /rest/message; URL_MSG_UPDATE_OPENAPP_REDCOUNTZERO below
     * uses update-redcountzero under the same prefix.
     */
    public final static String URL_MSG_UPDATE_FLOW_REDCOUNTZERO = "/rest/message/edit-flow-redCount.json";
    //订阅号或公众号相关接口
    public static final String URL_USER_MY_GET_SERVICE_ACCOUNT = "/rest/user/my-service-account.json";
    /**
     * Service account lookups for the user and for friends, both under /rest/user.
     */
    public static final String URL_USER_MY_FRIEND_SERVICE_ACCOUNT = "/rest/user/my-friend-service-account.json";
    public final static String URL_MSG_UPDATE_OPENAPP_REDCOUNTZERO = "/rest/message/update-redcountzero.json";

    // 群组共享
    public static final String URL_GROUP_SHARE_MORE_SEARCH = "/rest/group/search/share-more.json";

    // 群组面对面
    public static final String URL_GROUP_FACE_TO_FACE_GOIN = "/rest/group/join-command-group.json";
    /**
     * Face-to-face group: joining, the command itself and quitting the view are three paths under
     * /rest/group.
     */
    public static final String URL_GROUP_FACE_TO_FACE = "/rest/group/command.json";
    public static final String URL_GROUP_FACE_TO_FACE_EXIT = "/rest/group/quit-command-view.json";
    /**
     * QR link resolution under /rest/qr.
     */
    public static final String URL_QR_LINK_RESOLVE = "/rest/qr/linkresolve.json";
    //openId
    public final static String URL_GET_OPENID = "/api/open-id/get.json";
    /**
     * The IM sync path starts with /api, like URL_GET_OPENID, rather than /rest.
     */
    public static final String URL_SYNC_GROUP_TO_IM = "/api/sync/im.json";
    //自定义菜单
    public final static String URL_GET_CUSTOMMENU = "/rest/custommenu/get-custommenu.json";//获取自定义菜单列表
    /**
     * Activity chat sits under /rest/square between the two /rest/custommenu paths.
     */
    public final static String URL_GET_ACTIVITY_CHAT = "/rest/square/activity-chat.json";//活动签到
    public final static String URL_CUSTOMMENU_GET_BY_UUID = "/rest/custommenu/get-by-uuid.json";
    //获取接口白名单
    public static final String URL_GET_WHITE_LIST = "/rest/url-white-list.json";

    /**
     * Customer detail, contacts, follow-up list and dynamic. URL_GET_CUSTOMER_FOLLOW_LIST holds
     * the same path as URL_CRM_FOLLOW_LIST below.
     */
    public static final String URL_GET_CUSTOMER_DETAIL = "/rest/crm/get-customer-detail.json";
    public static final String URL_GET_CUSTOMER_CONTACT = "/rest/crm/get-customer-contact-list.json";
    public static final String URL_GET_CUSTOMER_FOLLOW_LIST = "/rest/crm/follow/list.json";
    public static final String URL_GET_CUSTOMER_DYNAMIC = "/rest/crm/get-dynamic.json";
    /**
     * CRM create, update and delete paths for customers, contacts, follow-ups and follow-up
     * comments. Most follow-up comment paths end in add, list or del rather than delete.
     */
    public static final String URL_CRM_UPDATE_CONTACT = "/rest/crm/update-contact.json";
    public static final String URL_CRM_UPDATE_CUSTOMER = "/rest/crm/update-customer.json";
    public static final String URL_CRM_ADD_CONTACT = "/rest/crm/add-contact.json";//添加联系人
    public static final String URL_CRM_ADD_CUSTOMER = "/rest/crm/add-customer.json";//添加客户
    public static final String URL_CRM_DEL_CUSTOMER = "/rest/crm/delete-customer.json";//删除客户
    public static final String URL_CRM_FOLLOW_ADD = "/rest/crm/follow/add.json";//添加跟进
    public static final String URL_CRM_FOLLOW_EDIT = "/rest/crm/follow/update.json";//修改跟进
    public static final String URL_CRM_FOLLOW_DEL = "/rest/crm/follow/delete.json";//删除跟进
    public static final String URL_CRM_FOLLOW_GET = "/rest/crm/follow/get.json";//跟进基础数据
    public static final String URL_CRM_FOLLOW_LIST = "/rest/crm/follow/list.json";//跟进列表
    public static final String URL_CRM_FOLLOW_COMMENT_LIST = "/rest/crm/follow-comment/list.json";//查询跟进评论列表
    public static final String URL_CRM_FOLLOW_COMMENT_ADD = "/rest/crm/follow-comment/add.json";//添加评论
    public static final String URL_CRM_FOLLOW_COMMENT_DEL = "/rest/crm/follow-comment/del.json";//删除评论
    /**
     * The last segment is spelled "get-contact-deteil" and must be kept so.
     */
    public static final String URL_CRM_GET_CONTACT_DETEIL = "/rest/crm/get-contact-deteil.json";//联系人详情
    public static final String URL_CRM_GET_MY_CONTACT_LIST = "/rest/crm/get-my-contact-list.json";//我的联系人列表
    public static final String URL_CRM_GET_DELETE_CONTACT = "/rest/crm/delete-contact.json";//删除联系人

    /**
     * Relative page path without ".json", intended to follow the second server's address through
     * getMustFullUrl by the Must naming.
     */
    public static final String URL_FUNCTION_MUST = "/introduction";//此界面功能
    /**
     * Ends with "?", so query parameters can be appended directly after it.
     */
    public static final String URL_MUST_FOOD_CARD_RECHARGE = "/rechargecard?";//点餐卡充值

    /**
     * From here to the end the fields are in alphabetical order of name, so a new constant in this
     * block fits at its sorted position.
     */
    public static final String ADD_FAVOURITE_COLLECT_URL = "/rest/favourite/add.json";
    /**
     * Same value as FILE_ADD_IMFILE_BY_MEDIA at the top of the class.
     */
    public static final String ADD_IMFILE_BY_MEDIA = "/add-imfile-by-media";
    public static final String AUTHENTICATE_ACHIEVE = "/rest/accomplishment/authenticate.json";
    /**
     * Medal paths under /rest/medal cover awarding, counting and listing awardable medals, company
     * medals, trends, the user's own medals and ranking.
     */
    public static final String BRAVO_AWARD = "/rest/medal/award.json";
    public static final String BRAVO_AWARD_COUNT = "/rest/medal/count-awardable-medals.json";
    public static final String BRAVO_CAN_AWARD = "/rest/medal/list-awardable-medals.json";
    public static final String BRAVO_COMPANY_LIST = "/rest/medal/list-company-medals.json";
    public static final String BRAVO_GLOBAL_DYNAMIC = "/rest/medal/global-trends.json";
    public static final String BRAVO_MY_MEDALS = "/rest/medal/my-medals.json";
    public static final String BRAVO_RANK = "/rest/medal/ranking.json";
    public static final String BRAVO_USER_DYNAMIC = "/rest/medal/user-trends.json";
    public static final String CANCEL_FAVOURITE_COLLECT_URL = "/rest/favourite/cancel.json";
    public static final String CREATE_ACHIEVE = "/rest/accomplishment/create.json";
    public static final String GET_GLOBAL_MESSAGE = "/rest/square/get-my-ilog.json";
    public static final String GET_GROUP_COMPANY_URL = "/rest/company/my-group-bind-company.json";
    public static final String GET_MY_RELEVANCE = "/rest/square/get-my-relevance.json";
    /**
     * Belongs with the /rest/account-safe family near the top, though it sits here because of the
     * alphabetical order.
     */
    public static final String GET_SAFE_MODE = "/rest/account-safe/get-safe-mode.json";
    public static final String NO_READ_URL = "/rest/square/unread-list.json";
    public static final String READ_INFO_URL = "/rest/square/read-list.json";
    public static final String UPDATE_ACHIEVE = "/rest/accomplishment/update.json";
    public static final String UPDATE_USER_MAIL = "/rest/user/update-user-email.json";
    public static final String UPDATE_USER_MOBILE = "/rest/user/update-user-mobile.json";
    public static final String UPDATE_USER_NAME_IMAGE = "/rest/user/update-name-or-avatar.json";
    /**
     * One of three fields holding the /account/my-company.json path, with URL_GET_COMPANY and
     * URL_BINDING_DATA.
     */
    public static final String URL_ACCOUNT_MY_COMPANY = "/account/my-company.json";
    public static final String URL_ADD_PRAISE_COMMENT = "/rest/square/cmnt-praise.json";
    public static final String URL_ADD_TERMINAL_INFO = "/rest/terminal/add-terminalinfo.json";
    /**
     * Visibility settings for colleagues, friends and strangers, each a separate set-* path under
     * /rest/user. The stranger phone path is spelled "set-allow-stanger-phone".
     */
    public static final String URL_ALLOW_COLLEAGUE_CODE = "/rest/user/set-show-extension-num.json";
    public static final String URL_ALLOW_COLLEAGUE_DATE = "/rest/user/set-show-entry-time.json";
    public static final String URL_ALLOW_COLLEAGUE_EMAIL = "/rest/user/set-show-email.json";
    public static final String URL_ALLOW_COLLEAGUE_JOB = "/rest/user/set-show-job-title.json";
    public static final String URL_ALLOW_COLLEAGUE_PHONE = "/rest/user/set-show-phone.json";
    public static final String URL_ALLOW_FRIEND_EMAIL = "/rest/user/set-allow-friend-email.json";
    public static final String URL_ALLOW_FRIEND_PHONE = "/rest/user/set-allow-friend-phone.json";
    public static final String URL_ALLOW_STRANGER_EMAIL = "/rest/user/set-allow-stranger-email.json";
    public static final String URL_ALLOW_STRANGER_PHONE = "/rest/user/set-allow-stanger-phone.json";
    public static final String URL_APP_ACTIVE = "/rest/logging/active.json";
    public static final String URL_APP_UPDATE_USER_STATE = "/rest/user/app/updae-app-state.json";
    /**
     * Absolute help URL, so it must not be combined with a server address.
     */
    public static final String URL_ATTENDANCE_HELP = "http://service.example/faq/8a98150f5cf41f0a015d0ba834546950";
    /**
     * Certification paths follow a grid of three applicant types (en, gov, org) by four steps
     * (applicant info, base info, business license, certified letter). Step lookup, fetch, delete
     * and submit complete the set.
     */
    public static final String URL_ATTEST_CREATE_EN_APPLICANT_INFO = "/rest/company/create-en-applicant-info.json";
    public static final String URL_ATTEST_CREATE_EN_BASE_INFO = "/rest/company/create-en-base-info.json";
    public static final String URL_ATTEST_CREATE_EN_BUSINESS_LICENSE = "/rest/company/create-en-business-license.json";
    public static final String URL_ATTEST_CREATE_EN_CERTIFIED_LETTER = "/rest/company/create-en-certified-letter.json";
    public static final String URL_ATTEST_CREATE_GOV_APPLICANT_INFO = "/rest/company/create-gov-applicant-info.json";
    public static final String URL_ATTEST_CREATE_GOV_BASE_INFO = "/rest/company/create-gov-base-info.json";
    public static final String URL_ATTEST_CREATE_GOV_BUSINESS_LICENSE = "/rest/company/create-gov-business-license.json";
    public static final String URL_ATTEST_CREATE_GOV_CERTIFIED_LETTER = "/rest/company/create-gov-certified-letter.json";
    public static final String URL_ATTEST_CREATE_ORG_APPLICANT_INFO = "/rest/company/create-org-applicant-info.json";
    public static final String URL_ATTEST_CREATE_ORG_BASE_INFO = "/rest/company/create-org-base-info.json";
    public static final String URL_ATTEST_CREATE_ORG_BUSINESS_LICENSE = "/rest/company/create-org-business-license.json";
    public static final String URL_ATTEST_CREATE_ORG_CERTIFIED_LETTER = "/rest/company/create-org-certified-letter.json";
    public static final String URL_ATTEST_DELETE_ATTEST_INFO = "/rest/company/delete-authentication.json";
    public static final String URL_ATTEST_GET_APPLY_STEP = "/rest/company/get-apply-step.json";
    public static final String URL_ATTEST_GET_ATTEST_INFO = "/rest/company/get-authentication.json";
    public static final String URL_ATTEST_SUBMIT_AUTHENTICATION = "/rest/company/submit-authentication.json";
    /**
     * Batch removal of favourites, the bulk counterpart of CANCEL_FAVOURITE_COLLECT_URL.
     */
    public static final String URL_BEATCH_CANCEL = "/rest/favourite/batch-cancel.json";
    public static final String URL_BEHAVIOR_DETAIL = "/rest/basedata/all-getbehaviordetail.json";
    public static final String URL_BINDING_DATA = "/account/my-company.json";
    public static final String URL_CANCEL_PRAISE_COMMENT = "/rest/square/cmnt-cancel-praise.json";
    public static final String URL_CHAT_DELETE_USER_TOP = "/rest/user/delete-user-top.json";
    /**
     * Link preview comes from a "sharnews" segment under /rest.
     */
    public static final String URL_CHAT_EXPLICIT_LINK = "/rest/sharnews/get-news-info.json";
    /**
     * Friend handling under /rest/user covers accepting requests, adding, naming, deleting,
     * clearing the contact flag, listing requests and searching.
     */
    public static final String URL_CHAT_FRIEND_ACCEPT_REQUEST = "/rest/user/accept-friend-request.json";
    public static final String URL_CHAT_FRIEND_ADD = "/rest/user/add-contact.json";
    public static final String URL_CHAT_FRIEND_ADD_COMMENT = "/rest/user/set-comment-name.json";
    public static final String URL_CHAT_FRIEND_DEL = "/rest/user/delete-contact.json";
    public static final String URL_CHAT_FRIEND_DELETE_CONTACTFLAG = "/rest/user/delete-contactflag.json";
    public static final String URL_CHAT_FRIEND_REQUEST = "/rest/user/get-contact-request.json";
    public static final String URL_CHAT_FRIEND_SEARCH = "/rest/user/get-by-mnemonic.json";
    public static final String URL_CHAT_GET_CONTACT_GROUPS = "/rest/group/get-my-groups.json";
    /**
     * Increased records versus full records for one chat; the two differ only by "increased" in
     * the last segment.
     */
    public static final String URL_CHAT_GET_INCREASEDRECORD_BY_CHAT_ID = "/rest/chat/get-increasedrecord-by-chat-id.json";
    public static final String URL_CHAT_GET_RECORD_BY_CHAT_ID = "/rest/chat/get-record-by-chat-id.json";
    public static final String URL_CHAT_GROUP_ACCEPT_APPLY = "/rest/group/accept-apply-for-add-group.json";
    public static final String URL_CHAT_GROUP_ADD_MEMBER = "/rest/group/add-members.json";
    public static final String URL_CHAT_GROUP_CANCEL_GENERAL_ADMIN = "/rest/group/cancel-group-general-admin.json";
    public static final String URL_CHAT_GROUP_CHANGE_NAME = "/rest/group/update-name.json";
    public static final String URL_CHAT_GROUP_DYNAMIC_LIST = "/rest/group/dynamic-list.json";
    public static final String URL_CHAT_GROUP_GET_LIST_APPLY = "/rest/group/list-apply-for-group.json";
    public static final String URL_CHAT_GROUP_PUBLICFLAG = "/rest/group/update-group-publicflag.json";
    public static final String URL_CHAT_GROUP_SET_GENERAL_ADMIN = "/rest/group/set-group-general-admin.json";
    public static final String URL_CHAT_GROUP_UPDATE_AVATAR = "/rest/group/update-avatar.json";
    public static final String URL_CHAT_GROUP_UPDATE_DESCRIPT = "/rest/group/update-descript.json";
    public static final String URL_CHAT_SET_USER_TOP = "/rest/user/setup-user-top.json";
    /**
     * Phone checks exist in two forms; the second path's name adds cn2FirstSpell.
     */
    public static final String URL_CHECK_PHONES = "/rest/user/check-phones.json";
    public static final String URL_CHECK_PHONES_NEW = "/rest/user/check-phones-return-cn2FirstSpell.json";
    /**
     * Absolute help URL, so it is not passed through the concatenating helpers.
     */
    public static final String URL_COLLECTION_STATISTICS_HELP = "http://service.example/faq/8a98150f5cf41f0a015d0bc5c107749a";
    /**
     * Company administration paths mix /account, /rest/company, /rest/user/app and
     * /rest/registercompany prefixes. Each must be copied with its own prefix.
     */
    public static final String URL_COM_ACCOUNT_DIMISSION = "/account/dimission.json";
    public static final String URL_COM_ADD_COMPANY_MANAGER = "/rest/company/add-company-manager.json";
    public static final String URL_COM_ADD_MEMBER_FOR_ORG = "/rest/company/add-member-for-org.json";
    public static final String URL_COM_ADD_ORG = "/rest/company/add-org.json";
    public static final String URL_COM_ADD_ORG_ADMIN = "/rest/company/add-org-admin.json";
    public static final String URL_COM_ADD_USER = "/rest/user/app/add.json";
    public static final String URL_COM_CHANGE_PSW_FOR_USER = "/account/change-password-for-user.json";
    public static final String URL_COM_DELETE_COMPANY_MANAGER = "/rest/company/delete-company-manager.json";
    public static final String URL_COM_DELETE_ORG = "/rest/company/delete-org.json";
    public static final String URL_COM_DEL_ORG_ADMIN = "/rest/company/delete-org-admin.json";
    public static final String URL_COM_GET_COMPANY_MANAGER = "/rest/company/get-company-manager.json";
    public static final String URL_COM_GET_ORG_ADMIN = "/rest/company/get-org-admin.json";
    public static final String URL_COM_GET_USER_BY_ID = "/rest/user/get-user-by-id.json";
    public static final String URL_COM_GROUP_OFFICAL_CREATE = "/rest/group/create-offical-group.json";
    public static final String URL_COM_REGIST_COMPANY = "/rest/registercompany/add-company.json";
    public static final String URL_COM_REMOVE_FOR_ORG = "/rest/company/remove-member-for-org.json";
    public static final String URL_COM_UPDATE_COMPANYLOGO = "/rest/registercompany/update-companylogo.json";
    public static final String URL_COM_UPDATE_COMPANYNAME = "/rest/company/update-company-name.json";
    public static final String URL_COM_UPDATE_COMPANY_SIMPLENAME = "/rest/registercompany/update-abbreviationname.json";
    public static final String URL_COM_UPDATE_ORG = "/rest/company/update-org.json";
    public static final String URL_COM_UPDATE_USER_INFO = "/rest/user/app/update-user-info.json";
    public static final String URL_DELETE_ATTACH = "/rest/task/delete-task-attachment.json";
    public static final String URL_DELETE_INVITE = "/rest/security/delete-register-invite.json";
    public static final String URL_DELETE_SIGN_BY_UUID = "/rest/attendace/delete-empdetail-byuuid.json";
    /**
     * Dashboard paths start with /dashboard instead of /rest.
     */
    public static final String URL_GET_ACHIEVE_COUNT = "/dashboard/task-counts.json";
    public static final String URL_GET_ALBUM = "/rest/square/get-album.json";
    public static final String URL_GET_APK = "/rest/network/get-openfile-app-down.json";
    public static final String URL_GET_COMMEND_FRIEND = "/rest/user/get-recommend-users.json";
    public static final String URL_GET_EXECUTION = "/dashboard/exec.json";
    public static final String URL_GET_FORWARD_LOG = "/rest/square/get-forward-log.json";
    public static final String URL_GET_GROUPS_BY_IDS_AND_LASTUPDATE = "/rest/group/list-by-ids-and-lastupdate.json";
    public static final String URL_GET_GROUP_TASK = "/rest/task/find-task-by-group-id.json";
    public static final String URL_GET_INVITE_LIST = "/rest/security/get-register-invite-list.json";
    public static final String URL_GET_NOTIFICATION = "/rest/notification/list.json";
    /**
     * Attendance statistics by org, by org date summary and by day rank, plus sale and ordinary
     * attendance variants, all under the "attendace" segment.
     */
    public static final String URL_GET_ORDINARY_ATTENDANCE = "/rest/attendace/get-ordinary-attendance.json";
    public static final String URL_GET_ORG_ATTENDANCE_DATA = "/rest/attendace/get-org-attendance-statistics.json";
    public static final String URL_GET_ORG_ATTENDANCE_DATESUMMARY = "/rest/attendace/get-org-attendance-datesummary.json";
    public static final String URL_GET_RANK_BY_DAY = "/rest/attendace/get-rank-by-day.json";
    public static final String URL_GET_REMINDCNETER = "/rest/remind/get-remindcenter.json";
    public static final String URL_GET_SALE_ATTENDANCE = "/rest/attendace/get-sale-attendance.json";
    /**
     * Sale detail comes in three shapes: all items, per person, and a list whose path carries a
     * -new suffix.
     */
    public static final String URL_GET_SALE_DETAIL_ALL_ITEM = "/rest/basedata/sale-detail-all-item.json";
    public static final String URL_GET_SALE_DETAIL_BY_PERSON = "/rest/basedata/sale-detail-all.json";
    public static final String URL_GET_SALE_DETAIL_LIST = "/rest/basedata/all-getsaledetailall-new.json";
    public static final String URL_GET_SALE_UPLOAD_DETAIL = "/rest/terminalreport/sale/upload/detail.json";
    public static final String URL_GET_SCOPE_LOG = "/rest/square/get-scope-log.json";
    /**
     * Subordinate attendance: all records versus records without normal entries.
     */
    public static final String URL_GET_SUBORDINATE_ATTENDANCE_ALL = "/rest/attendace/get-subordinate-attdence-all.json";
    public static final String URL_GET_SUBORDINATE_ATTENDANCE_DETAIL = "/rest/attendace/get-subordinate-attdence-without-normal.json";
    public static final String URL_GET_SUQARE_TOP_VIEW = "/rest/square/mondos.json";
    public static final String URL_GET_TASK = "/rest/task/find-one-task-newversion.json";
    public static final String URL_GET_TASK_AND_GROUP_USER = "/rest/task/get-task-and-group-user.json";
    public static final String URL_GET_TASK_BY_DATE = "/rest/task/get-task-by-date.json";
    public static final String URL_GET_TASK_BY_DATE_RANGE = "/rest/task/get-task-by-date-range.json";
    public static final String URL_GET_TASK_COUNT = "/rest/task/count-task-by-date-range.json";
    /**
     * Root-level history path for more task notifications.
     */
    public static final String URL_GET_TASK_MESSAGES = "/histroy/more-task-noti.json";
    /**
     * The terminal data, image and product paths each come as an upload path plus a
     * "my-*-upload-list" listing. Type lookups sit alongside them.
     */
    public static final String URL_GET_TERMINALI_DETAIL_BY_ID = "/rest/terminal/my-data-by-id.json";
    public static final String URL_GET_TERMINALI_IMAGE_DETAIL_BY_ID = "/rest/terminal/image-upload-by-id.json";
    public static final String URL_GET_TERMINALI_IMAGE_UPLOAD_IMAGE_MEDIAIDS = "/rest/terminal/add-upload-image-mediaIds.json";
    public static final String URL_GET_TERMINALI_PRODUCT_DETAIL_BY_ID = "/rest/terminal/my-product-by-id.json";
    public static final String URL_GET_TERMINALI_UPLOAD_DATA = "/rest/terminal/terminal-upload-data.json";
    public static final String URL_GET_TERMINALI_UPLOAD_DATA_LIST = "/rest/terminal/my-data-upload-list.json";
    public static final String URL_GET_TERMINALI_UPLOAD_DATA_TYPE = "/rest/terminal/get-upload-dataType.json";
    public static final String URL_GET_TERMINALI_UPLOAD_IMAGE_DATA = "/rest/terminal/upload-image-data.json";
    public static final String URL_GET_TERMINALI_UPLOAD_IMAGE_DATA_LIST = "/rest/terminal/my-image-upload-list.json";
    public static final String URL_GET_TERMINALI_UPLOAD_PRODUCT_DATA = "/rest/terminal/upload-product-data.json";
    public static final String URL_GET_TERMINALI_UPLOAD_PRODUCT_DATA_LIST = "/rest/terminal/my-product-upload-list.json";
    public static final String URL_GET_TERMINALI_UPLOAD_PRODUCT_TYPE = "/rest/terminal/company-productinfo.json";
    /**
     * Same value as URL_SEARCH_TEMINAL_BY_AREA near the top.
     */
    public static final String URL_GET_TERMINAL_BY_AREA = "/rest/terminal/my-terminalinfo-by-area.json";
    public static final String URL_GET_TERMINAL_DAMAGE_MARK = "/rest/terminal/update-damage-mark.json";
    public static final String URL_GET_USERS_BY_IDS_AND_LASTUPDATE = "/rest/user/list-by-ids-and-lastupdate.json";
    public static final String URL_GET_USER_TERMINAL_ATTENDANCE = "/rest/attendace/get-user-terminal-attendance.json";
    public static final String URL_GROUP_REPORT_ADD_REPORT = "/rest/group/report/add-report.json";
    public static final String URL_GROUP_SEARCH_ALL = "/rest/group/search/all.json";
    public static final String URL_GROUP_SIGN_ADD_SIGN = "/rest/group/sign/sign.json";
    public static final String URL_GROUP_SIGN_REMIND = "/rest/group/sign/remind.json";
    public static final String URL_GROUP_TASK_MORE_SEARCH = "/rest/group/search/task-more.json";
    public static final String URL_LIST_ORG_OFFICIAL_GROUP = "/rest/group/list-org-official-group.json";
    public static final String URL_LOAD_COVER = "/rest/square/load-cover.json";
    /**
     * Uploads offline tasks in one call under /rest/task.
     */
    public static final String URL_LOCAL_TASK = "/rest/task/upload-offline-tasks.json";
    public static final String URL_RADAR_SCAN = "/rest/user/radar-scan.json";
    /**
     * Per-user message settings for accept, detail, vibration and voice;
     * URL_USER_GLOBAL_MSG_ACCEPT is a different update-message-accept path.
     */
    public static final String URL_SET_MESSAGE_ACCEPT = "/rest/user/set-message-accept.json";
    public static final String URL_SET_MESSAGE_DETAIL = "/rest/user/set-message-detail.json";
    public static final String URL_SET_MESSAGE_VIBRATION = "/rest/user/set-message-vibration.json";
    public static final String URL_SET_MESSAGE_VOICE = "/rest/user/set-message-voice.json";
    public static final String URL_SQUARE_GET_COMMENTS_BY_PAGE = "/rest/square/get-comments.json";
    public static final String URL_SQUARE_GET_COMMENT_BY_ID = "/rest/square/get-comment-by-id.json";
    public static final String URL_SQUARE_SYNC_MENU_STATUS = "/rest/square/sync-menu-status.json";
    /**
     * All reminders versus in-date reminders for tasks; URL_SET_TASK_ALARM near the top sets them
     * up.
     */
    public static final String URL_TASK_ALARM_ALL_ = "/rest/task/task-all-remindinfo.json";
    public static final String URL_TASK_ALARM_INDATE = "/rest/task/task-indate-remindinfo.json";
    public static final String URL_TERMINAL_USER_DETIAL = "/rest/terminal/terminal-user-detail.json";
    /**
     * Account binding paths under /account cover bind, unbind, default company, flow disable and
     * enable, and binding info.
     */
    public static final String URL_TO_BINDING = "/account/bind.json";
    public static final String URL_TO_CANCELBINDING = "/account/unbind.json";
    public static final String URL_TO_DEFAULE = "/account/set-defalut-company.json";
    public static final String URL_TO_DISABLE_ENFLOW = "/account/disable-flow.json";
    public static final String URL_TO_ENFLOW = "/account/enable-flow.json";
    public static final String URL_TO_GET_BINDING_INFO = "/account/get-binding-info.json";
    /**
     * Terminal info update; URL_ADD_TERMINAL_INFO is the matching create path.
     */
    public static final String URL_UPDATE_TERMINAL_INFO = "/rest/terminal/update-terminalinfo.json";
    public static final String URL_USER_GET_BATTCH_USER_STATE = "/rest/user/get-battch-app-state.json";
    public static final String URL_USER_READ_AUTHENCATION_MSG = "/rest/user/read-authencation-msg.json";
    /**
     * Update check starts with /app instead of /rest.
     */
    public static final String URL_VERSION_UPDATE_CHECK = "/app/update-check.json";

    /**
     * 拼接服务器地址与接口路径
     */
    public static String getFullUrl(String url) {
        // Builds the URL by direct concatenation and calls HttpAddress.getServerAddress() on every
        // call, so the result follows whatever address it returns at that moment. No separator is
        // added or checked: an address ending in "/" produces "//". A null url appends the text
        // "null", as Java string concatenation does.
        return HttpAddress.getServerAddress() + url;
    }
    /**
     * 拼接第二服务器地址与接口路径
     */
    public static String getMustFullUrl(String url) {
        // Works like getFullUrl but prefixes HttpAddress.getMustServerAddress(), so the same path
        // can resolve against a second server. It concatenates the same way, with no separator and
        // no null check, and "null" is appended for a null path.
        return HttpAddress.getMustServerAddress() + url;
    }
}
