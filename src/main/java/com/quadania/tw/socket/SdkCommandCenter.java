/*
 * Replays socket commands stored in a local database table, such as receipts, read marks and
 * history deletions. doCheck schedules a pass 20 seconds ahead on the calling thread's Looper.
 * Each pass loads every stored command and dispatches it by type to the matching SocketHelper
 * call, with true as the first argument. The pass then reschedules itself another 20 seconds out
 * while the table is non-empty. When a pass finds nothing, polling stops until doCheck is called
 * again.
 */
package com.quadania.tw.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.SystemNotify;
import com.braredex.chat.socket.Log.BnLog;
import com.quadania.tw.db.SdkCommandDBHelper;
import com.quadania.tw.model.SdkCommandModel;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SdkCommandCenter implements Handler.Callback {

	/**
	 * Single shared instance, created lazily by newInstance without synchronization.
	 */
	public static SdkCommandCenter messageRecipt;

	private final static int HandlerLooper = 1;
	/**
	 * Delay between polling passes, in milliseconds (20 seconds).
	 */
	private final static int LooperTime = 20 * 1000;

	private static final String TAG = SdkCommandCenter.class.getSimpleName();
	private Handler mHandler;

	/**
	 * A Handler needs a Looper on the current thread. Without one, mHandler stays null and doCheck
	 * tries to create it later.
	 */
	private void init() {
		if (Looper.myLooper() != null)
			mHandler = new Handler(this);
	}

	/**
	 * The Handler binds to the Looper of whichever thread first calls this with a Looper present.
	 */
	public static SdkCommandCenter newInstance() {
		if (messageRecipt == null) {
			messageRecipt = new SdkCommandCenter();
			messageRecipt.init();
		}
		return messageRecipt;
	}

	/**
	 * Runs one polling pass and reschedules only when the pass found commands. Any pending poll is
	 * removed first, so at most one stays queued. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		BnLog.i(TAG, "SdkCommand center looper");
		switch (msg.what) {
		case HandlerLooper:
			if (checkSdkCommand()) {
				mHandler.removeMessages(HandlerLooper);
				mHandler.sendEmptyMessageDelayed(HandlerLooper, LooperTime);
			} else {
				BnLog.i(TAG, "SdkCommand no looper");
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Restarts the 20-second countdown, so repeated calls postpone the pass rather than stacking
	 * passes. If no Handler exists yet, one is created now when the calling thread has a Looper;
	 * otherwise the call does nothing.
	 */
	public void doCheck() {
		if (mHandler != null) {
			mHandler.removeMessages(HandlerLooper);
			mHandler.sendEmptyMessageDelayed(HandlerLooper, LooperTime);
		} else {
			if (Looper.myLooper() != null) {
				mHandler = new Handler(this);
				mHandler.removeMessages(HandlerLooper);
				mHandler.sendEmptyMessageDelayed(HandlerLooper, LooperTime);
			}
		}
	}

	/**
	 * Returns true when at least one command was found, which keeps the poll alive. Nothing here
	 * removes rows, so a command stays eligible for the next pass unless it is deleted elsewhere.
	 */
	public boolean checkSdkCommand() {
		boolean isNext = false;
		List<SdkCommandModel> modes = SdkCommandDBHelper.getAllSdkCommand();
		if (modes != null && !modes.isEmpty()) {
			isNext = true;
		} else {
			return false;
		}
		Iterator<SdkCommandModel> it = modes.iterator();
		while (it.hasNext()) {
			SdkCommandModel sdkCommandModel = it.next();
			doCommand(sdkCommandModel);
		}
		return isNext;
	}

	/**
	 * Dispatches on the string type code. Codes other than 1 to 10 match no branch and do nothing,
	 * and a null type throws on equals.
	 */
	private void doCommand(SdkCommandModel sdkCommandModel) {
		BnLog.i(TAG, "SdkCommand doCommand 执行重发:" + sdkCommandModel.toString());
		if (sdkCommandModel.getType().equals("1")) {// 单聊
			// recvType 1 holds a JSON list of chat messages and recvType 3 holds comma-separated
			// fields; any other recvType does nothing.
			if (sdkCommandModel.getRecvType() == 1) {
				Type listType = new TypeToken<LinkedList<MessageChat>>() {
				}.getType();
				Gson gson = new Gson();
				LinkedList<MessageChat> arrays = gson.fromJson(sdkCommandModel.getDataJson(),
						listType);
				SocketHelper.receiptChatMessageBack(true, arrays);
			} else if (sdkCommandModel.getRecvType() == 3) {
				// Expects exactly two fields, e.g. "42,abc" gives sender 42 and message abc. Other
				// field counts are skipped, and a non-numeric first field throws
				// NumberFormatException.
				String[] datas = sdkCommandModel.getDataJson().split("\\,");
				if (datas != null) {
					if (datas.length == 2) {
						int senderId = Integer.parseInt(datas[0]);
						String message_id = datas[1];
						SocketHelper.sendOKReadSingleMessage(true, senderId, message_id,sdkCommandModel.getId());
					}
				}
			}
		} else if (sdkCommandModel.getType().equals("2")) {// 群组消息
			if (sdkCommandModel.getRecvType() == 1) {
				Type listType = new TypeToken<LinkedList<MessageChat>>() {
				}.getType();
				Gson gson = new Gson();
				LinkedList<MessageChat> arrays = gson.fromJson(sdkCommandModel.getDataJson(),
						listType);
				SocketHelper.receiptChatMessageBack(true, arrays);
			} else if (sdkCommandModel.getRecvType() == 3) {
				// Expects three fields, group id, message id and org, e.g. "7,m1,o2" gives group
				// 7. The stored command id is passed along as the last argument.
				String[] datas = sdkCommandModel.getDataJson().split("\\,");
				if (datas != null) {
					if (datas.length == 3) {
						int group_id = Integer.parseInt(datas[0]);
						String message_id = datas[1];
						String org = datas[2];
						SocketHelper.sendOKReadGroupMessage(true, group_id, message_id, org,sdkCommandModel.getId());
					}
				}
			}
		} else if (sdkCommandModel.getType().equals("3")) {// 系統消息单聊

			// Both fields stay strings here, unlike the single-chat read case, so no number
			// parsing can fail.
			String[] datas = sdkCommandModel.getDataJson().split("\\,");
			if (datas != null) {
				if (datas.length == 2) {
					String senderId = datas[0];
					String message_id = datas[1];
					SocketHelper.sendOKReadSysMessage(true, senderId, message_id);
				}
			}
		} else if (sdkCommandModel.getType().equals("4")) {// 系統消息群聊
			// Types 4 and 5 parse the same MessageChat list and take the same path as recvType 1
			// above.
			Type listType = new TypeToken<LinkedList<MessageChat>>() {
			}.getType();
			Gson gson = new Gson();
			LinkedList<MessageChat> arrays = gson.fromJson(sdkCommandModel.getDataJson(), listType);
			SocketHelper.receiptChatMessageBack(true, arrays);
		} else if (sdkCommandModel.getType().equals("5")) {
			Type listType = new TypeToken<LinkedList<MessageChat>>() {
			}.getType();
			Gson gson = new Gson();
			LinkedList<MessageChat> arrays = gson.fromJson(sdkCommandModel.getDataJson(), listType);
			SocketHelper.receiptChatMessageBack(true, arrays);
		}else if (sdkCommandModel.getType().equals("6")) {// 全体人员信息
			// Type 6 holds SystemNotify objects rather than MessageChat, so it needs its own
			// TypeToken and its own receipt call.
			Type listType = new TypeToken<LinkedList<SystemNotify>>() {
			}.getType();
			Gson gson = new Gson();
			LinkedList<SystemNotify> arrays = gson.fromJson(sdkCommandModel.getDataJson(), listType);
			SocketHelper.receiptSysMessageBack(true, arrays);
		}else if (sdkCommandModel.getType().equals("8")) {// 群组强制已读回执
			Type listType = new TypeToken<LinkedList<MessageChat>>() {
			}.getType();
			Gson gson = new Gson();
			LinkedList<MessageChat> arrays = gson.fromJson(sdkCommandModel.getDataJson(), listType);
			SocketHelper.groupForcedReadMessageReceipt(true,arrays);
		}else if (sdkCommandModel.getType().equals("7")) {// 群组强制已读
			// Type 7 stores a plain JSON array of strings.
			Type listType = new TypeToken<List<String>>() {
		    }.getType();
			Gson gson = new Gson();
			List<String> arrays = gson.fromJson(sdkCommandModel.getDataJson(), listType);
			SocketHelper.sendGroupForcedReadMessage(true,arrays);
		}else if (sdkCommandModel.getType().equals("9")) {// 订阅号已读
			// Type 9 stores the raw org id rather than JSON.
			String orgId= sdkCommandModel.getDataJson();
			SocketHelper.sendOkReadSubScriptionMessage(true,orgId);
		}else if (sdkCommandModel.getType().equals(("10"))) {// 删除历史消息
            // Expects four fields: sender, type, ui type and message id. For example, "u1,1,2,m9"
            // gives type 1 and ui type 2. The two middle fields must be integers, and any other
            // field count is skipped.
            String[] datas = sdkCommandModel.getDataJson().split("\\,");
            if(datas!=null)
                if (datas.length == 4) {
                    String senderID = datas[0];
                    int type= Integer.parseInt(datas[1]);
                    int uitype= Integer.parseInt(datas[2]);
                    String message_id = datas[3];
                    SocketHelper.deleteHistoryMessage(true,senderID,type,uitype,message_id);
                }
		}
	}
}
