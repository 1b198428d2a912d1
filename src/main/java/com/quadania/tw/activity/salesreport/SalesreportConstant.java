/*
 * Integer codes passed as the "type" intent extra between sales-report screens.
 * SalesReportSubCollectActivity uses SHOW_USER_DETAIL, SHOW_ORG_DETAIL and SHOW_PRO_DETAIL to
 * choose its endpoint and row target, and sends SHOW_TERMINAL_DETAIL to the screen it opens.
 */
package com.quadania.tw.activity.salesreport;

public class SalesreportConstant {

    public static final int SHOW_BY_VISIT_ROUTE = 3;
    public static final int SHOW_BY_INSPECT_ROUTE = 4;

    public static final int SHOW_BY_TERMINAL = 1000;
    public static final int SHOW_BY_USER = 1001;//根据用户查看
    public static final int SHOW_BY_ORG = 1002;//组织列表
    public static final int SHOW_TERMINAL_DETAIL = 1003;//查看终端详情
    public static final int SHOW_ORG_DETAIL = 1004;//组织详情
    public static final int VISIT_AREA_MAP = 1006;
    public static final int PATROL_AREA_MAP = 1005;
    public static final int SHOW_BY_PRODUCT = 1007; //根据商品查看
    public static final int SHOW_USER_DETAIL = 1008;    //用户详情
    public static final int SHOW_PRO_DETAIL = 1009; //商品详情
    public static final int SHOW_BY_ORG_TO_USER = 1010; //根据组织查看用户详情

}
