package com.quadania.tw.activity.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.fragment.CommonPrivateChatFragment;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.model.MemberModel;

/**
 * 私聊页面：按 "id" 取得对方资料（本地没有时先从服务器拉取），再放入 CommonPrivateChatFragment。
 * 服务号、订阅号、公众号用菜单模式，其余用普通聊天模式。
 */
public class ChatPrivateActivity extends BaseActionBarActivity {

	private String mPrivateId;
	private CommonPrivateChatFragment mChatFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_private);
		mPrivateId = getIntent().getStringExtra("id");
		if (savedInstanceState != null) {
			// 重建时 fragment 由系统恢复，它自己保存了对方资料
			mChatFragment = (CommonPrivateChatFragment) getSupportFragmentManager().findFragmentById(R.id.content);
			return;
		}
		MemberModel model = getMember();
		if (model != null) {
			showChat(model);
		} else {
			HttpDataHelper.httpGetMembersByIdUpdateDates(false, new HttpDataHelper.HttpGetDataBooleanListener() {
				@Override
				public void getData(boolean isUpdate) {
					MemberModel m = getMember();
					if (m == null) {
						m = MemberModel.newInstance(mPrivateId, "");
					}
					if (!isFinishing()) {
						showChat(m);
					}
				}
			}, true, mContext, mUserId, mPrivateId + "=0");
		}
	}

	private MemberModel getMember() {
		MemberDBHelper db = MemberDBHelper.getInstance();
		db.openDatabase();
		MemberModel model = db.getMember(mPrivateId);
		db.closeDatabase();
		return model;
	}

	private void showChat(MemberModel model) {
		getSupportActionBar().setTitle(model.getShowName());
		String type = model.getAccountType();
		boolean menuMode = MemberModel.isServiceAccount(type) || MemberModel.isSubscriptionAccount(type)
				|| MemberModel.isPublicAccount(type);
		mChatFragment = new CommonPrivateChatFragment();
		mChatFragment.init(model, menuMode ? CommonPrivateChatFragment.CHAT_MODE_SERVE
				: CommonPrivateChatFragment.CHAT_MODE_MEMBER, null);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, mChatFragment);
		ft.commitAllowingStateLoss();
	}
}
