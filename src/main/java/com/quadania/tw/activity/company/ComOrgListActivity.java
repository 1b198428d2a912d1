package com.quadania.tw.activity.company;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.quadania.tw.R;
import com.quadania.tw.model.CompanyInfoModel;

/**
 * 企业管理员看到的组织结构列表：与“我的组织”相同的树，另可新建部门
 */
public class ComOrgListActivity extends ComMyOrgListActivity {

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		MenuItem itemAdd = menu.findItem(R.id.action_new);
		if (itemAdd != null) {
			itemAdd.setVisible(true);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_new) {
			CompanyInfoModel company = getIntent().getParcelableExtra("company");
			Intent intent = new Intent(mContext, ComOrgManageActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("companyId", company.getCompanyUuid());
			intent.putExtra("isComManager", true);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
