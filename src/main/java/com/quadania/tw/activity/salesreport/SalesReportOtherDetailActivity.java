/*
 * Reuses the person list screen for its last level, one person's sales on a terminal listed by
 * product. It swaps the row type and endpoint and turns row taps into no-ops. The params it
 * receives already carry the userId set by the parent screen.
 */
package com.quadania.tw.activity.salesreport;

import com.quadania.tw.URLList;
import com.quadania.tw.model.SalesReportCollectModel;

/**
 * 一个人员在终端上的销售上报明细（按商品）：与人员列表同样显示，请求人员-终端明细。
 */
public class SalesReportOtherDetailActivity extends SalesReportPersonListActivity {

    @Override
    protected int getRowType() {
        return SalesreportConstant.SHOW_BY_PRODUCT;
    }

    @Override
    protected String getUrl() {
        return URLList.getFullUrl(URLList.URL_GET_SALES_REPORT_OTHER_USER_DETAIL);
    }

    @Override
    protected void onItemSelected(SalesReportCollectModel model) {
        // 明细是最后一级
    }
}
