package com.quadania.tw.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.GroupMembersAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.DialogUtils;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.List;

/**
 * 转让群："model" 为群资料。从其他群成员中选一人，确认后把群主转给他，
 * 然后重新拉取群资料、发群更新广播并返回 RESULT_OK。
 */
public class GroupDetailTransferActivity extends BaseActionBarActivity {

	private final String[] mSections = { "↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#", };

	private GroupModel mGroupModel;
	private GroupMembersAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		getSupportActionBar().setTitle(R.string.group_transfer_title);
		mGroupModel = getIntent().getParcelableExtra("model");
		findViewById(R.id.avSortView).setVisibility(View.GONE);

		MemberDBHelper db = MemberDBHelper.getInstance();
		db.openDatabase();
		List<MemberModel> members = db.getMembersWitchOutId(mGroupModel.getMembers(), mUserId);
		db.closeDatabase();

		StickyListHeadersListView list = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		mAdapter = new GroupMembersAdapter(mContext, null, mUserId, mGroupModel, mSections);
		list.setAdapter(mAdapter);
		mAdapter.updateDataAndSort(members, mGroupModel);
		mAdapter.notifyDataSetChanged();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				confirmTransfer(mAdapter.getItem(position));
			}
		});
	}

	private void confirmTransfer(final MemberModel member) {
		DialogUtils.createNormalDialog(mContext, 0, getString(R.string.group_transfer_title),
				getString(R.string.group_transfer_hint, member.getShowName()), getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doHttpTransfer(member.getId());
					}
				}, getString(R.string.cancel), null).show();
	}

	private void doHttpTransfer(String targetUserId) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mUserId);
		params.put("groupId", mGroupModel.getId());
		params.put("targetUserId", targetUserId);
		XHttpClient.post(URLList.getFullUrl(URLList.URL_CHAT_GROUP_TRANSFER), params,
				new XHttpHandler(mContext, true, getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody, getString(R.string.op_error));
				if (payload != null) {
					HttpDataHelper.httpGetGroupsByIdUpdateDates(false, new HttpDataHelper.HttpGetDataBooleanListener() {
						@Override
						public void getData(boolean isUpdate) {
							Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
							it.putExtra("id", mGroupModel.getId());
							sendBroadcast(it);
							setResult(RESULT_OK);
							finish();
						}
					}, false, mContext, mUserId, mGroupModel.getId() + "=0");
				}
			}
		});
	}
}
