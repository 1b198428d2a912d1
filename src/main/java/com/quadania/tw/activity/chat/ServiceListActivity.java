package com.quadania.tw.activity.chat;

import android.os.Bundle;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.ServiceMemberStickyListAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.model.MemberModel;

import java.util.List;

/**
 * 服务号列表：已关注的服务号、订阅号和公众号（本地数据库）。点一项进入与它的私聊，
 * 可以删除的一项左滑可取消关注（由 ServiceMemberStickyListAdapter 处理）。
 */
public class ServiceListActivity extends BaseActionBarActivity {

	private final String[] mSections = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#", };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_list);
		getSupportActionBar().setTitle(R.string.service_list_title);
		MemberDBHelper db = MemberDBHelper.getInstance();
		db.openDatabase();
		List<MemberModel> services = db.getServiceList();
		List<String> noDeleteIds = db.getNoDeleteFriend();
		db.closeDatabase();
		StickyListHeadersListView list = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		list.setAdapter(new ServiceMemberStickyListAdapter(mContext, services, noDeleteIds, mUserId, mSections));
		list.setEmptyView(findViewById(R.id.empty_hint));
	}
}
