/*
 * Describes a request to delete chat history, either one message or all messages with a relation,
 * and validates it before use. isValid requires a known delete_type, a relation_type of 1 to 3,
 * and non-empty userName, relation_name and msg_id.
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

public class DeleteHistoryMessage extends BaseInfo {
	public String userName;
	public int relation_type;
	public String relation_name;
	public int delete_type;
	public String msg_id;

	/**
	 * 删除单条消息
	 */
	public final static int DeleteHistoryMessage_Single = 1;
	/**
	 * 删除全部消息
	 */
	public final static int DeleteHistoryMessage_All = 2;

	private static final long serialVersionUID = 1L;

	private boolean isMsgId() {
		return !TextUtils.isEmpty(msg_id) ? true : false;
	}

	private boolean isUserName() {
		return !TextUtils.isEmpty(userName) ? true : false;
	}

	private boolean isRelation_name() {
		return !TextUtils.isEmpty(relation_name) ? true : false;
	}

	/**
	 * Accepts only DeleteHistoryMessage_Single (1) or DeleteHistoryMessage_All (2), so the default
	 * 0 of an unset field fails.
	 */
	private boolean isDeleteType() {
		boolean flag = false;
		switch (delete_type) {
		case DeleteHistoryMessage_All:
		case DeleteHistoryMessage_Single:
			flag = true;
			break;

		default:
			break;
		}
		return flag;

	}

	private boolean isRelationType() {
		boolean flag = false;
		// 单聊、群聊、公共聊天
		switch (relation_type) {
		case 1:
		case 2:
		case 3:
			flag = true;
			break;

		default:
			break;
		}
		return flag;
	}

	/**
	 * Every check applies whatever delete_type is, so a delete-all request (delete_type 2) still
	 * fails without a msg_id.
	 */
	public boolean isValid() {
		return (isDeleteType() && isMsgId() && isRelation_name() && isRelationType() && isUserName()) ? true : false;
	}
	
	@Override
	public String toString() {
		return "DeleteHistoryMessage [userName=" + userName + ", relation_type=" + relation_type + ", relation_name="
				+ relation_name + ", delete_type=" + delete_type + ", msg_id=" + msg_id + "]";
	}

}
