/*
 * Tracks outgoing chat messages by serialNumber until the server answers them. addMsg2Cache stores
 * each message with its send time and starts a 20-second Handler check. handleMessage then runs
 * checkMessageChat, which reports messages older than 59 seconds with flag 4, and it reschedules
 * while any remain. The removeSuccessMsg and removeFailureMsg overloads take a cached message out,
 * copy the answer's fields onto it and pass it to the listener. If the message is not cached yet,
 * they park the answer through early. The first newInstance call must be made on a thread with a
 * Looper; otherwise handler stays null and addMsg2Cache caches nothing.
 */
package com.braredex.chat.socket.Looper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Log.BnLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 类功能说明：消息回执中心
 */
public class MessageReciptCenter implements Handler.Callback {
	public static MessageReciptCenter messageRecipt;
	private final static String TAG = MessageReciptCenter.class.getSimpleName();
	/**
	 * Messages waiting for an answer, keyed by serialNumber; adding a message with the same serial
	 * again replaces the earlier entry and its time.
	 */
	private HashMap<String, MessageReciptItem> msgCache;
	/**
	 * Server answers that came before their message's own send receipt, by serialNumber: the write
	 * thread reports a send after the bytes are out, so a quick answer can be handled first.
	 * addMsg2Cache settles them as soon as the message is cached.
	 */
	private HashMap<String, Runnable> earlyAnswers = new HashMap<String, Runnable>();
	private Handler handler;
	/**
	 * True while a what=1 check is pending, so later adds do not push the first check further
	 * back.
	 */
	private boolean isLooping;
	private onMessageReceiptLisenter receiptListener;

	private MessageReciptCenter() {
	}

	private void init() {
		// Handler(Callback) binds to this thread's Looper, so handleMessage and the timeout checks
		// run on that thread.
		if (Looper.myLooper() != null)
			handler = new Handler(this);
		msgCache = new HashMap<String, MessageReciptItem>();
	}

	public static MessageReciptCenter newInstance() {
		if (messageRecipt == null) {
			messageRecipt = new MessageReciptCenter();
			messageRecipt.init();
		}
		return messageRecipt;
	}

	/**
	 *功能：消息入队列
	 *@parm MessageChat message 消息
	 */
	public void addMsg2Cache(MessageChat message) {
		// A message without a serialNumber, failing isValid, or arriving with no handler is
		// dropped without a callback and is never timed out.
		if (!TextUtils.isEmpty(message.serialNumber) && message.isValid() && handler != null) {

			MessageReciptItem item = new MessageReciptItem();
			item.msg = message;
			long time = System.currentTimeMillis();
			item.time = time;

			msgCache.put(message.serialNumber, item);
			if (handler != null) {
				if (!isLooping) {
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 20 * 1000);
					isLooping = true;
				}
			}
			// This runs after the put. The stored answer calls the remove method again, which now
			// finds the serial cached, so early returns false and the message is settled at once.
			Runnable answer = earlyAnswers.remove(message.serialNumber);
			if (answer != null) {
				answer.run();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		BnLog.d(TAG, "message recipt looper");
		if (msg.what == 1) {
			if (!msgCache.isEmpty()) {
				if (!checkMessageChat()) {
					isLooping = false;
				} else {
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 20 * 1000);
					isLooping = true;
				}
			} else {
				isLooping = false;
			}
		}
		return false;
	}

	/**
	 *功能：检查消息是否回执，超时的消息按失败回调并移除
	 *@return 是否仍有待回执的消息
	 */
	private boolean checkMessageChat() {
		Set<Map.Entry<String, MessageReciptItem>> set = msgCache.entrySet();
		List<String> temp = new LinkedList<String>();
		Iterator<Map.Entry<String, MessageReciptItem>> iterator = set.iterator();
		long current = System.currentTimeMillis();
		while (iterator.hasNext()) {
			Map.Entry<String, MessageReciptItem> entry = iterator.next();
			MessageReciptItem item = entry.getValue();
			// Keeps items younger than 59 seconds and reports the rest, including any with time 0.
			// For example, a message cached at 10 s is checked at 20, 40 and 60 s (kept, since
			// 10+59 ≥ 60) and is reported at 80 s.
			if (item.time > 0 && (item.time + 59 * 1000 >= current))
				continue;
			temp.add(entry.getKey());
		}
		for (String key : temp) {
			MessageReciptItem msgItem = msgCache.remove(key);
			if (msgItem != null && msgItem.msg != null) {
				callBackFailMsg(4, msgItem.msg);
			}
		}
		return !msgCache.isEmpty();
	}

