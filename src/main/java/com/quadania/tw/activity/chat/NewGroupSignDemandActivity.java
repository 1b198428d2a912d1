package com.quadania.tw.activity.chat;

import com.quadania.tw.R;
import com.quadania.tw.URLList;

/**
 * 新建群签到要求："group" 为所在群；表单与发布流程同 NewGroupReportDemandActivity。
 */
public class NewGroupSignDemandActivity extends NewGroupReportDemandActivity {

	@Override
	protected int getTitleRes() {
		return R.string.group_sign_demand_new_title;
	}

	@Override
	protected String getAddPath() {
		return URLList.URL_GROUP_SIGN_COMMAND_ADD;
	}
}
