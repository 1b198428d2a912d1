/*
 * Lets the user choose a visibility range (all friends, chosen friends, colleagues, companies,
 * organization nodes or groups) and returns that choice to the caller as the activity result.
 * onCreate reads the current type, names, ids and picked groups from the launching intent.
 * initView then shows or hides each option row from FindConstant.FROM_WHERE and the available
 * company ids, and restores the earlier choice into its radio button and label. Tapping a row sets
 * visibleType and either finishes at once or opens a picker for a result. onActivityResult joins
 * the picked names and ids into comma-separated strings, which resultActivity sends back before
 * finishing.
 */
package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.activity.crm.CrmPickOfficialGroupActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.PickFriendListActivity;
import com.quadania.tw.activity.company.ComSelectOrgListActivity;
import com.quadania.tw.activity.task.TaskPickGroupActivity;
import com.quadania.tw.activity.task.TaskSelectMemberActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.OrgGroupNode;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SquareVisibleCircleActivity extends BaseActionBarActivity implements View.OnClickListener {  
	
	private LinearLayout llAllFirends;
	
	private LinearLayout llCompany;
	
	private LinearLayout llFirends;
	
	private LinearLayout llColleagues;
	
	private LinearLayout llGroup;
	
	private LinearLayout llOrganization;
	
	private TextView tvFriendNames;
	
	private TextView tvColleaguesNames;
	
	private TextView tvCompanyNames;
	
	private TextView tvGroupNames;
	
	private TextView tvOrganizationNames;
	
	private TextView tvFriendIds;
	
	private TextView tvCompanyIds;
	
	private TextView tvGroupIds;
	
	private TextView tvOrganizationIds;
	
	private TextView tvAllFriendIds;
	
	private TextView tvAllFriendNames;
	
	private TextView tvColleaguesIds;
	
	/**
	 * Members returned by the friend or colleague picker; only read while building tempNames and
	 * tempIds.
	 */
	private ArrayList<MemberModel> mFriendSelectList;
	
	/**
	 * Groups picked so far; onCreate replaces it with the "pick" extra, and each group picker
	 * result replaces it again before it is returned under "pick".
	 */
	private ArrayList<GroupModel> mGroupList = new ArrayList<GroupModel>();
	
	private RadioButton rbFriends;
	
	private RadioButton rbCompany;
	
	private RadioButton rbGroup;
	
	private RadioButton rbOrganization;
	
	private RadioButton rbAllFriends;
	
	private RadioButton rbColleagues;
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to choose how the
	 * returned data is read.
	 */
	private static final int RESULT_FRIEND = 1;
	
	private static final int RESULT_COLLEAGUE = 2;
	
	private static final int RESULT_COMPANY = 3;
	
	private static final int RESULT_ORGANIZATION = 4;
	
	private static final int RESULT_GROUP = 5;
	
	/**
	 * Comma-separated names of the current choice, seeded from the "names" extra and overwritten
	 * by each picker result; returned under "names".
	 */
	private String tempNames = "";
	
	/**
	 * Comma-separated ids in the same order as tempNames; the done item refuses to finish while
	 * this is empty.
	 */
	private String tempIds = "";
	
	private String mCompanyId;
	
	/**
	 * Holds one of "FRN_PUBL", "FRIEND", "COLLEAGUE", "COMPANY", "ORG_LIST" or "GROUP"; onCreate
	 * overwrites this default with the "visibleType" extra.
	 */
	private String visibleType = "FRN_PUBL";
	
	/**
	 * Per-type names and ids are filled only in initView from the incoming choice, and are passed
	 * to the matching picker as its existing selection.
	 */
	private String friendNames  = "";
	
	private String friendIds = "";
	
	private String colleagueNames = "";
	
	private String colleagueIds = "";
	
	private String companyNames = "";
	
	private String companyIds = "";
	
	private String organizationNames = "";
	
	private String organizationIds = "";
	
	private String groupNames = "";
	
	private String groupIds = "";
	
	/**
	 * Divider lines shown and hidden together with the option rows they follow.
	 */
	private View vLineCompany;
	
	private View vLineFirends;
	
	private View vLineColleagues;
	
	private View vLineAllFriends;
	
	private View vLineOrganization;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_circle);
		
		Intent intent = getIntent();
		// Extras are read before initView because it uses them to restore the earlier choice.
		mCompanyId = intent.getStringExtra("companyId");
		visibleType = intent.getStringExtra("visibleType");
		tempNames = intent.getStringExtra("names");
		tempIds = intent.getStringExtra("ids");
		mGroupList = intent.getParcelableArrayListExtra("pick");
		
		ActionBar actionBar = getSupportActionBar();  
		actionBar.setTitle(getResources().getString(R.string.visible_range));
        actionBar.setDisplayShowCustomEnabled(true);
        
        initView();
        initAction();
	}
	
	private void initView() {
		llAllFirends = (LinearLayout) findViewById(R.id.llAllFirends);
		llCompany = (LinearLayout) findViewById(R.id.llCompany);
		llFirends = (LinearLayout) findViewById(R.id.llFirends);
		llColleagues = (LinearLayout) findViewById(R.id.llColleagues);
		llGroup = (LinearLayout) findViewById(R.id.llGroup);
		llOrganization = (LinearLayout) findViewById(R.id.llOrganization);
		
		tvFriendNames = (TextView) findViewById(R.id.tvFriendNames);
		tvFriendIds = (TextView) findViewById(R.id.tvFriendIds);
		tvColleaguesNames = (TextView) findViewById(R.id.tvColleaguesNames);
		tvCompanyNames = (TextView) findViewById(R.id.tvCompanyNames);
		tvCompanyIds = (TextView) findViewById(R.id.tvCompanyIds);
		tvGroupNames = (TextView) findViewById(R.id.tvGroupNames);
		tvGroupIds = (TextView) findViewById(R.id.tvGroupsIds);
		tvOrganizationNames = (TextView) findViewById(R.id.tvOrganizationNames);
		tvOrganizationIds = (TextView) findViewById(R.id.tvOrganizationIds);
		
		rbAllFriends = (RadioButton)findViewById(R.id.rbAllFriends);
		rbFriends = (RadioButton)findViewById(R.id.rbFriends);
		rbColleagues = (RadioButton)findViewById(R.id.rbColleagues);
		rbCompany = (RadioButton)findViewById(R.id.rbCompany);
		rbGroup = (RadioButton)findViewById(R.id.rbGroup);
		rbOrganization = (RadioButton)findViewById(R.id.rbOrganization);
		
		vLineCompany = findViewById(R.id.vLineCompany);
		vLineFirends = findViewById(R.id.vLineFirends);
		vLineColleagues = findViewById(R.id.vLineColleagues);
		vLineAllFriends = findViewById(R.id.vLineAllFriends);
		vLineOrganization = findViewById(R.id.vLineOrganization);
		
		
		// Each FROM_WHERE value makes a set of rows visible; rows a branch leaves out keep the
		// visibility set in the layout.
		if(FindConstant.FROM_WHERE == 1){
			llAllFirends.setVisibility(View.VISIBLE);
			vLineAllFriends.setVisibility(View.VISIBLE);
			llFirends.setVisibility(View.VISIBLE);
			vLineFirends.setVisibility(View.VISIBLE);
			llColleagues.setVisibility(View.VISIBLE);
			vLineColleagues.setVisibility(View.VISIBLE);
			llCompany.setVisibility(View.VISIBLE);
			vLineCompany.setVisibility(View.VISIBLE);
			llOrganization.setVisibility(View.VISIBLE);
			vLineOrganization.setVisibility(View.VISIBLE);
		}else if(FindConstant.FROM_WHERE == 3 
				|| FindConstant.FROM_WHERE == 2){//这两种来源不调整选项显示
		}else if(FindConstant.FROM_WHERE == 6){
			llColleagues.setVisibility(View.VISIBLE);
			vLineColleagues.setVisibility(View.VISIBLE);
			llCompany.setVisibility(View.VISIBLE);
			vLineCompany.setVisibility(View.VISIBLE);
			llOrganization.setVisibility(View.VISIBLE);
			vLineOrganization.setVisibility(View.VISIBLE);
		}else if(FindConstant.FROM_WHERE == 2){
			llAllFirends.setVisibility(View.VISIBLE);
			vLineAllFriends.setVisibility(View.VISIBLE);
			llFirends.setVisibility(View.VISIBLE);
			vLineFirends.setVisibility(View.VISIBLE);
			llColleagues.setVisibility(View.VISIBLE);
			vLineColleagues.setVisibility(View.VISIBLE);
			llCompany.setVisibility(View.VISIBLE);
			vLineCompany.setVisibility(View.VISIBLE);
			llOrganization.setVisibility(View.VISIBLE);
			vLineOrganization.setVisibility(View.VISIBLE);
		}else if(FindConstant.FROM_WHERE == 7 || FindConstant.FROM_WHERE == 8){
			llCompany.setVisibility(View.VISIBLE);
			vLineCompany.setVisibility(View.VISIBLE);
			llOrganization.setVisibility(View.VISIBLE);
			vLineOrganization.setVisibility(View.VISIBLE);
			llColleagues.setVisibility(View.VISIBLE);
			vLineColleagues.setVisibility(View.VISIBLE);
		}
		//如果没有企业，也没有默认企业则隐藏企业、同事、组织选项。
		if(TextUtils.isEmpty(mCompanyId) 
				&& TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID) 
				&& TextUtils.isEmpty(mLoginModel.getCompanyId())){
			// These rows are hidden even when a branch above made them visible, because this check
			// runs afterwards.
			llCompany.setVisibility(View.GONE);
			vLineCompany.setVisibility(View.GONE);
			llColleagues.setVisibility(View.GONE);
			vLineColleagues.setVisibility(View.GONE);
			llOrganization.setVisibility(View.GONE);
			vLineOrganization.setVisibility(View.GONE);
		}
		// Bound companies are checked only when a default company is stored; only the company row
		// is hidden, not its divider.
		if(llCompany.getVisibility()==View.VISIBLE && SharedHelper.getDefaultCompany(this) != null){
			List<CompanyInfoModel> cList =  SharedHelper.getBindingCompanys(this);
			if(cList==null || cList.size() == 0){//如果没有绑定企业，则隐藏选择企业
				llCompany.setVisibility(View.GONE);
			}
		}
		// For a type with a list, the incoming ids and names are copied into that type's fields so
		// its picker opens with them preselected; a label changes only when names are non-empty.
		if(!TextUtils.isEmpty(visibleType)){
			if(visibleType.equals("FRN_PUBL")){
				rbAllFriends.setChecked(true);
			}else if(visibleType.equals("FRIEND")){
				friendIds = tempIds;
				friendNames = tempNames;
				rbFriends.setChecked(true);
				if(!TextUtils.isEmpty(tempNames)){
					tvFriendNames.setText(tempNames);
				}
			}else if(visibleType.equals("COLLEAGUE")){
				colleagueIds = tempIds;
				colleagueNames = tempNames;
				rbColleagues.setChecked(true);
				if(!TextUtils.isEmpty(tempNames)){
					tvColleaguesNames.setText(tempNames);
				}
			}else if(visibleType.equals("COMPANY")){
				companyIds = tempIds;
				companyNames = tempNames;
				rbCompany.setChecked(true);
				if(!TextUtils.isEmpty(tempNames)){
					tvCompanyNames.setText(tempNames);
				}
			}else if(visibleType.equals("ORG_LIST")){
				organizationIds = tempIds;
				organizationNames = tempNames;
				rbOrganization.setChecked(true);
				if(!TextUtils.isEmpty(tempNames)){
					tvOrganizationNames.setText(tempNames);
				}
			}else if(visibleType.equals("GROUP")){
				groupIds = tempIds;
				groupNames = tempNames;
				rbGroup.setChecked(true);
				if(!TextUtils.isEmpty(tempNames)){
					tvGroupNames.setText(tempNames);
				}
			}
		}
		//如果默认选项不是所有好友并且显示企业选项，并且企业名称为空，则添加默认企业名称
		if( !"FRN_PUBL".equals(visibleType) && llCompany.getVisibility()==View.VISIBLE && TextUtils.isEmpty(tvCompanyNames.getText().toString()) && TextUtils.isEmpty(tempNames)){
			CompanyInfoModel cim = null ;
			// Source 6 looks up the company by FIND_MENU_COMPANY_ID, others use the default
			// company. For example, an incoming "GROUP" with no names and a visible company row
			// shows the company name in the company label.
			if(FindConstant.FROM_WHERE==6){
				cim = SharedHelper.getCompanyInfoByUuid(mContext, FindConstant.FIND_MENU_COMPANY_ID);
			}else{
				cim = SharedHelper.getDefaultCompany(mContext);
			}
			if(cim!=null && !TextUtils.isEmpty(cim.getCompanyName())){
				tvCompanyNames.setText(cim.getCompanyName());
			}
		}
	}
	
	private void initAction() {
		// All six rows route their taps to onClick.
		llAllFirends.setOnClickListener(this);
		llColleagues.setOnClickListener(this);
		llCompany.setOnClickListener(this);
		llFirends.setOnClickListener(this);
		llGroup.setOnClickListener(this);
		llOrganization.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;

		switch (item.getItemId()) {
		case R.id.action_done:
			// With no ids the toast shows, the activity stays open and the method returns false.
			if(TextUtils.isEmpty(tempIds)){
				Toast.makeText(this, getResources().getString(R.string.no_option_hint), Toast.LENGTH_SHORT).show();
				break;
			}
			// Returns the launching intent itself with the current choice added, rather than a new
			// intent.
			Intent intent = getIntent();
			intent.putExtra("type", visibleType);
			intent.putExtra("names", tempNames);
			intent.putExtra("ids", tempIds);
			intent.putParcelableArrayListExtra("pick", mGroupList);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	public void onClick(View v) {
		// Each case sets visibleType before launching, so a later result and resultActivity carry
		// the newly chosen type.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.llAllFirends:
			// All friends needs no picker, so this intent is used only as result data and the
			// activity finishes with just "type".
			intent.setClass(this, NewDocumentActivity.class);
			visibleType = "FRN_PUBL";
			toLastPage(intent);
			break;
		case R.id.llCompany:
			visibleType = "COMPANY";
			// The company picker receives the company ids and names restored in initView as its
			// current selection.
			intent.setClass(this, PicCompanyActivity.class);
			intent.putExtra("visibleType", visibleType);
			intent.putExtra("ids", companyIds);
			intent.putExtra("names", companyNames);
			intent.putExtra("companyId", mCompanyId);
			intent.putExtra("type", 5);
			startActivityForResult(intent, RESULT_COMPANY);
			break;
		case R.id.llGroup:
			visibleType = "GROUP";
			// Sources 6, 7 and 8 use the official group picker with mCompanyId, falling back to
			// FIND_MENU_COMPANY_ID; others use the task group picker.
			if(FindConstant.FROM_WHERE==6 
					|| FindConstant.FROM_WHERE == 7 
					|| FindConstant.FROM_WHERE==8){
				intent.setClass(mContext, CrmPickOfficialGroupActivity.class);	
				if(!TextUtils.isEmpty(mCompanyId)){
					intent.putExtra("companyId", mCompanyId);
				}else{
					intent.putExtra("companyId", FindConstant.FIND_MENU_COMPANY_ID);
				}
			}else{
				intent.setClass(this, TaskPickGroupActivity.class);
			}
			// Previous picks are sent only when groupIds is non-empty, which happens only when the
			// incoming type was "GROUP" with ids.
			if(!TextUtils.isEmpty(groupIds)){
				intent.putParcelableArrayListExtra("pick", mGroupList);
				intent.putExtra("isfrom", "group");
			}
			// Forwards the caller's admin_group flag, false when absent.
			intent.putExtra("admin_group", getIntent().getBooleanExtra("admin_group", false));
			intent.putExtra("type", 5);
			startActivityForResult(intent, RESULT_GROUP);
			break;
		case R.id.llOrganization:
			visibleType = "ORG_LIST";
			intent.setClass(mContext, ComSelectOrgListActivity.class);
			// Company id fallback order is mCompanyId, then FIND_MENU_COMPANY_ID, then the login
			// model; if all are empty, no companyId extra is set.
			if (!TextUtils.isEmpty(mCompanyId)) {
				intent.putExtra("companyId", mCompanyId);
			} else if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
				intent.putExtra("companyId", FindConstant.FIND_MENU_COMPANY_ID);
			} else if (mLoginModel != null) {
				intent.putExtra("companyId", mLoginModel.getCompanyId());
			}
			intent.putExtra("selectMode", ComSelectOrgListActivity.ORG_SELECT_MULTI);
			// Already chosen organization ids go in as "exist" so the picker can mark them.
			intent.putExtra("exist", organizationIds);
			intent.putExtra("isComManager", true);// 是否是企业管理员进来
			intent.putExtra("type", 5);
			startActivityForResult(intent, RESULT_ORGANIZATION);
			break;
		case R.id.llColleagues:
			visibleType = "COLLEAGUE";
			// Replaces the shared intent with one that names its target class directly.
			intent = new Intent(mContext, TaskSelectMemberActivity.class);
			intent.putExtra("selectMode", TaskSelectMemberActivity.MEMBER_SELECT_MULTI);// (0单选,1多选)
			intent.putExtra("existIds", colleagueIds);
			intent.putExtra("type", "work_summary");
			intent.putExtra("title", getString(R.string.specify_colleague));
			intent.putExtra("editHit", "搜索同事");
			// Here the fallback is FIND_MENU_COMPANY_ID even when that is empty too.
			if (!TextUtils.isEmpty(mCompanyId)) {
				intent.putExtra("companyId", mCompanyId);
			}else{
				intent.putExtra("companyId", FindConstant.FIND_MENU_COMPANY_ID);
			}
			intent.putExtra("searchType", QueryModel.getTypeKey(0));
			startActivityForResult(intent, RESULT_COLLEAGUE);
			break;
		case R.id.llFirends:
			visibleType = "FRIEND";
			intent.setClass(this, PickFriendListActivity.class);
			intent.putExtra("title", getString(R.string.specify_friends));
			// The friend picker gets the earlier friend ids as "visibleIds".
			intent.putExtra("visibleIds", friendIds);
			intent.putExtra("type", "friends");
			startActivityForResult(intent, RESULT_FRIEND);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On cancel or missing data nothing is returned and the activity stays open; visibleType
		// keeps the value onClick gave it.
		if(resultCode != RESULT_OK || data==null){
			return;
		}
		// Friends and colleagues share one path because both pickers return a "members" list.
		if(requestCode==RESULT_FRIEND || requestCode==RESULT_COLLEAGUE){
			tempNames = "";
			tempIds = "";
			mFriendSelectList = data.getParcelableArrayListExtra("members");
			if (mFriendSelectList != null) {
				int size = mFriendSelectList.size();
				for (int i = 0; i < size; i++) {
					// Members with an empty name are skipped along with their ids. For example, A
					// (id 7), an unnamed member and B (id 9) give "A,B" and "7,9".
					if (!StringUtils.isEmpty(mFriendSelectList.get(i).getName())) {
						tempNames += mFriendSelectList.get(i).getName() + ",";
						tempIds += mFriendSelectList.get(i).getId() + ",";
					}
				}
				// Drops the trailing comma; with no named members both strings stay empty and are
				// still returned.
				if (tempNames.length() > 1) {
					tempNames = tempNames.substring(0, tempNames.length() - 1);
					tempIds = tempIds.substring(0, tempIds.length() - 1);
				}
			}
			resultActivity();
		}else if(requestCode==RESULT_COMPANY){
				// Company results arrive already joined, so they are passed on as returned.
				tempNames = data.getStringExtra("names");
				tempIds = data.getStringExtra("ids");
				resultActivity();
		}else if(requestCode==RESULT_ORGANIZATION){
				List<OrgGroupNode> mOrgNodeList = data.getParcelableArrayListExtra("nodes");
				// An empty or missing node list leaves the previous choice in place and the
				// activity open.
				if (mOrgNodeList != null && !mOrgNodeList.isEmpty()) {
					tempIds ="";
					tempNames = "";
					for(OrgGroupNode m : mOrgNodeList){
						tempNames += m.getName()+",";
						tempIds += m.getId()+",";
					}
					// Each node appends a comma, so the strings are non-empty here and the last
					// character is always a comma.
					if(!TextUtils.isEmpty(tempIds)){
						tempNames = tempNames.substring(0, tempNames.length()-1);
						tempIds = tempIds.substring(0,tempIds.length()-1);
					}
					resultActivity();
				}
		} 
		else if(requestCode==RESULT_GROUP){
				// The choice is cleared before the check, so an empty group result leaves empty
				// ids while the activity stays open.
				tempIds ="";
				tempNames = "";
				mGroupList = data.getParcelableArrayListExtra("pick");
				if (mGroupList != null && mGroupList.size() > 0) {
					for(GroupModel m : mGroupList){
						tempNames += m.getName()+",";
						tempIds += m.getId()+",";
					}
					// The list has at least one group here, so each string ends with a comma that
					// can be cut.
					tempNames = tempNames.substring(0, tempNames.length()-1);
					tempIds = tempIds.substring(0,tempIds.length()-1);
					resultActivity();
				}
		}else{
			// Any other request code only shows an error toast and leaves the activity open.
			Toast.makeText(SquareVisibleCircleActivity.this, getString(R.string.op_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Used for the all-friends choice: finishes with just the type and none of the names, ids or
	 * groups.
	 */
	private void toLastPage(Intent intent) {
		intent.putExtra("type", visibleType);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void resultActivity() {
		// Builds a fresh result carrying the joined names and ids, the current type and
		// mGroupList. For non-group choices, mGroupList is whatever arrived in the "pick" extra.
		Intent intent = new Intent();
		intent.putExtra("names", tempNames);
		intent.putExtra("ids", tempIds);
		intent.putExtra("type", visibleType);
		intent.putExtra("pick", mGroupList);
		setResult(RESULT_OK, intent);
		finish();
	}
}