	/**
	 *功能：移除成功的消息
	 *@param MessageChat message 消息
	 */
	public void removeSuccessMsg(final MessageChat message) {
		// Only receipts that pass isMessageId and match a cached serialNumber count. The cached
		// original is updated with the receipt's id, CCD and state, then reported with flag 5.
		// An answer that comes before its message is cached waits for it (early).
		if (message.isMessageId() && early(message.serialNumber, () -> removeSuccessMsg(message))) {
			return;
		}
		if (message.isMessageId() && !TextUtils.isEmpty(message.serialNumber) && !msgCache.isEmpty()) {
			if (msgCache.containsKey(message.serialNumber)) {
				MessageReciptItem item = msgCache.remove(message.serialNumber);
				if (item != null && item.msg != null) {
					MessageChat chat = item.msg;
					if (chat != null && chat.isValid()) {
						chat.msgId = message.msgId;
						chat.CCD = message.CCD;
						chat.msgState = message.msgState;
						chat.exceptionMsg = message.exceptionMsg;
						callBackFailMsg(5, chat);
					}
				}
			}
		}
	}

	public void removeSuccessMsg(final MessageChat message, final int flag) {
		// Same path as the one-argument overload, but passes flag to the listener instead of 5.
		if (message.isMessageId() && early(message.serialNumber, () -> removeSuccessMsg(message, flag))) {
			return;
		}
		if (message.isMessageId() && !TextUtils.isEmpty(message.serialNumber) && !msgCache.isEmpty()) {
			if (msgCache.containsKey(message.serialNumber)) {
				MessageReciptItem item = msgCache.remove(message.serialNumber);
				if (item != null && item.msg != null) {
					MessageChat chat = item.msg;
					if (chat != null && chat.isValid()) {
						chat.msgId = message.msgId;
						chat.CCD = message.CCD;
						chat.msgState = message.msgState;
						chat.exceptionMsg = message.exceptionMsg;
						callBackFailMsg(flag, chat);
					}
				}
			}
		}
	}

	public void removeFailureMsg(final int flag, final MessageChat message) {
		// Unlike the success overloads, there is no isMessageId check; only exceptionMsg and
		// msgState are copied, and msgId and CCD keep their sent values.
		if (early(message.serialNumber, () -> removeFailureMsg(flag, message))) {
			return;
		}
		if (!TextUtils.isEmpty(message.serialNumber) && !msgCache.isEmpty()) {
			if (msgCache.containsKey(message.serialNumber)) {
				MessageReciptItem item = msgCache.remove(message.serialNumber);
				if (item != null && item.msg != null) {
					MessageChat chat = item.msg;
					if (chat != null && chat.isValid()) {
						chat.exceptionMsg = message.exceptionMsg;
						chat.msgState = message.msgState;
						callBackFailMsg(flag, chat);
					}
				}
			}
		}
	}

	/** Keeps answer for later when no message with serialNumber is cached yet; whether it was kept. */
	private boolean early(String serialNumber, Runnable answer) {
		if (TextUtils.isEmpty(serialNumber) || msgCache.containsKey(serialNumber)) {
			return false;
		}
		// A second early answer for the same serial replaces the first.
		earlyAnswers.put(serialNumber, answer);
		return true;
	}

	/**
	 *功能：回执消息
	 *@parm flag 消息状态
	 *@param MessageChat message 消息
	 */
	private void callBackFailMsg(int flag, MessageChat message) {
		// The listener gets a one-element list; without a listener the message is still removed
		// from the cache and only logged.
		LinkedList<MessageChat> list = new LinkedList<MessageChat>();
		list.add(message);
		if (receiptListener != null) {
			receiptListener.onCallBackReceiptLisenter(flag, list);
		}
		BnLog.d(TAG, "success Recipt serial : " + message.serialNumber);
		BnLog.d(TAG, "cache msg length : " + msgCache.size());
	}

	public void setOnMessageReceiptLisenter(onMessageReceiptLisenter item) {
		receiptListener = item;
	}

	/**
	 * 类功能说明：消息回执
	 */
	public interface onMessageReceiptLisenter {
		public void onCallBackReceiptLisenter(int flag, LinkedList<MessageChat> msgLisk);
	}

}
