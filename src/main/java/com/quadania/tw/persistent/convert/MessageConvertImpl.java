/*
 * Builds SessionModel objects for a session key from the last stored message, the unread count,
 * the stored session row, and member or group details, and hands each result to an
 * OnSessionConvertListener instead of returning it. Member and group details come from
 * MemberGroupCache and, when missing there, from an HttpDataHelper request whose completion
 * re-reads the cache, so a result may arrive from inside that request's callback. Every database
 * access is a short openDatabase/closeDatabase pair on the shared helpers. messageObject2Session
 * calls object2Session to merge member or group details before it saves.
 */
package com.quadania.tw.persistent.convert;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.cache.MemberGroupCache;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;

public class MessageConvertImpl implements IConvert {
	private Context mContext;
	private String mUserId;
	/**
	 * Passed to every HttpDataHelper request as its async argument.
	 */
	private boolean mAsync;

	public interface OnGetMemberListener {
		void onGet(MemberModel model);
	}

	public interface OnGetGroupListener {
		void onGet(GroupModel groupModel);
	}

	public interface OnGetContentListener {
		void onGet(String content);
	}

	public MessageConvertImpl(Context context, String mineId, boolean async) {
		mContext = context;
		mUserId = mineId;
		mAsync = async;
	}

	/**
	 * Delivers the cached member at once. Otherwise it requests member data for this id and
	 * re-reads the cache when the request ends, whatever the request's boolean result, so the
	 * listener can receive null.
	 */
	private void getMemberModel(final String id, final OnGetMemberListener listener) {
		MemberModel model = MemberGroupCache.getIntance().getMember(id);
		if (model == null) {

			// The last argument pairs the id with 0; for example, id 42 gives "42=0".
			HttpDataHelper.httpGetMembersByIdUpdateDates(mAsync, new HttpDataHelper.HttpGetDataBooleanListener() {
				@Override
				public void getData(boolean get) {
					MemberModel m = MemberGroupCache.getIntance().getMember(id);
					if (listener != null) {
						listener.onGet(m);
					}
				}
			}, false, mContext, mUserId, id + "=" + 0);

		} else {
			if (listener != null) {
				listener.onGet(model);
			}
		}
	}

	/**
	 * Follows the same flow as getMemberModel, using the group lookup and a group request.
	 */
	private void getGroupModel(final String id, final OnGetGroupListener listener) {
		GroupModel model = MemberGroupCache.getIntance().getGroup(id);
		if (model == null) {

			HttpDataHelper.httpGetGroupsByIdUpdateDates(mAsync, new HttpDataHelper.HttpGetDataBooleanListener() {
				@Override
				public void getData(boolean get) {
					GroupModel m = MemberGroupCache.getIntance().getGroup(id);
					if (listener != null) {
						listener.onGet(m);
					}
				}
			}, false, mContext, mUserId, id + "=" + 0);
		} else {
			if (listener != null) {
				listener.onGet(model);
			}
		}
	}

	@Override
	public void message2Session(final MSessionKey mk, final OnSessionConvertListener listener) {
		MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
		messageDBHelper.openDatabase();
		final MessageBase model = messageDBHelper.getLastMessageBySessionKey(mk);
		long noRead = messageDBHelper.getNoReadNumBySession(mk);
		messageDBHelper.closeDatabase();
		final SessionModel sessionModel = new SessionModel();
		sessionModel.setSessionId(mk.getSessionId());
		sessionModel.setSessionType(mk.getSessionType());
		sessionModel.setNoReadCnt(noRead);
		// Without a last message, the session carries only its id, type and unread count, and its
		// content stays unset.
		if (model != null) {
			sessionModel.setTimeStamp(model.getTimeStamp());
			sessionModel.setChatId(model.getMessageId());
			sessionModel.setSendSuccess(model.getSendSuccess());
			sessionModel.setSendState(MessageHelper.getMessageSendState(model));
			sessionModel.setVerifyType(model.getVerifyType());
			sessionModel.setSenderId(model.getSenderId());
			sessionModel.setSenderName(model.getSenderName());

			// Session types "7" and "8" with a last message are reported once their content is
			// formatted; all other cases are reported directly below.
			if (MessageBase.TYPE_GROUP.equals(mk.getSessionType()) || MessageBase.TYPE_PRIVATE.equals(mk.getSessionType())) {
				getFormatMessageMembers(model, new OnGetMemberListener() {
					public void onGet(MemberModel memberModel) {
						sessionModel.setContent(getFromatContent(model, memberModel));
						if (listener != null) {
							listener.onConvert(sessionModel);
						}
					}

				});
				// Returning here stops the listener from firing a second time; it fires from the
				// member callback instead.
				return;
			}
			sessionModel.setContent(model.getContent());
		}
		if (listener != null) {
			listener.onConvert(sessionModel);
		}

	}

