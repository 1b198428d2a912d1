package com.quadania.tw.activity.salesreport;

import com.quadania.tw.attendance.terminal.TerminalSelectActivity;

/**
 * 统计筛选里的终端选择：与终端选择同一界面，选中后以 "model"（TerminalInfoModel）返回。
 */
public class CompanyTerminalSelectActivity extends TerminalSelectActivity {
}
