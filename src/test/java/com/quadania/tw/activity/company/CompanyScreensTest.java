package com.quadania.tw.activity.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.common.SignedIn;
import com.quadania.tw.activity.account.BindingActivity;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.OrgGroupNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Company creation and the organisation tree, through the company screens and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompanyScreensTest {
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		servers = new AppDriver();
		SignedIn.as("13800011001");
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void createdCompanyAndAddedOrgShowInTheOrgList() throws Exception {
		ComCreateActivity create = AppDriver.launch(ComCreateActivity.class);
		AppDriver.type(create, R.id.et_company_name, "测试科技有限公司");
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		assertTrue(create.isFinishing());

		BindingActivity binding = AppDriver.launch(BindingActivity.class);
		AppDriver.idle(1500);
		ListView companies = (ListView) binding.findViewById(R.id.list);
		assertEquals(1, companies.getAdapter().getCount());
		CompanyInfoModel company = (CompanyInfoModel) companies.getAdapter().getItem(0);
		assertEquals("测试科技有限公司", company.getCompanyName());
		assertEquals(1, company.getManageFlag());

		Intent add = new Intent().putExtra("type", 1).putExtra("companyId", company.getCompanyUuid());
		ComOrgManageActivity manage = Robolectric.buildActivity(ComOrgManageActivity.class,
				add.setClass(binding, ComOrgManageActivity.class)).setup().get();
		shadowOf(manage).clickMenuItem(R.id.action_done);
		assertEquals(manage.getString(R.string.p11_org_name_empty), ShadowToast.getTextOfLatestToast());
		AppDriver.type(manage, R.id.et_name, "销售部");
		shadowOf(manage).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		assertTrue(manage.isFinishing());

		Intent list = new Intent(binding, ComOrgListActivity.class).putExtra("company", company);
		ComOrgListActivity orgs = Robolectric.buildActivity(ComOrgListActivity.class, list).setup().get();
		AppDriver.idle(1500);
		ListView tree = (ListView) orgs.findViewById(R.id.listView);
		assertEquals(1, tree.getAdapter().getCount());
		assertEquals("销售部", ((OrgGroupNode) tree.getAdapter().getItem(0)).getName());
	}
}