	@Override
	public void read2Session(MSessionKey mk, OnSessionConvertListener listener) {
		MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
		messageDBHelper.openDatabase();
		long noRead = messageDBHelper.getNoReadNumBySession(mk);
		messageDBHelper.closeDatabase();

		SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
		sessionDBHelper.openDatabase();
		sessionDBHelper.updateSessionRead(mk, noRead);
		SessionModel sm = sessionDBHelper.getSessionModelBySessionKey(mk);
		sessionDBHelper.closeDatabase();
		if (listener != null) {
			listener.onConvert(sm);
		}
	}

	/**
	 * Chooses the preview text by message type. A private message needs the member; a group
	 * message with an empty sender is formatted as a system notice without a member; a group
	 * message with a sender needs the member; any other type shows its raw content. Returns null
	 * when a needed member is null.
	 */
	private String getFromatContent(MessageBase mb, MemberModel memberModel) {
		if (MessageBase.TYPE_PRIVATE.equals(mb.getType())) {
			if (memberModel != null) {
				return MessageHelper.getRemindMessage(mContext, mb, memberModel, mUserId);
			}
		} else if (MessageBase.TYPE_GROUP.equals(mb.getType())) {
			String senderId = mb.getSenderId();
			if (TextUtils.isEmpty(senderId)) {
				return MessageHelper.getRemindSysMessage(mContext, mb);
			} else {
				if (memberModel != null) {
					return MessageHelper.getRemindMessage(mContext, mb, memberModel, mUserId);
				}
			}
		} else {
			return mb.getContent();
		}
		return null;
	}

	/**
	 * The member shown is the other party for private messages (the session id) and the sender for
	 * group messages; for any other type the id stays null and is still passed to the lookup.
	 */
	private void getFormatMessageMembers(MessageBase mb, final OnGetMemberListener listener) {
		String memberId = null;
		if (MessageBase.TYPE_PRIVATE.equals(mb.getType())) {
			memberId = mb.getSessionId();
		} else if (MessageBase.TYPE_GROUP.equals(mb.getType())) {
			memberId = mb.getSenderId();
		}
		getMemberModel(memberId, listener);
	}

	@Override
	public void object2Session(final MSessionKey mk, final OnSessionConvertListener listener) {
		if (MessageBase.TYPE_PRIVATE.equals(mk.getSessionType())) {
			String privateId = mk.getSessionId();
			getMemberModel(privateId, new OnGetMemberListener() {

				@Override
				public void onGet(MemberModel model) {
					// A null member is reported as null, as an unknown session type is.
					if (model != null) {
						SessionModel sessionModel = new SessionModel();
						sessionModel.setSessionId(model.getId());
						sessionModel.setSessionType(MessageBase.TYPE_PRIVATE);
						sessionModel.setSessionAvatar(model.getAvatar());
						sessionModel.setSessionName(model.getShowName());

						sessionModel.setIsTop(model.getIsChatTop());
						sessionModel.setTopDate(model.getChatTopDate());
						sessionModel.setAccountType(model.getAccountType());
						if (listener != null) {
							listener.onConvert(sessionModel);
						}

					} else if (listener != null) {
						listener.onConvert(null);
					}

				}
			});
		} else if (MessageBase.TYPE_GROUP.equals(mk.getSessionType())) {
			String groupId = mk.getSessionId();
			getGroupModel(groupId, new OnGetGroupListener() {

				@Override
				public void onGet(GroupModel model) {
					// When the group is null, this branch makes no listener call.
					if (model != null) {
						SessionModel sessionModel = new SessionModel();
						sessionModel.setSessionId(model.getId());
						sessionModel.setSessionType(MessageBase.TYPE_GROUP);
						sessionModel.setSessionAvatar(model.getAvatar());
						sessionModel.setSessionName(model.getName());

						sessionModel.setIsTop(model.getIsChatTop());
						sessionModel.setTopDate(model.getChatTopDate());
						sessionModel.setIsSlient(model.getSilent());

						if (listener != null) {
							listener.onConvert(sessionModel);
						}

					}

				}
			});
		} else {
			if (listener != null) {
				listener.onConvert(null);
			}
		}
	}

