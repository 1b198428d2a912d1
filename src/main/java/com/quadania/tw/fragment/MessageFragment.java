/*
 * Lists the message-center sessions, one row per session with its latest message, its unread count
 * and the group at-me set, and opens the matching screen when a row is tapped. All list data comes
 * from local databases. updateData reloads the latest messages and unread counts, and
 * updateMessage also reloads members, groups and the at-me set and pushes them all to the adapter.
 * A receiver registered in onCreate and unregistered in onDestroy keeps rows current on
 * new-message, read and friend broadcasts. Pull-to-refresh fetches contacts and then IM messages
 * over HTTP before reloading. The total unread count raises or cancels the action-bar notification
 * through onNotifActionBarListener.
 */
package com.quadania.tw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.chat.ChatPrivateActivity;
import com.quadania.tw.activity.chat.FlowMessageActivity;
import com.quadania.tw.activity.chat.GroupChatDetailActivity;
import com.quadania.tw.activity.chat.MassMessageActivity;
import com.quadania.tw.activity.chat.MessageListActivity;
import com.quadania.tw.activity.chat.OpenAppActivity;
import com.quadania.tw.activity.chat.VerifyMessageActivity;
import com.quadania.tw.adapter.MessageCenterListAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.GroupCommonSharedHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.service.MyBroadcastReceiver;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageFragment extends BaseMainFragment {
	private Map<MSessionKey, MessageBase> mMessageDataMap;//最新的一条消息
	/**
	 * Unread count per session. The adapter is given this same map, and it is changed in place by
	 * read broadcasts and updateSessionData.
	 */
	private Map<MSessionKey, Long> mNoReadMap;
	/**
	 * Re-read from GroupCommonSharedHelper whenever an at-me or read broadcast arrives or the list
	 * is fully reloaded.
	 */
	private Set<String> mGroupAtMeSet;
	private MainActivity.OnNotifActionBarListener onNotifActionBarListener;
	private MessageCenterListAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshView;
	/**
	 * Sent to handler to end the pull-to-refresh animation on the thread that created the
	 * fragment.
	 */
	private static final int MSG_COMPLETE = 1;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COMPLETE:
				mPullToRefreshView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dispatches on the intent action: new messages, a session marked read, or a friend's details
	 * changed.
	 */
	BroadcastReceiver messageReceiver = new MyBroadcastReceiver() {

		@Override
		public void onDelReceive(Context context, Intent intent) {
			LogUtils.d("this is messageReceiver");
			if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE.equals(intent.getAction())) {
				boolean messageRemind = intent.getBooleanExtra("messageRemind", false);
				boolean atMe = intent.getBooleanExtra("atMe", false);
				ArrayList<MSessionKey> sessionKeyArrayList = intent
						.getParcelableArrayListExtra("sessionList");
				// A session list means only those sessions changed; without one the whole list is
				// reloaded.
				if (sessionKeyArrayList != null) {
					// The at-me set is re-read only when the broadcast says an at-me message came
					// in.
					if (atMe) {
						mGroupAtMeSet = GroupCommonSharedHelper.getGroupAtMeSets(mContext);
					}
					updateSessionData(sessionKeyArrayList, messageRemind);
				} else {
					updateMessage(messageRemind);
				}
			} else if(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE.equals(intent.getAction())){
				String type = intent.getStringExtra("type");
				String id = intent.getStringExtra("id");
				// The unread count of this one session is recomputed from the database and fed to
				// the adapter, with no full reload.
				MSessionKey key = new MSessionKey(type, id);
				MessageDBHelper messageDBHelper = MessageDBHelper.getInstance(mContext);
				messageDBHelper.openDatabase();
				long noread = messageDBHelper.getNoReadNumBySession(key);
				messageDBHelper.closeDatabase();
				mGroupAtMeSet = GroupCommonSharedHelper.getGroupAtMeSets(mContext);
				mNoReadMap.put(key, noread);
				mAdapter.updateDataRead(mNoReadMap,mGroupAtMeSet);
				mAdapter.notifyDataSetChanged();
			}else if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND.equals(intent.getAction())) {
				//好友更新
				String id = intent.getStringExtra("id");
				if (!TextUtils.isEmpty(id)) {
					Map<String, MemberModel> memberModelMap = mAdapter.getMemberMap();
					// Only a friend already in the adapter's member map gets reloaded; that map is
					// updated in place, so no new adapter data is needed.
					if (memberModelMap != null && memberModelMap.containsKey(id)) {
						//说明此好友是会话中的成员，更新
						MemberDBHelper memberDBHelper = MemberDBHelper.getInstance(mContext);
						memberDBHelper.openDatabase();
						MemberModel m = memberDBHelper.getMember(id);
						memberDBHelper.closeDatabase();
						if (m != null) {
							memberModelMap.put(id, m);
							mAdapter.notifyDataSetChanged();
						}
					}

				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册广播
		LogUtils.d("this is registerReceiver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
		.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
		intentFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND);
		intentFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
		// Registered on mContext, so it has to be unregistered in onDestroy or the receiver
		// outlives the fragment.
		mContext.registerReceiver(messageReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_message, container,
				false);
		mPullToRefreshView = (PullToRefreshListView) layout
				.findViewById(R.id.pullToRefreshView);
		initData();
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Ignores a second tap that follows too quickly, so one tap opens one screen.
				if(!Utils.isFastDoubleClick()){
					// The list position counts the pull-to-refresh header as row 0, so one is
					// subtracted to get the adapter index, e.g. position 3 is model 2.
					MessageBase model = mAdapter.getModel(arg2 - 1);
					String type = model.getType();
					Intent intent = null;
					// A type matching none of these branches leaves intent null and the tap does
					// nothing.
					if (type.equals(MessageBase.TYPE_TASK)) {
						//系统消息
						intent =  new Intent(mContext, MessageListActivity.class);
					}else if (type.equals(MessageBase.TYPE_FLOW)) {
						//流程消息
						intent =  new Intent(mContext, FlowMessageActivity.class);
						intent.putExtra("id", model.getSessionId());
					}else if (type.equals(MessageBase.TYPE_OPEN_APP)) {
						intent =  new Intent(mContext, OpenAppActivity.class);
						intent.putExtra("id", model.getSessionId());
					}else if (type.equals(MessageBase.TYPE_MASS)) {
						//群发
						intent =  new Intent(mContext, MassMessageActivity.class);
					}else if (type.equals(MessageBase.TYPE_PRIVATE)) {
						//私聊
						String privateId = model.getSessionId();
						intent =  new Intent(mContext, ChatPrivateActivity.class);
						intent.putExtra("id",privateId);
					} else if (type.equals(MessageBase.TYPE_GROUP)) {
						//群聊
						String groupId = model.getSessionId();
						intent =  new Intent(mContext, GroupChatDetailActivity.class);
						intent.putExtra("id",groupId);
					}else if(type.equals(MessageBase.TYPE_VERIFY)){
						//验证消息
						int verifyType = model.getVerifyType();
						intent =  new Intent(mContext, VerifyMessageActivity.class);
						// Verification messages pass their verify type under "type" instead of a
						// session id.
						intent.putExtra("type",verifyType);
					}
					if (intent != null) {
						mContext.startActivity(intent);
					}
				}
			}
		});
		mPullToRefreshView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);
				// The label is set before the fetch starts, so it shows when this refresh began.
				doHttpInit();
			}
		});
		mPullToRefreshView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true));
	}

	/**
	 * Two chained requests: contacts are fetched first, and only its getData callback starts the
	 * IM message fetch. Each stage ends the spinner at once on finish and 500 ms later on failure.
	 */
	private void doHttpInit(){
		HttpDataHelper.httpGetContact(mContext, mLoginModel.getId(), new HttpDataHelper.HttpGetDataFullListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				handler.obtainMessage(MSG_COMPLETE).sendToTarget();
			}

			@Override
			public void onFailure() {
				handler.sendEmptyMessageDelayed(MSG_COMPLETE,500);
			}

			@Override
			public void getData() {
				HttpDataHelper.httpGetIMMessages(mContext, mLoginModel.getId(), 7, 0, 50, new HttpDataHelper.HttpGetDataFullListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						handler.obtainMessage(MSG_COMPLETE).sendToTarget();
					}

					@Override
					public void onFailure() {
						handler.sendEmptyMessageDelayed(MSG_COMPLETE,500);
					}

					@Override
					public void getData() {
						// The list is reloaded only after messages arrive, with remind false so a
						// manual refresh never raises the notification.
						updateMessage(false);
					}
				});
			}
		});
	}

	/**
	 * updateData runs first so the message and unread maps exist before the adapter is built
	 * around them.
	 */
	public void initData() {
		updateData(false);
		mGroupAtMeSet = GroupCommonSharedHelper.getGroupAtMeSets(mContext);
		MemberDBHelper memberDB = MemberDBHelper.getInstance(mContext);
		memberDB.openDatabase();
		HashMap<String, MemberModel> memberMap = memberDB.getMemberMap();
		memberDB.closeDatabase();
		GroupDBHelper groupDB = GroupDBHelper.getInstance(mContext);
		groupDB.openDatabase();
		HashMap<String, GroupModel> groupMap = groupDB.getGroupMap();
		groupDB.closeDatabase();
		mAdapter = new MessageCenterListAdapter(mContext, mMessageDataMap, memberMap, groupMap,mNoReadMap,mGroupAtMeSet, true);
		mPullToRefreshView.setAdapter(mAdapter);
		mAdapter.setListView(mPullToRefreshView.getRefreshableView());
	}

	/**
	 * 更新某会话
	 */
	public void updateSessionData(List<MSessionKey> sessionKeyList, boolean msgRemind) {
		// A key missing from mMessageDataMap is a session new to the list, which this incremental
		// path cannot place. E.g. keys [A, C] with C unknown: A's latest message is replaced, the
		// loop stops at C, and updateMessage reloads everything. With [A, B] both known, both
		// latest messages are replaced and only their unread counts are merged.
		MessageDBHelper messageDB = MessageDBHelper.getInstance(mContext);
		messageDB.openDatabase();
		boolean loadAll = false;
		for (MSessionKey sessionKey : sessionKeyList) {
			if (!mMessageDataMap.containsKey(sessionKey)) {
				loadAll = true;//有新的数据,停止循环
				break;
			}
			MessageBase messageModel = messageDB.getLastMessageBySessionKey(sessionKey);
			if (messageModel != null) {
				mMessageDataMap.remove(messageModel.generateSessionKey());
				mMessageDataMap.put(messageModel.generateSessionKey(), messageModel);
			}
		}
		long messageCenterNoRead = 0;
		if (!loadAll) {
			mNoReadMap.putAll(messageDB.getSessionCenterNoReadMap(sessionKeyList));
			// The total unread count across the message center, used below to decide the
			// notification.
			messageCenterNoRead = messageDB.getMessageCenterNoReadNum();
		}
		// Closed before updateMessage, which opens the database again through updateData.
		messageDB.closeDatabase();
		if (loadAll) {
			updateMessage(msgRemind);
		}else {
			mAdapter.updateDataRead(mNoReadMap,mGroupAtMeSet);
			// The latest messages changed, so rows are re-sorted before redraw.
			mAdapter.sortList();
			mAdapter.notifyDataSetChanged();
			// The notification is raised only when a remind is asked for and something is unread.
			// Otherwise it is cancelled, e.g. a silent update with 4 unread still cancels it.
			if (msgRemind && messageCenterNoRead > 0) {
				if (onNotifActionBarListener != null) {
					onNotifActionBarListener.onAddNotif(0);
				}
			}else {
				if (onNotifActionBarListener != null) {
					onNotifActionBarListener.onCancelNotif(0);
				}
			}
		}
	}

	public void updateData(boolean msgRemind) {
		MessageDBHelper messageDB = MessageDBHelper.getInstance(mContext);
		messageDB.openDatabase();
		// Both maps are replaced by new objects; the adapter still holds the old ones until
		// initData or updateMessage passes these in.
		mMessageDataMap = messageDB.getSessionCenterMessagesMap(mContext);
		// Unread counts are fetched only for sessions that have a latest message.
		mNoReadMap = messageDB.getSessionCenterNoReadMap(new ArrayList<MSessionKey>(mMessageDataMap.keySet()));
		long messageCenterNoRead = messageDB.getMessageCenterNoReadNum();
		if (msgRemind && messageCenterNoRead > 0) {
			if (onNotifActionBarListener != null) {
				onNotifActionBarListener.onAddNotif(0);
			}
		}else {
			if (onNotifActionBarListener != null) {
				onNotifActionBarListener.onCancelNotif(0);
			}
		}
		messageDB.closeDatabase();
		LogUtils.d("update message counts:"+mMessageDataMap.size());
	}

	public void updateMessage(boolean msgRemind) {
		LogUtils.d("update message");
		// updateData replaces the maps, so the adapter must be given the new references below or
		// it keeps showing stale data.
		updateData(msgRemind);
		mGroupAtMeSet = GroupCommonSharedHelper.getGroupAtMeSets(mContext);
		MemberDBHelper memberDB = MemberDBHelper.getInstance(mContext);
		memberDB.openDatabase();
		HashMap<String, MemberModel> memberMap = memberDB.getMemberMap();
		memberDB.closeDatabase();
		GroupDBHelper groupDB = GroupDBHelper.getInstance(mContext);
		groupDB.openDatabase();
		HashMap<String, GroupModel> groupMap = groupDB.getGroupMap();
		groupDB.closeDatabase();
		mAdapter.updateData(mMessageDataMap, memberMap, groupMap, mNoReadMap, mGroupAtMeSet);
		mAdapter.notifyDataSetChanged();
	}

	public MainActivity.OnNotifActionBarListener getOnNotifActionBarListener() {
		return onNotifActionBarListener;
	}

	/**
	 * May stay null; every call site checks it before notifying.
	 */
	public void setOnNotifActionBarListener(
			MainActivity.OnNotifActionBarListener onNotifActionBarListener) {
		this.onNotifActionBarListener = onNotifActionBarListener;
	}

	@Override
	public void onDestroy() {

		// Matches the registration in onCreate.
		mContext.unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
	@Override
	public void onPause() {
		checkCloseMenu();
		super.onPause();
	}

	public void doPageChanged() {
		checkCloseMenu();
	}

	/**
	 * mAdapter exists only after onCreateView, so this may run earlier and do nothing.
	 */
	public void checkCloseMenu(){
		if(mAdapter != null){
			mAdapter.closeCurrentTaskMenu();
		}
	}
}
