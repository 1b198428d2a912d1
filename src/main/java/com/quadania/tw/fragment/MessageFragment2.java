package com.quadania.tw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.chat.ChatPrivateActivity;
import com.quadania.tw.activity.chat.FlowMessageActivity;
import com.quadania.tw.activity.chat.GroupChatDetailActivity;
import com.quadania.tw.activity.chat.MassMessageActivity;
import com.quadania.tw.activity.chat.TaskDynamicActivity;
import com.quadania.tw.openapp.OpenAppActivity2;
import com.quadania.tw.activity.chat.VerifyMessageActivity;
import com.quadania.tw.adapter.MessageCenterListAdapter2;
import com.quadania.tw.helper.GroupCommonSharedHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.convert.SessionBuilder;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.service.MyBroadcastReceiver;
import com.quadania.tw.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 消息页：会话列表，由程序对象转换好的会话广播（BROADCAST_INTENT_APPLICATION_*）刷新
 */
public class MessageFragment2 extends BaseMainFragment {

	private MainActivity.OnNotifActionBarListener onNotifActionBarListener;
	private MessageCenterListAdapter2 mAdapter;
	private ListView mListView;
	private View mEmptyView;
	private List<SessionModel> mSessionData = new ArrayList<SessionModel>();
	private Set<String> mGroupAtMeSet;
	/** 会话列表首次加载完成 */
	private boolean isInitLoadFinish = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	BroadcastReceiver messageReceiver = new MyBroadcastReceiver() {

		@Override
		public void onDelReceive(Context context, Intent intent) {
			if (mAdapter == null) {
				return;
			}
			if (intent.getBooleanExtra("atMe", false)) {
				mGroupAtMeSet = GroupCommonSharedHelper.getGroupAtMeSets(mContext);
				mAdapter.updateAtData(mGroupAtMeSet);
			}
			ArrayList<SessionModel> models = intent.getParcelableArrayListExtra("models");
			if (models != null) {
				// 整个会话列表
				mSessionData = models;
				isInitLoadFinish = true;
			}
			SessionModel model = intent.getParcelableExtra("model");
			if (model != null) {
				replaceSession(model);
			}
			mAdapter.updateData(mSessionData, mGroupAtMeSet);
			mAdapter.notifyDataSetChanged();
			refreshNotif(MyBroadcastIntent.BROADCAST_INTENT_APPLICATION_FILTER_MESSAGE.equals(intent.getAction())
					&& intent.getBooleanExtra("messageRemind", false));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_APPLICATION_FILTER_MESSAGE);
		intentFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_APPLICATION_READ_MESSAGE);
		mContext.registerReceiver(messageReceiver, intentFilter);
		loadContacts();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_message2, container, false);
		mListView = (ListView) layout.findViewById(R.id.list);
		mEmptyView = layout.findViewById(R.id.empty_hint);
		mListView.setEmptyView(mEmptyView);
		mGroupAtMeSet = GroupCommonSharedHelper.getGroupAtMeSets(mContext);
		mAdapter = new MessageCenterListAdapter2(mContext, mSessionData, mGroupAtMeSet);
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnMenuItemClickListener(new MessageCenterListAdapter2.OnMenuItemClickListener() {
			@Override
			public void onItemClick(int position, int operType) {
				refreshNotif(false);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!Utils.isFastDoubleClick()) {
					openSession(mAdapter.getItem(position));
				}
			}
		});
		loadSessions();
		return layout;
	}

	/** 从本地数据库整理出全部会话 */
	private void loadSessions() {
		if (mUserId == null) {
			return;
		}
		new SessionBuilder(mContext.getApplicationContext(), mUserId, true)
				.refreshAllSession(new SessionBuilder.OnSessionsBuilderListener() {
					@Override
					public void onBuilder(final List<SessionModel> sessions, List<SessionModel> subscriptions) {
						if (sessions == null) {
							return;
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mSessionData = new ArrayList<SessionModel>(sessions);
								isInitLoadFinish = true;
								if (mAdapter != null) {
									mAdapter.updateData(mSessionData, mGroupAtMeSet);
									mAdapter.notifyDataSetChanged();
								}
								refreshNotif(false);
							}
						});
					}
				});
	}

	/** 从服务器取好友和群存入本地（好友页读库，选人页读另存的好友列表），再整理会话 */
	private void loadContacts() {
		HttpDataHelper.httpGetContact(mContext, mUserId, new HttpDataHelper.HttpGetDataFullListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void getData() {
				loadSessions();
			}
		});
	}

	private void replaceSession(SessionModel model) {
		MSessionKey key = model.generateSessionKey();
		for (int i = 0; i < mSessionData.size(); i++) {
			if (key.equals(mSessionData.get(i).generateSessionKey())) {
				mSessionData.set(i, model);
				return;
			}
		}
		mSessionData.add(model);
	}

	private void openSession(SessionModel model) {
		String type = model.getSessionType();
		Intent intent = null;
		if (MessageBase.TYPE_TASK.equals(type)) {
			// 任务消息（编辑任务）
			intent = new Intent(mContext, TaskDynamicActivity.class);
		} else if (MessageBase.TYPE_FLOW.equals(type)) {
			// 流程消息
			intent = new Intent(mContext, FlowMessageActivity.class);
			intent.putExtra("id", model.getSessionId());
		} else if (MessageBase.TYPE_OPEN_APP.equals(type)) {
			intent = new Intent(mContext, OpenAppActivity2.class);
			intent.putExtra("id", model.getSessionId());
		} else if (MessageBase.TYPE_MASS.equals(type)) {
			// 群发
			intent = new Intent(mContext, MassMessageActivity.class);
		} else if (MessageBase.TYPE_PRIVATE.equals(type)) {
			// 私聊
			intent = new Intent(mContext, ChatPrivateActivity.class);
			intent.putExtra("id", model.getSessionId());
		} else if (MessageBase.TYPE_GROUP.equals(type)) {
			// 群聊
			intent = new Intent(mContext, GroupChatDetailActivity.class);
			intent.putExtra("id", model.getSessionId());
		} else if (MessageBase.TYPE_VERIFY.equals(type)) {
			// 验证消息
			intent = new Intent(mContext, VerifyMessageActivity.class);
			intent.putExtra("type", model.getVerifyType());
		}
		if (intent != null) {
			mContext.startActivity(intent);
		}
	}

	/** 未读数显示到第一个标签 */
	private void refreshNotif(boolean remind) {
		long noRead = 0;
		for (SessionModel model : mSessionData) {
			if (model.getIsSlient() == 0) {
				noRead += model.getNoReadCnt();
			}
		}
		if (onNotifActionBarListener != null) {
			onNotifActionBarListener.onRefreshNotif(0, noRead, remind);
		}
	}

	/** 全部标为已读 */
	public void readAllMessage() {
		MessageDBHelper messageDB = MessageDBHelper.getInstance();
		messageDB.openDatabase();
		messageDB.readAll(mContext, mUserId, true);
		messageDB.closeDatabase();
		SessionDBHelper sessionDB = SessionDBHelper.getInstance();
		sessionDB.openDatabase();
		for (SessionModel model : mSessionData) {
			if (model.getNoReadCnt() > 0) {
				sessionDB.updateSessionRead(model.generateSessionKey(), 0L);
				model.setNoReadCnt(0);
			}
		}
		sessionDB.closeDatabase();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		refreshNotif(false);
	}

	public boolean isInitLoadFinish() {
		return isInitLoadFinish;
	}

	public void setOnNotifActionBarListener(MainActivity.OnNotifActionBarListener onNotifActionBarListener) {
		this.onNotifActionBarListener = onNotifActionBarListener;
	}

	@Override
	public void onPause() {
		checkCloseMenu();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	public void doPageChanged() {
		checkCloseMenu();
	}

	public void checkCloseMenu() {
		if (mAdapter != null) {
			mAdapter.closeCurrentTaskMenu();
		}
	}
}
