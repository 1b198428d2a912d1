/*
 * Shows one company the user is bound to and offers four actions: unbinding, making it the default
 * company, opening the flow-enable screen and opening the company edit screen. The company model
 * arrives as the parcelable "model" extra. Without it, no views are set up and no receiver is
 * registered, and onDestroy unregisters only under the same condition. initData draws the model
 * into the views. It runs again when a company-update broadcast for the same uuid brings a fresh
 * copy from shared storage. Each network call acts only when checkError returns a payload.
 */
package com.quadania.tw.activity.account;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.company.ComDetailEditActivity;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.persistent.cache.MemberGroupCache;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

public class UnBindingDetailActivity extends BaseActionBarActivity implements View.OnClickListener{
	/**
	 * Request code used to match the result coming back from EnableFlowActivity.
	 */
	public static final int REQ_ENABLE_FLOW = 10001;
	private Button btnUnBinding;
	private CompanyInfoModel mCompanyInfoModel;
	private RadioButton rbDefault;
	/**
	 * Filled by initData and sent by the default and unbind requests, so initData must run before
	 * either of them.
	 */
	private String companyUuid = "";
	private LinearLayout llDefault;
	private View llEnFlow;
	private TextView mFlowState;
	private View mBtnManage;
	
	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbindingdetail);
		mCompanyInfoModel = getIntent().getParcelableExtra("model");
		if(mCompanyInfoModel != null){
			initView();
			initData();
			IntentFilter intentFilter = new IntentFilter(MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE);
			intentFilter.addAction(MyBroadcastIntent.BROADCAST_COMPANY_UPDATE);
			mContext.registerReceiver(updateCompanyInfo, intentFilter);
			// Whether the flow row is shown is decided by the server. It is changed only if the
			// reply contains "flowFlag"; otherwise it keeps its layout visibility.
			getFlowFlag(mCompanyInfoModel.getCompanyUuid());
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A true state marks flow enabled and stores the returned email. A false state marks it
		// disabled and keeps the old email. A missing flowNotifType reads as -1 and is ignored,
		// while a returned 0 is stored.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case REQ_ENABLE_FLOW:
				boolean state = data.getBooleanExtra("state", false);
				String email = data.getStringExtra("email");
				int flowNotifType = data.getIntExtra("flowNotifType", -1);
				if(state){
					mFlowState.setText(R.string.enabled);
					this.mCompanyInfoModel.setEnFlow(1);
					this.mCompanyInfoModel.setEmail(email);
				}else{
					mFlowState.setText(R.string.unenabled);
					this.mCompanyInfoModel.setEnFlow(0);
				}
				if(flowNotifType >= 0){
					mCompanyInfoModel.setFlowNotifType(flowNotifType);
				}
				break;
			}
		}
	}
	private void initData(){
		companyUuid = mCompanyInfoModel.getCompanyUuid();
		if(mCompanyInfoModel.getCompanyName() != null){
			getSupportActionBar().setTitle(mCompanyInfoModel.getCompanyName());
		}else{
			getSupportActionBar().setTitle(getString(R.string.unbingding_company));
		}
		// An isDefault of 1 is drawn with the save_1 background and checked; any other value uses
		// save_0 and unchecked.
		if(mCompanyInfoModel.getIsDefault() == 1){
			rbDefault.setBackgroundResource(R.drawable.save_1);
			rbDefault.setChecked(true);
		}else{
			rbDefault.setBackgroundResource(R.drawable.save_0);
			rbDefault.setChecked(false);
		}
		if(mCompanyInfoModel.getEnFlow() == 1){
			mFlowState.setText(R.string.enabled);
		}else{
			mFlowState.setText(R.string.unenabled);
		}
		// A manageFlag of 0 hides the manage button; any other value shows it.
		if(mCompanyInfoModel.getManageFlag() == 0){
			mBtnManage.setVisibility(View.GONE);
		}else{
			mBtnManage.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView(){
		btnUnBinding = (Button)findViewById(R.id.btnUnBinding);
		rbDefault = (RadioButton)findViewById(R.id.rbDefault);
		llDefault = (LinearLayout)findViewById(R.id.llDefault);
		llEnFlow = findViewById(R.id.llEnFlow);
		mFlowState = (TextView) findViewById(R.id.flowState);
		mBtnManage = findViewById(R.id.btn_manage);
		btnUnBinding.setOnClickListener(this);
		llDefault.setOnClickListener(this);
		llEnFlow.setOnClickListener(this);
		mBtnManage.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnUnBinding:
			// Taps that Utils.isFastDoubleClick reports are ignored. The default company gets an
			// information dialog instead of the unbind confirmation.
			if(!Utils.isFastDoubleClick()){
				if(mCompanyInfoModel.getIsDefault() == 1){
					toDefaultCancelBinding(mCompanyInfoModel);
					
				}else{
					toCancelBinding(mCompanyInfoModel);
				}
			}
			break;
		case R.id.llDefault:
			// A company that is already default only gets a toast, so the default request is sent
			// only for a non-default company.
			if(rbDefault.isChecked())
				Toast.makeText(this, getString(R.string.only_one_defaultcompany_note), Toast.LENGTH_LONG).show();
			else{
				toDealDefault();
			}
			break;
		case R.id.llEnFlow:
			// Passes the opposite of the current state as "enable": an enFlow of 1 sends false,
			// and any other value sends true.
			boolean isEn = mCompanyInfoModel.getEnFlow() != 1;
			Intent intent = new Intent(mContext, EnableFlowActivity.class);
			intent.putExtra("enable", isEn);
			intent.putExtra("companyId", mCompanyInfoModel.getCompanyUuid());
			intent.putExtra("email", mCompanyInfoModel.getEmail());
			intent.putExtra("flowNotifType", mCompanyInfoModel.getFlowNotifType());
			startActivityForResult(intent, REQ_ENABLE_FLOW);
			if(mCompanyInfoModel.getEnFlow() == 1){
			}
			break;
		case R.id.btn_manage:
			Intent it = new Intent(mContext, ComDetailEditActivity.class);
			it.putExtra("company", mCompanyInfoModel);
			startActivity(it);
			break;
		}
	}
	private void toDealDefault(){
		if(XHttpHelper.checkHttp(this)){
			String url = URLList.getFullUrl("/account/set-defalut-company.json");
			XHttpParams params = new XHttpParamsWithToken(this);
			params.put("userId",mLoginModel.getId());
			params.put("companyUuid", companyUuid);
			XHttpClient.post(url, params, new XHttpHandler(this, true, getString(R.string.operating), true) {
				
				@Override
				public void onSuccess(int statusCode, Header[] header,String responseBody) {
					JSONObject payload = XHttpHelper.checkError(UnBindingDetailActivity.this, responseBody);
					if(payload!=null){
						// After the default changes, member details for the current user are
						// refreshed from the server into the login model.
						checkMineInfoChanged();
						sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_SET_DEFAULTBINDING));
						Toast.makeText(UnBindingDetailActivity.this, getString(R.string.set_default_success), Toast.LENGTH_LONG).show();
						// The model and the radio button are updated only after the server
						// accepts, so a failed request leaves the row unchecked.
						mCompanyInfoModel.setIsDefault(1);
						rbDefault.setBackgroundResource(R.drawable.save_1);
						rbDefault.setChecked(true);
					}
				}
			});
		}
	}
	private void toCancelBinding(final CompanyInfoModel detailModle){
		// Unbinding starts only from the dialog's sure button; cancel just dismisses the dialog.
		DialogUtils.createNormalDialog(this, 0, getString(R.string.kindly_reminder),
				getString(R.string.is_unbinding_note), getString(R.string.sure),
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CancelBinding(detailModle);
				};
		}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	private void toDefaultCancelBinding(CompanyInfoModel detailModle){
		// All listeners and the cancel label are passed as null, so this dialog never triggers an
		// unbind request.
		DialogUtils.createNormalDialog(this, 0, getString(R.string.kindly_reminder),
				getString(R.string.is_default_unbinding_note), getString(R.string.sure), null, null, null).show();
		
	}
	private void getFlowFlag(String companyUuid){
		if(XHttpHelper.checkHttp(this)){
			String url = URLList.getFullUrl("/rest/company/get-flow-flag.json");
			XHttpParams params = new XHttpParamsWithToken(this);
			params.put("companyUuid", companyUuid);
			XHttpClient.post(url, params, new XHttpHandler(mContext, false, getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					// Uses the activity as context for error handling, while the handler itself
					// was built with mContext.
					JSONObject payload = XHttpHelper.checkError(UnBindingDetailActivity.this, responseBody);
					if(payload != null){
						if(payload.has("flowFlag")){
							int flowFlag = payload.optInt("flowFlag");
							llEnFlow.setVisibility(flowFlag == 1 ?View.VISIBLE : View.GONE);
						}
					}
				}
			});
		}
	}
	private void CancelBinding(CompanyInfoModel detailModle){
		if(XHttpHelper.checkHttp(this)){
			String url = URLList.getFullUrl("/account/unbind.json");
			XHttpParams params = new XHttpParamsWithToken(this);
			params.put("userId", mLoginModel.getId());
			params.put("companyUuid", companyUuid);
			XHttpClient.post(url, params, new XHttpHandler(this, true, getString(R.string.operating), true) {
				
				@Override
				public void onSuccess(int statusCode, Header[] header,String responseBody) {
					JSONObject payload = XHttpHelper.checkError(UnBindingDetailActivity.this, responseBody);
					if(payload!=null){
						// Returns the intent this activity was launched with, now carrying "flag"
						// = true, so the caller can tell an unbind happened.
						Intent intent = getIntent();
						intent.putExtra("flag", true);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
		}
	}
	
	private void checkMineInfoChanged(){
		// The database is opened only for the single read of this user's last-update value. The
		// request then sends "id=value", for example "u1=" followed by that value for user "u1".
		if(!TextUtils.isEmpty(mUserId)){
			final MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
			memberDBHelper.openDatabase();
			String idUpdates = memberDBHelper.getMembersLastUpdateKV(mUserId);
			memberDBHelper.closeDatabase();
			HttpDataHelper.httpGetMembersByIdUpdateDates(true, new HttpDataHelper.HttpGetDataBooleanListener(){

				@Override
				public void getData(boolean get) {
					// 更新本地用户信息
					if(get && mLoginModel != null){
						MemberModel m = MemberGroupCache.getIntance().getMember(mUserId);
						if(m != null){
							mLoginModel.setDepartment(m.getDepartment());
							mLoginModel.setJobTitle(m.getJobTitle());
							mLoginModel.setExtensionNum(m.getExtensionNum());
							mLoginModel.setEmployeeNum(m.getEmployeeNum());
							mLoginModel.setEntryTime(m.getEntryTime());
							SharedHelper.setLoginInfo(mContext, new Gson().toJson(mLoginModel));
						}
					}
				}
				
			}, false, mContext, mUserId, mUserId+"="+idUpdates);
		}
	}
	
	/**
	 * Handles both actions registered in onCreate. Each branch acts only when the broadcast refers
	 * to the company shown here.
	 */
	BroadcastReceiver updateCompanyInfo = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MyBroadcastIntent.BROADCAST_COMPANY_UPDATE.equals(intent.getAction())) {
				String uuid = intent.getStringExtra("uuid");
				// A missing uuid or one for another company is ignored. The same is true when
				// shared storage has no saved copy of the company.
				if(!TextUtils.isEmpty(uuid) && uuid.equals(mCompanyInfoModel.getCompanyUuid())){
					CompanyInfoModel model = SharedHelper.getCompanyInfoByUuid(mContext, uuid);
					if(model != null){
						mCompanyInfoModel = model;
						initData();
					}
				}
			}else if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE.equals(intent.getAction())) {
				int type = intent.getIntExtra("type", -1);
				String companyId = intent.getStringExtra("companyId");
				String action = intent.getStringExtra("action");
				// Closes the screen only for type 0 with a matching company id and the action
				// "remove".
				if(type == 0 && mCompanyInfoModel.getCompanyUuid().equals(companyId)){
					if ("remove".equals(action)) {
						finish();
					}
				}				
			}			
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors onCreate, which registers the receiver only when the model was present.
		if(mCompanyInfoModel != null){
			mContext.unregisterReceiver(updateCompanyInfo);
		}
	}

}