	@Override
	public void messageObject2Session(final MSessionKey mk, final OnSessionConvertListener listener) {
		MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
		messageDBHelper.openDatabase();
		final MessageBase model = messageDBHelper.getLastMessageBySessionKey(mk);
		long noRead = messageDBHelper.getNoReadNumBySession(mk);
		boolean hasMessage = messageDBHelper.hasMessageBySession(mk);
		messageDBHelper.closeDatabase();
		SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
		sessionDBHelper.openDatabase();

		SessionModel sm = sessionDBHelper.getSessionModelBySessionKey(mk);
		sessionDBHelper.closeDatabase();
		// The stored row is the base, so fields this method does not set keep their stored values;
		// with no stored row a fresh model is used.
		final SessionModel sessionModel = sm == null ? (new SessionModel()) : sm;
		sessionModel.setSessionId(mk.getSessionId());
		sessionModel.setSessionType(mk.getSessionType());
		// The unread count is replaced only when the session has messages: a stored count of 4
		// with no messages stays 4, while 2 unread among existing messages sets 2.
		sessionModel.setNoReadCnt(hasMessage ? noRead : sessionModel.getNoReadCnt());
		if (model != null) {
			// The audio flag is cleared first and is set again below only for an unread
			// content-type-3 message.
			sessionModel.setAudioMessageRed(0);
			sessionModel.setTimeStamp(model.getTimeStamp());
			sessionModel.setChatId(model.getMessageId());
			sessionModel.setSendSuccess(model.getSendSuccess());
			sessionModel.setSendState(MessageHelper.getMessageSendState(model));

			sessionModel.setSenderId(model.getSenderId());
			sessionModel.setSenderName(model.getSenderName());

			if (MessageBase.TYPE_GROUP.equals(mk.getSessionType()) || MessageBase.TYPE_PRIVATE.equals(mk.getSessionType())) {
				getFormatMessageMembers(model, new OnGetMemberListener() {
					public void onGet(MemberModel memberModel) {
						sessionModel.setContent(getFromatContent(model, memberModel));
						// Messages with content type 3 are cast to ChatMessageModel, so they must
						// be of that class; the flag is set when getContentRead is 0.
						if (model.getContentType() == 3) {
							if (((ChatMessageModel) model).getContentRead() == 0) {
								sessionModel.setAudioMessageRed(1);
							}
						}
						// Member or group details are merged in before the save, so the saved and
						// delivered model carries both message and object data; a null result
						// saves the message data alone.
						object2Session(mk, new OnSessionConvertListener() {
							@Override
							public void onConvert(SessionModel model) {
								if (model != null) {
									sessionModel.updateObject(model);
								}
								SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
								sessionDBHelper.openDatabase();
								sessionDBHelper.updateOrInsertSession(sessionModel);
								sessionDBHelper.closeDatabase();
								if (listener != null) {
									listener.onConvert(sessionModel);
								}
							}
						});
					}

				});
				return;
			}
			// Other session types take their name and avatar from the message itself.
			sessionModel.setContent(model.getContent());
			sessionModel.setSessionName(model.getTitle());
			sessionModel.setSessionAvatar(model.getAvatar());
			sessionModel.setVerifyType(model.getVerifyType());

			// Reopened because it was closed after the earlier read.
			sessionDBHelper.openDatabase();
			sessionDBHelper.updateOrInsertSession(sessionModel);
			sessionDBHelper.closeDatabase();

			if (listener != null) {
				listener.onConvert(sessionModel);
			}
		} else {
			if (MessageBase.TYPE_GROUP.equals(mk.getSessionType()) || MessageBase.TYPE_PRIVATE.equals(mk.getSessionType())) {
				// Only a session that fails isValid triggers a fetch of member or group details; a
				// valid one is delivered as it is.
				if (!sessionModel.isValid()) {
					object2Session(mk, new OnSessionConvertListener() {
						@Override
						public void onConvert(SessionModel model) {
							if (model != null) {
								sessionModel.updateObject(model);
							}

							SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
							sessionDBHelper.openDatabase();
							// When the update changed a row, the model is refreshed from the
							// stored row, so the listener sees what was saved.
							int affect = sessionDBHelper.updateObjectSession(sessionModel);
							if (affect != 0) {
								SessionModel newModel = sessionDBHelper.getSessionModelBySessionKey(mk);
								sessionModel.update(newModel);
							}
							sessionDBHelper.closeDatabase();
							if (listener != null) {
								listener.onConvert(sessionModel);
							}
						}
					});
					return;
				}
			}

			if (listener != null) {
				listener.onConvert(sessionModel);
			}
		}

	}
}
