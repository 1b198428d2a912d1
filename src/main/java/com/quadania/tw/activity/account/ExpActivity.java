/*
 * Lets a user try the app with a sample account by choosing an industry and a role, then logging
 * in as that pair. On creation it requests the industry and role lists, then builds one block per
 * industry, each with a grid of its roles. Tapping a role in any grid redraws every grid and
 * records the chosen role and industry ids. The button only logs in once both ids are set. A
 * successful login stores the token, user settings, company list and member record, then switches
 * the stored server address and chat socket to the experience environment before opening
 * MainActivity and closing this screen.
 */
package com.quadania.tw.activity.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.RoleGridAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.HttpAddress;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.model.IndustryModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.RoleModel;
import com.quadania.tw.security.TWcipher;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PhoneUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.view.ErrorUtil;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpActivity extends BaseActionBarActivity {

	private LinearLayout mRoleRoot;
	private TextView mDesc;
	private Button mExpBtn;
	private List<IndustryModel> mIndustryList;
	/**
	 * One adapter per industry grid, kept so a tap in one grid can update and redraw all of them;
	 * it is rebuilt each time the industry views are built.
	 */
	private HashSet<RoleGridAdapter> mAdapterSet;
	/**
	 * Both ids stay null until a role is tapped, and the button handler checks them before logging
	 * in.
	 */
	private String mRoleId;
	private String mIndustryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exp);
		getSupportActionBar().setTitle(R.string.exp_title);

		initView();
		doHttpGetRolls();
	}

	private void initView() {
		mRoleRoot = (LinearLayout) findViewById(R.id.role_root);
		mExpBtn = (Button) findViewById(R.id.btn_exp);
		mDesc = (TextView) findViewById(R.id.desc);
		
		mExpBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mRoleId == null || mIndustryId == null){
					Toast.makeText(mContext, R.string.exp_select_empty_hint, Toast.LENGTH_LONG).show();
				} else {
					doHttpLogin();
				}
			}
		});
	}

	/**
	 * Does nothing until mIndustryList has been filled from the role request.
	 */
	private void initIndustryView() {
		if (mIndustryList != null) {
			mAdapterSet = new HashSet<RoleGridAdapter>();
			for (final IndustryModel model : mIndustryList) {
				LinearLayout roleRoot = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.industry_item,
						null);
				TextView name = (TextView) roleRoot.findViewById(R.id.name);
				TextView desc = (TextView) roleRoot.findViewById(R.id.desc);
				GridView grid = (GridView) roleRoot.findViewById(R.id.role_grid);
				List<RoleModel> roleList = model.getRoleList();
				// A null role list leaves the grid at its layout height, and the adapter is still
				// created with the null list.
				if(roleList != null){
					int size = roleList.size();
					int num = 0;
					if(size % 3 == 0){
						num = size / 3;
					} else {
						num = size / 3 + 1;
					}
					
					//根据条目的数量来确定gridView的高度
					//高度为行数乘以每行的高度27(height),留20的padding加上每一行前面的padding，加上行和行之间的间隙
					int height = PxUtils.dip2px(mContext, num * 27 + 20 +10 * (num - 1));
					// Worked example: 7 roles gives num = 7 / 3 + 1 = 3 rows, so 3 * 27 + 20 + 10
					// * 2 = 121 dp; 6 roles gives 2 rows and 84 dp.
					LogUtils.e("height:" + height);
					ViewGroup.LayoutParams params = grid.getLayoutParams();
					// The height is set on the existing params object before the block is added to
					// mRoleRoot, so it applies when the block is laid out.
					params.height = height;
				}
				name.setText(model.getName());
				desc.setText(model.getDesc());
				final RoleGridAdapter adapter = new RoleGridAdapter(mContext, roleList);
				grid.setAdapter(adapter);
				mAdapterSet.add(adapter);
				grid.setOnItemClickListener(new GridView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Each adapter gets updateFlag before the tapped role's flag is set, and
						// every adapter is refreshed afterwards. This redraws the selection in all
						// industry grids, not only the tapped one.
						if(mAdapterSet != null){
							Iterator<RoleGridAdapter> it = mAdapterSet.iterator();
							while (it.hasNext()) {
								RoleGridAdapter item = it.next();
								item.updateFlag();
							}
							
							((RoleModel) adapter.getItem(position)).setShowFlag(true);
							it = mAdapterSet.iterator();
							while (it.hasNext()) {
								RoleGridAdapter item = it.next();
								item.notifyDataSetChanged();
							}
						}
						RoleModel roleModel = (RoleModel) adapter.getItem(position);
						mRoleId = roleModel.getId();
						// The industry id comes from the model captured for this grid, so the pair
						// always matches the grid that was tapped.
						mIndustryId = model.getId();
						LogUtils.e(roleModel.getName() + ", mRoleId:" + mRoleId + ", mIndustryId:" + mIndustryId);
						LogUtils.e(roleModel.getName());
					}
				});
				mRoleRoot.addView(roleRoot);
			}
		}
	}

	/**
	 * The request only goes out when checkHttp passes for this context; otherwise the screen stays
	 * empty and the button stays hidden.
	 */
	private void doHttpGetRolls() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/security/get-industry-and-role.json");
			XHttpParams params = new XHttpParams(mContext);
			params.put("timestamp", 0);
			XHttpClient.post(url, params, true, new XHttpHandler(mContext, true, getResources().getString(
					R.string.loading), false) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject obj = XHttpHelper.checkError(mContext, responseBody,
							getResources().getString(R.string.loading_fail));

					if (obj != null) {

						// The button becomes visible only when the response has a result array, so
						// it cannot be pressed before roles are shown.
						JSONArray tmp = obj.optJSONArray("result");
						if (tmp != null) {
							String desc = obj.optString("desc");
							if(!TextUtils.isEmpty(desc)){
								mDesc.setText(desc);
							}
							mExpBtn.setVisibility(View.VISIBLE);

							Gson gson = new Gson();
							// The anonymous TypeToken subclass keeps the generic type
							// List<IndustryModel>, so Gson builds IndustryModel elements from the
							// array.
							Type type = new TypeToken<List<IndustryModel>>() {
							}.getType();
							mIndustryList = gson.fromJson(tmp.toString(), type);
							initIndustryView();
						}
					} else {
						// When checkError rejects the body, it is parsed again by hand. The
						// message is shown only when code equals "ERROR" and a message is present.
						// A body that is not JSON is logged and ignored.
						try {
							JSONObject error = new JSONObject(responseBody);
							if(error.has("code")){
								String code = error.optString("code");
								if(code.equals("ERROR") && error.has("message")){
									mDesc.setText(error.optString("message"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	private void doHttpLogin() {
		if (XHttpHelper.checkHttp(mContext)) {
			// The login goes to the experience server, not through URLList like the role request,
			// because doExpConfig only switches the stored server address after login succeeds.
			String exp = HttpAddress.getExpServerAddress();
			String url = (StringUtils.isStartWithHttp(exp) ? exp : "https://" + exp) + "/rest/security/login.json";
			XHttpParams params = new XHttpParams(mContext);
			params.put("platform", "android");
			params.put("mac", PhoneUtils.getMac(mContext));
			params.put("os", PhoneUtils.getAndroidVersion());
			params.put("device", PhoneUtils.getModel());
			params.put("device_width", PxUtils.getDeviceWidth());
			params.put("device_height", PxUtils.getDeviceHeight());
			params.put("imei", PhoneUtils.getImei(mContext));
			params.put("imsi", PhoneUtils.getImsi(mContext));
			params.put("versionCode", AppUtils.getVersionCode(mContext));
			// Both ids are non-null here because the button handler checks them before calling
			// this method.
			params.put("industryUuid", mIndustryId);
			params.put("roleUuid", mRoleId);
			XHttpClient.post(url, params, true, new XHttpHandler(mContext, true, getResources().getString(
					R.string.login_ing), false) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					InputMethodUtils.closeInputMethod(ExpActivity.this);
					JSONObject jsonObj = XHttpHelper.checkError(mContext, responseBody,
							getResources().getString(R.string.login_error));
					if (jsonObj != null) {
						// getJSONArray throws when comanyList is not an array. The catch only
						// skips saving the company list, and processing of the login continues
						// below.
						try {
							if (jsonObj.has("comanyList")) {
								// 保存单位信息
								if (jsonObj.getJSONArray("comanyList") != null) {
									JSONArray jsa = jsonObj.getJSONArray("comanyList");
									SharedPreferences aboutCompanyShared = getSharedPreferences("about_company",
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = aboutCompanyShared.edit();
									editor.putString("company_info", jsa.toString());
									// commit writes synchronously, so the company list is stored
									// before the screen moves on.
									editor.commit();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONObject userJson = jsonObj.optJSONObject("user");
						String qrcode = jsonObj.optString("qrcode");
						String imToken = jsonObj.optString("__im_token");
						String token = jsonObj.optString("__token");
						String deviceId = jsonObj.optString("deviceId");
						// The device id is saved even when the token check below fails.
						if(!TextUtils.isEmpty(deviceId)){
							SharedHelper.setDeviceId(mContext, deviceId);
						}
						String decryptToken = TWcipher.getInstantce().Des3Decrypt(token);
						// An empty result from decrypting the token counts as a failed login. Only
						// a toast is shown, and nothing after the device id is stored.
						if (TextUtils.isEmpty(decryptToken)) {
							Toast.makeText(mContext, getResources().getString(R.string.login_error),
									Toast.LENGTH_SHORT).show();
						} else {
							LogUtils.e("token received");
							// The decrypted token becomes the app token, while the LoginModel
							// below keeps the token exactly as it was received.
							SharedHelper.setAppToken(mContext, decryptToken);
							SharedHelper.setAppFirstStart(mContext, Integer.toString(2), false);
							// optInt returns 0 for any setting the user object lacks, so missing
							// keys are stored as 0.
							int messageAcceptFlag =  userJson.optInt("messageAccept");
							SharedHelper.setMessageSilentFlag(mContext, messageAcceptFlag);
							int messageDetailFlag =  userJson.optInt("messageDetail");
							SharedHelper.setMessageDetailFlag(mContext, messageDetailFlag);
							int messageVoiceFlag =  userJson.optInt("messageVoice");
							SharedHelper.setMessageVoiceFlag(mContext, messageVoiceFlag);
							int messageVibrationFlag =  userJson.optInt("messageVibration");
							SharedHelper.setMessageVibrationFlag(mContext, messageVibrationFlag);
							int allowFriendPhone = userJson.optInt("allowFriendPhone");
							SharedHelper.setAllowFriendCallMeFlag(mContext, allowFriendPhone);
							int allowStangerPhone =  userJson.optInt("allowStangerPhone");
							SharedHelper.setAllowStrangerCallMeFlag(mContext, allowStangerPhone);
							int allowFriendEmail =  userJson.optInt("allowFriendEmail");
							SharedHelper.setAllowFriendEmailFlag(mContext, allowFriendEmail);
							int allowStangerEmail =  userJson.optInt("allowStrangerEmail");
							SharedHelper.setAllowStrangerEmailFlag(mContext, allowStangerEmail);
							int showEmail =  userJson.optInt("showEmail");
							SharedHelper.setAllowColleagueEmailFlag(mContext, showEmail);
							int showEntryTime =  userJson.optInt("showEntryTime");
							SharedHelper.setAllowColleagueDateFlag(mContext, showEntryTime);
							int showExtensionNum =  userJson.optInt("showExtensionNum");
							SharedHelper.setAllowColleagueCodeFlag(mContext, showExtensionNum);
							int showJobTitle =  userJson.optInt("showJobTitle");
							SharedHelper.setAllowColleagueJobFlag(mContext, showJobTitle);
							int showPhone =  userJson.optInt("showPhone");
							SharedHelper.setAllowColleagueCallFlag(mContext, showPhone);
							int uploadFlag =  userJson.optInt("cellularUpload");
							SharedHelper.setFileUploadGprsFlag(mContext, uploadFlag);
							SharedHelper.setAppLogout(mContext, false);
							Gson g = new Gson();
							LoginModel mineModel = g.fromJson(userJson.toString(), LoginModel.class);
							mineModel.setQrcode(qrcode);
							mineModel.setImToken(imToken);
							mineModel.setToken(token);
							SharedHelper.setLoginInfo(mContext, g.toJson(mineModel));

							// The database is opened before the member is inserted or updated and
							// closed right after.
							MemberDBHelper db = MemberDBHelper.getInstance();
							db.openDatabase();
							db.updateOrInsertMember(mineModel);
							db.closeDatabase();
							ErrorUtil.newInstance().writeErrorLog("user id:" + mineModel.getId() + "。 login ExpActivity 登录成功");
							// The environment is switched before MainActivity starts, so it reads
							// the experience server address and chat environment.
							doExpConfig();
							mContext.startActivity(new Intent(mContext, MainActivity.class));
							finish();
						}
					}
				}
			});
		}
	}

	/**
	 * Updates both the saved server address and the in-memory one in HttpAddress, so later
	 * requests and restarts use the experience server. Pinging is turned off and the chat socket
	 * is moved to the experience environment.
	 */
	private void doExpConfig() {
		SharedHelper.setNeedPing(this, false);
		SharedHelper.setExpEnviroment(this, true);
		SharedHelper.setServerAddress(mContext, HttpAddress.getExpServerAddress());
		HttpAddress.setServerAddress(HttpAddress.getExpServerAddress());
		SocketHelper.changeChatEnviroment(NetIPInfo.ChatEnviroment.Experience, this);
	}
}
