package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 成员资料页：按 "id" 显示一个成员（先显示本地资料，再向服务器拉取更新），
 * 可以发消息，不是好友时可以发送好友请求（附言由 FriendVerifyActivity 填写）。
 */
public class MemberDetailActivity extends BaseActionBarActivity implements View.OnClickListener {

	private static final int REQ_ADD_FRIEND_VERIFY = 10010;

	private String mMemberId;
	private MemberModel mMember;
	private ImageView mAvatar;
	private TextView mName, mCompany, mPhone, mEmail;
	private View mBtnChat, mBtnAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_detail);
		getSupportActionBar().setTitle(R.string.member_detail_title);
		mMemberId = getIntent().getStringExtra("id");
		mAvatar = (ImageView) findViewById(R.id.img);
		mName = (TextView) findViewById(R.id.name);
		mCompany = (TextView) findViewById(R.id.company);
		mPhone = (TextView) findViewById(R.id.phone);
		mEmail = (TextView) findViewById(R.id.email);
		mBtnChat = findViewById(R.id.btn_chat);
		mBtnAdd = findViewById(R.id.btn_add);
		mBtnChat.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);

		loadLocal();
		MemberDBHelper db = MemberDBHelper.getInstance();
		db.openDatabase();
		long lastUpdate = db.getMemberLastUpdateDate(mMemberId);
		db.closeDatabase();
		HttpDataHelper.httpGetMembersByIdUpdateDates(false, new HttpDataHelper.HttpGetDataBooleanListener() {
			@Override
			public void getData(boolean isUpdate) {
				if (isUpdate && !isFinishing()) {
					loadLocal();
				}
			}
		}, mMember == null, mContext, mUserId, mMemberId + "=" + lastUpdate);
	}

	private void loadLocal() {
		MemberDBHelper db = MemberDBHelper.getInstance();
		db.openDatabase();
		mMember = db.getMember(mMemberId);
		db.closeDatabase();
		if (mMember == null) {
			return;
		}
		mName.setText(mMember.getShowName());
		mCompany.setText(mMember.getCompanyName());
		mPhone.setText(mMember.getPhone());
		mEmail.setText(mMember.getEmail());
		if (!TextUtils.isEmpty(mMember.getThumbAvatarUrl())) {
			ImageLoader.getInstance().displayImage(mMember.getThumbAvatarUrl(), mAvatar);
		}
		boolean self = mMemberId.equals(mUserId);
		mBtnChat.setVisibility(self || MemberModel.isSysAdminId(mMemberId) ? View.GONE : View.VISIBLE);
		mBtnAdd.setVisibility(self || mMember.getFriend() == 1 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_chat) {
			Intent intent = new Intent(mContext, ChatPrivateActivity.class);
			intent.putExtra("id", mMemberId);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_add) {
			startActivityForResult(new Intent(mContext, FriendVerifyActivity.class), REQ_ADD_FRIEND_VERIFY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_ADD_FRIEND_VERIFY && resultCode == RESULT_OK) {
			doHttpAddFriend(data.getStringExtra("message"), data.getStringExtra("remark"));
		}
	}

	private void doHttpAddFriend(String message, String remark) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl(URLList.URL_CHAT_FRIEND_ADD);
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("targetId", mMemberId);
			params.put("message", message);
			params.put("remark", remark);
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject obj = XHttpHelper.checkError(mContext, responseBody, getString(R.string.friend_add_error));
					if (obj != null) {
						Toast.makeText(mContext, R.string.friend_request_sended, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
