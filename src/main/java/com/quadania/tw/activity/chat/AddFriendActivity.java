/*
 * Screen for finding people to add as friends and for managing pending registration invites. A
 * keyword search opens FriendExistActivity when it finds matches. When it finds none and the term
 * looks like a phone number or email, it offers to invite that term instead. Each invite first
 * opens FriendInvitedVerifyActivity for a result, and the target saved in mInviteEop is sent by
 * doHttpInvite when that screen returns. The pending-invite list is loaded on create, after a
 * successful invite, and on resume when the static shouldRefresh flag is set. Select mode, from
 * the "selectMode" extra, hides several entry points and adds the group id to invites.
 */
package com.quadania.tw.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.TestActivity;
import com.quadania.tw.activity.account.MineQrCodeActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.InvitedListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.lib_zxing.activity.QrCaptureActivity;
import com.quadania.tw.model.InvitedModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.QrCodeUtils;
import com.quadania.tw.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加好友搜索界面
 * 
 */
public class AddFriendActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	private EditText mEdit;
	/**
	 * Request codes told apart in onActivityResult; only RESULT_OK answers are acted on.
	 */
	private static final int REQ_INVITE_EMAIL = 10001; // 邮件中搜索的返回值
	private static final int REQ_QR_CODE = 10002; // 相机扫描返回值
	private static final int REQ_INVITE_VERIFY_REQ = 10003; // 邀请E码验证Req

	/**
	 * Set from the "selectMode" extra; it changes the title, hides the face, scan, QR and radar
	 * entries, is forwarded to child screens, and makes invites carry groupId.
	 */
	private boolean mSelectMode;
	/**
	 * Static, so code outside this instance can set it to ask for a reload of the invite list on
	 * the next onResume.
	 */
	public static boolean shouldRefresh;

	private View mInvitedText;
	private List<InvitedModel> mInvitedDatas;
	private InvitedListAdapter mAdapter;
	private ListView mInvitedList;
	private ArrayList<MemberModel> mDatas; // 有人存在
	/**
	 * Filled just before FriendInvitedVerifyActivity is started, with an invite's account or a
	 * typed term, and read when that screen returns; this links the two steps of an invite.
	 */
	private String mInviteEop; // 邀请时的E码
	private String mInviteGroupId;

	@Override
	public void onResume() {
		super.onResume();
		if (shouldRefresh) {
			doHttpGetInvite();
			// Cleared after the request is started, so one resume triggers one reload.
			shouldRefresh = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_add);
		mSelectMode = getIntent().getBooleanExtra("selectMode", false);
		mInviteGroupId = getIntent().getStringExtra("groupId");
		if (mSelectMode) {
			getSupportActionBar().setTitle(R.string.friend_add_invite_extra);
		} else {
			getSupportActionBar().setTitle(R.string.friend_add_title);
		}
		// The static flag outlives activity instances; it is reset here because the call below
		// already does the initial load.
		shouldRefresh = false;
		initView();
		doHttpGetInvite();
	}

	protected void initView() {
		mEdit = (EditText) findViewById(R.id.edit);
		mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Enter sends both a down and an up event; the non-down event is consumed without
				// searching, so one key press runs one search.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				// Either the keyboard's search action or an Enter key-down runs the same
				// empty-check-then-search as the search button.
				if (EditorInfo.IME_ACTION_SEARCH == actionId
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String edit = mEdit.getText().toString();
					if (TextUtils.isEmpty(edit)) {
						Toast.makeText(mContext, R.string.empty_key_words,
								Toast.LENGTH_SHORT).show();
					} else {
						doHttpSearchFriend(edit);
					}
					return true;
				}
				return false;
			}
		});
		((ImageButton) findViewById(R.id.search)).setOnClickListener(this);
		findViewById(R.id.invite_phone).setOnClickListener(this);
		findViewById(R.id.btn_scan).setOnClickListener(this);
		findViewById(R.id.invite_face).setOnClickListener(this);
		findViewById(R.id.qrcode_root).setOnClickListener(this);
		findViewById(R.id.invite_radar).setOnClickListener(this);
		findViewById(R.id.invite_test).setOnClickListener(this);
		if (mSelectMode) {
			findViewById(R.id.invite_face).setVisibility(View.GONE);
			findViewById(R.id.btn_scan).setVisibility(View.GONE);
			findViewById(R.id.qrcode_root).setVisibility(View.GONE);
			findViewById(R.id.invite_radar).setVisibility(View.GONE);
		}
		mInvitedText = findViewById(R.id.invite_text);
		mInvitedList = (ListView) findViewById(R.id.list);
		mInvitedList = (ListView) findViewById(R.id.list);
		mInvitedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}

		});
		// mInvitedDatas is null until the first invite-list response, which hands the parsed list
		// to the adapter through updateData.
		mAdapter = new InvitedListAdapter(mContext, mInvitedDatas);
		mInvitedList.setAdapter(mAdapter);

		mAdapter.setInvitedClickListener(new InvitedListAdapter.OnInvitedClickListener() {
			@Override
			public void onInvited(int position) {
				// The position indexes mInvitedDatas, the same list given to the adapter in
				// doHttpGetInvite.
				InvitedModel model = mInvitedDatas.get(position);
				// The invite is later sent to this account, and the entry's name pre-fills the
				// verify screen.
				mInviteEop = model.getAccount();
				Intent intent = null;
				intent = new Intent(mContext, FriendInvitedVerifyActivity.class);
				intent.putExtra("defaultName", model.getName());
				startActivityForResult(intent, REQ_INVITE_VERIFY_REQ);
			}

			@Override
			public void onCancel(int position) {
				InvitedModel model = mInvitedDatas.get(position);
				// The server removes the invite by its id; the position is used to drop the row
				// once that succeeds.
				doHttpCancel(position, model.getId());
			}
		});
	}

	private void setView() {
		// The invite header is hidden when there are no pending invites, including before the
		// first load.
		if (mInvitedDatas == null || mInvitedDatas.size() == 0) {
			mInvitedText.setVisibility(View.GONE);
		} else {
			mInvitedText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent newIntent = null;
		switch (v.getId()) {
		case R.id.search:
			String edit = mEdit.getText().toString();
			if (TextUtils.isEmpty(edit)) {
				Toast.makeText(mContext, R.string.empty_key_words,
						Toast.LENGTH_SHORT).show();
			} else {
				doHttpSearchFriend(edit);
			}
			break;
		case R.id.qrcode_root:
			startActivity(new Intent(this, MineQrCodeActivity.class));
			break;
		case R.id.invite_phone:
			// The phone-contact invite screen receives the same mode and group so its invites
			// behave the same way.
			newIntent = new Intent(mContext, FriendPhoneNewActivity.class);
			newIntent.putExtra("selectMode", mSelectMode);
			newIntent.putExtra("groupId", mInviteGroupId);
			mContext.startActivity(newIntent);
			break;
		case R.id.btn_scan:
			Intent it = new Intent(mContext, QrCaptureActivity.class);
			startActivityForResult(it, REQ_QR_CODE);
			break;
		case R.id.invite_face:
			mContext.startActivity(new Intent(mContext, FaceToFaceActivity.class));
			break;
		case R.id.invite_radar:
			mContext.startActivity(new Intent(mContext, RadarActivity.class));
			break;
		case R.id.invite_test:
			Intent test = new Intent(mContext, TestActivity.class);
			mContext.startActivity(test);
			break;
		}
	}

	/**
	 * Runs a first-page query of ten results over users, colleagues and strangers, builds the
	 * member models from "list", and picks the next screen by whether any came back.
	 */
	private void doHttpSearchFriend(final String term) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/query/paged.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("keyword", term);
			params.put("type", "USERANDCOLLEAGUEANDSTRANGER");
			params.put("page", 1);
			params.put("pageSize", 10);
			XHttpClient.get(url, params, new XHttpHandler(mContext, true,
					mContext.getString(R.string.friend_finding), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject obj = XHttpHelper.checkError(mContext,
							responseBody);
					if (obj != null) {
						ArrayList<MemberModel> mDataListMember = new ArrayList<MemberModel>();
						QueryModel.initMemberModels(mDataListMember, 3,
								obj.optJSONArray("list"), false);
						boolean more = obj.optBoolean("hasMore");
						// With no match, a term that passes the mobile-number or email check leads
						// to the invite dialog; any other term only shows a not-found toast.
						if (mDataListMember == null
								|| mDataListMember.size() == 0) {
							if (StringUtils.checkMobileNO(term) != null
									|| StringUtils.isEmail(term)) {
								inviteFriend(term);
							} else {
								Toast.makeText(mContext,
										R.string.colleague_find_empty,
										Toast.LENGTH_LONG).show();
							}
						} else {
							// Matches open FriendExistActivity with the term, scope "3", the page
							// values used here and the "hasMore" flag.
							Intent intent = new Intent(mContext,
									FriendExistActivity.class);
							intent.putExtra("selectMode", mSelectMode);
							intent.putExtra("groupId", mInviteGroupId);
							intent.putParcelableArrayListExtra("models",
									mDataListMember);
							intent.putExtra("term", term);
							intent.putExtra("scope", "3");
							intent.putExtra("pageNumber", 1);
							intent.putExtra("pageSize", 10);
							intent.putExtra("more", more);
							mContext.startActivity(intent);
						}
					}
				}
			});
		}
	}

	/**
	 * Same flow as doHttpSearchFriend against the phone-or-email lookup, reading "userList" and
	 * "more" and keeping matches in mDatas. The result screen is started with REQ_INVITE_EMAIL, so
	 * a RESULT_OK from it closes this screen.
	 */
	private void doHttpSearchEmail(final String term) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList
					.getFullUrl("/rest/user/get-by-phone-or-email.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("term", term);
			params.put("pageNumber", 1);
			params.put("pageSize", 10);
			XHttpClient.get(url, params, new XHttpHandler(mContext, true,
					mContext.getString(R.string.friend_finding), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject obj = XHttpHelper.checkError(mContext,
							responseBody);
					if (obj != null) {
						JSONArray list = obj.optJSONArray("userList");
						Gson gson = new Gson();
						Type type = new TypeToken<List<MemberModel>>() {
						}.getType();
						mDatas = gson.fromJson(list.toString(), type);
						boolean more = obj.optBoolean("more");
						if (mDatas == null || mDatas.size() == 0) {
							if (StringUtils.checkMobileNO(term) != null
									|| StringUtils.isEmail(term)) {
								inviteFriend(term);
							} else {
								Toast.makeText(mContext,
										R.string.colleague_find_empty,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Intent intent = new Intent(mContext,
									FriendExistActivity.class);
							intent.putExtra("selectMode", mSelectMode);
							intent.putExtra("groupId", mInviteGroupId);
							intent.putParcelableArrayListExtra("models", mDatas);
							intent.putExtra("term", term);
							intent.putExtra("pageNumber", 1);
							intent.putExtra("pageSize", 10);
							intent.putExtra("more", more);
							startActivityForResult(intent, REQ_INVITE_EMAIL);
						}
					}
				}
			});
		}
	}

	/**
	 * On "yes" the typed term becomes the invite target and the verify screen opens with no
	 * default name; "no" only closes the dialog.
	 */
	private void inviteFriend(final String term) {
		DialogUtils.createNormalDialog(mContext, 0, R.string.friend_invite_title,
				R.string.friend_invite_note, R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mInviteEop = term;
						Intent intent = new Intent(mContext,
								FriendInvitedVerifyActivity.class);
						startActivityForResult(intent, REQ_INVITE_VERIFY_REQ);
					}
				}, R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Asks for an email or mobile number and looks it up with doHttpSearchEmail; input that is
	 * neither only produces a toast.
	 */
	private void inviteEmail() {
		final EditText mDialogEdit;
		View mDialogEditView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_edit, null);
		mDialogEdit = (EditText) mDialogEditView.findViewById(R.id.edit);
		mDialogEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		DialogUtils.createCustomDialog(mContext, true, 0,
				R.string.friend_input_num_email, mDialogEditView, R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String email = mDialogEdit.getText().toString();
						if (!StringUtils.isEmail(email)
								&& !StringUtils.isMobileNO(email)) {
							Toast.makeText(
									mContext,
									R.string.friend_input_num_email_note,
									Toast.LENGTH_LONG).show();
						} else {
							doHttpSearchEmail(email);
						}
					}
				}, R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Sends the target as "eop" with the chosen name; groupId is added only in select mode.
	 */
	private void doHttpInvite(String email, final String name, String message) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/invite.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("eop", email);
			params.put("name", name);
			if (mSelectMode) {
				params.put("groupId", mInviteGroupId);
			}
			XHttpClient.get(url, params, new XHttpHandler(mContext, true,
					mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject obj = XHttpHelper.checkError(mContext,
							responseBody,
							mContext.getString(R.string.friend_invite_error));
					if (obj != null) {
						// A response without a "user" object means the invite went out. The list
						// is then reloaded, a success toast is shown and the friend broadcast is
						// sent so other screens can react. A returned user instead means the
						// target already has an account.
						obj = obj.optJSONObject("user");
						if (obj == null) {
							doHttpGetInvite();
							Toast.makeText(mContext,
									R.string.friend_invite_success,
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND);
							mContext.sendBroadcast(intent);
						} else {
							// User type 1 gets the friend_has_add toast; any other type is parsed
							// into a one-item list and shown in FriendExistActivity.
							if (obj.optInt("type") == 1) {
								Toast.makeText(mContext, R.string.friend_has_add,
										Toast.LENGTH_SHORT).show();
							} else {
								Gson gson = new Gson();
								MemberModel model = gson.fromJson(
										obj.toString(), MemberModel.class);
								mDatas = new ArrayList<MemberModel>();
								mDatas.add(model);
								Intent intent = new Intent(mContext,
										FriendExistActivity.class);
								intent.putParcelableArrayListExtra("models",
										mDatas);
								intent.putExtra("selectMode", mSelectMode);
								intent.putExtra("groupId", mInviteGroupId);
								mContext.startActivity(intent);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Posts for the pending registration invites, replaces mInvitedDatas with the parsed
	 * "registerInviteList", hands it to the adapter and updates the header visibility.
	 */
	private void doHttpGetInvite() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList
					.getFullUrl("/rest/security/get-register-invite-list.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			XHttpClient.post(url, params, new XHttpHandler(mContext, true,
					mContext.getString(R.string.loading), false) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject obj = XHttpHelper.checkError(mContext,
							responseBody);
					if (obj != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<InvitedModel>>() {
						}.getType();
						mInvitedDatas = gson.fromJson(obj.optJSONArray(
								"registerInviteList").toString(), type);
						mAdapter.updateData(mInvitedDatas);
						mAdapter.notifyDataSetChanged();
						setView();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (REQ_INVITE_EMAIL == requestCode) {
				finish();
			}else if (requestCode == REQ_QR_CODE) {
				// The scanner returns its decoded text under "data"; only a non-empty code is
				// passed on for handling.
				String code = data.getStringExtra("data");
				if (!TextUtils.isEmpty(code)) {
					QrCodeUtils.disposeCode(mContext, code);
				}
			} else if (REQ_INVITE_VERIFY_REQ == requestCode) {
				// The verify screen returns the name to invite under; the target comes from
				// mInviteEop, saved before that screen was started.
				String name = data.getStringExtra("name");
				String message = data.getStringExtra("message");
				doHttpInvite(mInviteEop, name, message);
			}
		}
	}

	/**
	 * On a successful delete the row at the tapped position is removed locally rather than
	 * reloading the whole list.
	 */
	private void doHttpCancel(final int position, String targetId) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList
					.getFullUrl("/rest/security/delete-register-invite.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("registerId", targetId);
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true,
					mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject obj = XHttpHelper.checkError(mContext,
							responseBody);
					if (obj != null) {
						mInvitedDatas.remove(position);
						mAdapter.notifyDataSetChanged();
						setView();
					}
				}
			});
		}
	}
}
