/*
 * Static helpers that turn stored chat and system messages into preview and notification text,
 * build remote or local URLs for images, videos and attachments, and carry out local deletes and
 * read-marks that are also reported through SocketHelper and a message broadcast. Content type
 * codes (1 text, 2 image, 3 voice, 4 video, 5 card, 6 file, 7 recall) drive most branches, and
 * type 5 content is JSON parsed into ChatCardModel or ChatSysCardModel before text is chosen.
 * Every database helper is a singleton used as open, operate, close inside a single method, so no
 * connection stays open between calls. The explicit-link path sends an HTTP request and, when a
 * titled result comes back, rewrites a text message into a web-link card, saves it and broadcasts
 * a refresh.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.braredex.chat.socket.DownLoadCenter;
import com.braredex.chat.socket.Util.CommonHelpUtil;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.http.LocationThreadHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AtHisModel;
import com.quadania.tw.model.CardAchievement;
import com.quadania.tw.model.CardAttachment;
import com.quadania.tw.model.CardGroup;
import com.quadania.tw.model.CardMember;
import com.quadania.tw.model.CardSquare;
import com.quadania.tw.model.CardTask;
import com.quadania.tw.model.CardWebUrl;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.ChatMsgModel;
import com.quadania.tw.model.ChatSysCardModel;
import com.quadania.tw.model.IMChatModel;
import com.quadania.tw.model.IMSysModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.session.HisSysMessageModel;
import com.quadania.tw.model.session.HistSessionModel;
import com.quadania.tw.persistent.AtDBHelper;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.BitmapSize;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.Whitelist;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 信息辅助类
 * 
 */
public class MessageHelper {

	/**
	 * Image sizing thresholds in float units: minimum edge lengths, thumbnail width and height
	 * bounds, and aspect-ratio bounds of 0.34 and 3.0, which are close to 1:3 and 3:1.
	 */
	public static final float MSG_IMAGE_MIN_LENGTH = 80.0F;
	public static final float MSG_IMAGE_MIN_LENGTH2 = 50.0F;
	public static final float MSG_IMAGE_THUMBNAIL_MAX_HEIGHT = 120.0F;
	public static final float MSG_IMAGE_THUMBNAIL_MAX_RATE = 3.0F;
	public static final float MSG_IMAGE_THUMBNAIL_MAX_WIDTH = 120.0F;
	public static final float MSG_IMAGE_THUMBNAIL_MIN_HEIGHT = 30.0F;
	public static final float MSG_IMAGE_THUMBNAIL_MIN_RATE = 0.34F;
	public static final float MSG_IMAGE_THUMBNAIL_MIN_WIDTH = 30.0F;

	/**
	 * A null card gives null; otherwise the card's own JSON serializer produces the string, which
	 * message2Card can parse back.
	 */
	public static String card2Message(ChatCardModel m) {
		if (m == null)
			return null;
		return m.toJsonString();
	}

	/**
	 * Parsing is delegated to ChatCardModel.initFromJson; callers treat a null result as content
	 * they cannot read and fall back to a not-supported hint.
	 */
	public static ChatCardModel message2Card(String sn) {

		return ChatCardModel.initFromJson(sn);
	}

	/**
	 * A fresh Gson parses the system card; malformed JSON is caught and printed, and null is
	 * returned so callers fall back to the raw content.
	 */
	public static ChatSysCardModel message2SysCard(String sn) {
		ChatSysCardModel m = null;
		try {
			m = new Gson().fromJson(sn, ChatSysCardModel.class);
		} catch (JsonSyntaxException ne) {
			ne.printStackTrace();
		}

		return m;
	}

	/**
	 * 是否草稿
	 * 
	 * @param uid
	 * @param dtype
	 * @return
	 */

	private static String checkDraft(Context context,String uid, String dtype) {
		// Picks the group or private draft store by dtype; any other dtype leaves the result null.
		String draft = null;
		if (MessageBase.TYPE_GROUP.equals(dtype)) {
			draft = SharedUtils.getGroupChat(context, uid);

		} else if (MessageBase.TYPE_PRIVATE.equals(dtype)) {
			draft = SharedUtils.getPrivateChat(context, uid);
		}

		return draft;

	}

	/**
	 * 获取消息提醒内容
	 * 
	 * @param msgModel
	 * @return
	 */
	public static String getRemindSysMessage(Context context, MessageBase msgModel) {
		// Only content type 5 is parsed: a non-empty reminder text on the system card wins, and an
		// empty reminder or an unparseable card both fall back to the raw content, as does every
		// other type.
		String strMsgContent = null;
		int msgType = msgModel.getContentType();

		if (5 == msgType) {
			ChatSysCardModel m = message2SysCard(msgModel.getContent());
			if (m != null) {
				strMsgContent = m.getRemindMsg();

				// The empty branch keeps the card's reminder text already assigned above.
				if (!TextUtils.isEmpty(strMsgContent)) {
					
				} else {
					strMsgContent = msgModel.getContent();
				}

			} else {
				// 非法内容
				strMsgContent = msgModel.getContent();
			}
		} else {
			strMsgContent = msgModel.getContent();
		}

		return strMsgContent;
	}

	/**
	 * 推送最新消息
	 * 
	 * @param msgModel
	 * @return
	 */
	public static String getRemindSessionMessage(String memberId, String lastsender, MessageBase msgModel) {
		// Builds the one-line session preview. lastsender is the display name used for card
		// prefixes, recalls and group prefixes; memberId identifies the current user.
		String dtype = msgModel.getType();
		String content = msgModel.getContent();
		// 类型(1:文字, 2:图片, 3:语音, 4:视频, 5：卡片, 6:用户文件, 7:撤回),
		int msgType = msgModel.getContentType();

		if (5 == msgType) {
			// The sender prefix is added only when the content does not already start with it. For
			// example, with lastsender "Ann" and content "Ann shared a link", the content is kept
			// as it is instead of becoming "AnnAnn shared a link".
			if (lastsender != null && !msgModel.getContent().startsWith(lastsender)) {
				content = lastsender + msgModel.getContent();
			} else {
				content = msgModel.getContent();
			}
		} else if (msgType == 7) {
			// A recall by someone else reads "<lastsender> withdrew a message" and a recall by the
			// current user reads "you withdrew a message"; memberId must be non-null because
			// equals is called on it.
			content = !memberId.equals(msgModel.getSenderId()) ? lastsender + "撤回了一条消息" : "你撤回了一条消息";
		} else {

			// Media types become bracketed placeholders, text keeps its content, and any unlisted
			// type keeps the raw content.
			if (msgType == 2) {
				content = "[图片]";
			} else if (msgType == 4) {
				content = "[小视频]";
			} else if (msgType == 3) {
				content = "[语音]";
			} else if (msgType == 1) {
				content = msgModel.getContent();
			} else if (msgType == 6) {
				content = "[文件]";
			}
			// 群：xxxx : xxx
			if (dtype.equals(MessageBase.TYPE_GROUP)) {
				content = lastsender + " : " + content;
			}

		}
		return content;
	}

	/**
	 * 自定义卡片消息提醒
	 * 
	 * @param msgModel
	 * @return
	 */
	public static String getRemindCustomMessage(Context context,String account, String groupName, MessageBase msgModel) {
		// Only cards are rewritten, through the short fetchCardTip with the given account and
		// group names. A card that cannot be parsed becomes the version-not-supported string
		// resource, and every other type returns its raw content.
		String strMsgContent = msgModel.getContent();
		int msgType = msgModel.getContentType();

		if (5 == msgType) {
			ChatCardModel m = message2Card(strMsgContent);
			if (m != null) {
				strMsgContent = fetchCardTip(account, groupName, m);
			} else {

				strMsgContent = context.getResources().getString(R.string.chat_msg_version_not_support_hint);
			}
		}
		return strMsgContent;
	}

	/**
	 * 获取消息提醒内容
	 * 
	 * @param msgModel
	 * @return
	 */
	public static String getRemindMessage(Context context ,MessageBase msgModel, MemberModel account, String mineId) {
		// Works like getRemindSessionMessage, but names come from the sender MemberModel and card
		// text comes from the context-aware fetchCardTip, which can read the member database.
		String dtype = msgModel.getType();
		String content = msgModel.getContent();

		// 类型(1:文字, 2:图片, 3:语音, 4:视频, 5：卡片, 6:用户文件, 7:撤回),
		int msgType = msgModel.getContentType();

		if (msgType == 5) {
			ChatCardModel m = message2Card(content);
			if (m != null) {
				content = fetchCardTip(context,msgModel, account, mineId, m);
			} else {

				content = context.getString(R.string.chat_msg_version_not_support_hint);
			}
		} else if (msgType == 7) {
			// mineId is compared with the sender id, so mineId must be non-null; account supplies
			// the show name for recalls by others.
			content = !mineId.equals(msgModel.getSenderId()) ? account.getShowName() + "撤回了一条消息" : "你撤回了一条消息";
		} else {
			if (msgType == 2) {
				content = "[图片]";
			} else if (msgType == 4) {
				content = "[小视频]";
			} else if (msgType == 3) {
				content = "[语音]";
			} else if (msgType == 1) {
				content = msgModel.getContent();
			} else if (msgType == 6) {
				content = "[文件]";
			}
			// 群：xxxx : xxx
			if (dtype.equals(MessageBase.TYPE_GROUP) || dtype.equals(MessageBase.TYPE_TASK)) {
				content = account.getShowName() + " : " + content;
			}

		}
		return content;
	}

	/**
	 * 以最后一条消息Id的时间部分加上偏移秒数生成新的消息Id,无有效Id时使用当前时间
	 */
	public static String getDbIncreaseMessageId(Context context, int secoundOffset) {
		// Reads the newest stored message id, closing the database before parsing it, so the id is
		// read at a single point in time.
		MessageDBHelper mDBDao = MessageDBHelper.getInstance();
		mDBDao.openDatabase();

		String str = mDBDao.getChatDao().getLastMessageId();
		mDBDao.closeDatabase();
		// The length check keeps every substring index below valid. The first 14 characters must
		// be digits, because Integer.valueOf throws on anything else.
		if (!TextUtils.isEmpty(str) && str.length() >= 14) {
			// Calendar.getInstance keeps the current milliseconds, but the yyyyMMddHHmmss format
			// below drops them.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, Integer.valueOf(str.substring(0, 4)));
			cal.set(Calendar.MONTH, Integer.valueOf(str.substring(4, 6)) - 1);
			cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(str.substring(6, 8)));

			cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(str.substring(8, 10)));
			cal.set(Calendar.MINUTE, Integer.valueOf(str.substring(10, 12)));
			cal.set(Calendar.SECOND, Integer.valueOf(str.substring(12, 14)));
			// Calendar.add carries across field limits. An id whose first 14 digits encode
			// 23:59:59 on the last day of a month, shifted by +1, becomes 00:00:00 on the first
			// day of the next month, and a negative offset moves backwards the same way.
			cal.add(Calendar.SECOND, secoundOffset);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = sdf.format(cal.getTimeInMillis());
			StringBuilder sb = new StringBuilder(date);
			// Any characters after the 14-digit time part are copied unchanged, so only the time
			// prefix moves.
			sb.append(str.substring(14));
			str = sb.toString();

		} else
			str = System.currentTimeMillis() + "";

		return str;
	}

	/**
	 * 获取消息Id
	 * 
	 * @return
	 */
	public static String getMessageRemarkUUid(String type, String targetId, String id) {

		// Joins the three parts with hyphens; for example, ("GROUP", "g1", "42") gives
		// "GROUP-g1-42".
		return type + "-" + targetId + "-" + id;
	}

	/**
	 * 获取消息提醒内容
	 * 
	 * @param msgModel
	 * @return
	 */
	public static String getNotifRemindMessage(MessageBase msgModel, MemberModel account, String groupName, String mineId) {

		// Builds system-notification text; every non-card, non-recall message is prefixed with the
		// sender's show name and a colon.
		String dtype = msgModel.getType();
		String content = msgModel.getContent();

		// 类型(1:文字, 2:图片, 3:语音, 4:视频, 5：卡片, 6:用户文件, 7:撤回),
		int msgType = msgModel.getContentType();

		String place = !TextUtils.isEmpty(groupName) ? "(" + groupName + ")" : "";
		if (msgType == 5) {
			ChatCardModel m = message2Card(content);
			if (m != null) {
				// Card text uses the short fetchCardTip with the sender's show name, so a group
				// name puts the group in parentheses after the name.
				content = fetchCardTip(account.getShowName(), groupName, m);
			} else {
				// The fallback here is a fixed string rather than the string resource used by
				// getRemindMessage.
				content = "[您当前版本过低，无法查看此内容，请升级至最新版本体验新功能]";

			}
		} else if (msgType == 7) {
			// In private chats the recall text is "you withdrew a message" when the sender model's
			// id equals mineId; in every other session it is "<name>:withdrew a message". Both use
			// getName, not getShowName.
			if (MessageBase.TYPE_PRIVATE.equals(dtype)) {
				content = mineId.equals(account.getId()) ? "你撤回了一条消息" : account.getName() + ":撤回了一条消息";
			} else {
				content = account.getName() + ":撤回了一条消息";
			}
		} else {
			// Media types become "sent a picture, video, voice message or file" phrases; text
			// keeps its content and unlisted types keep the raw content before the name prefix is
			// added.
			if (msgType == 2) {
				content = "发来一张图片";
			} else if (msgType == 4) {
				content = "发来一段视频";
			} else if (msgType == 3) {
				content = "发来一条语音";
			} else if (msgType == 1) {
				content = msgModel.getContent();
			} else if (msgType == 6) {
				content = "发来一个文件";

			}
			content = account.getShowName() + ":" + content;
		}
		return content;
	}

	/**
	 * 
	 * @param context
	 * @param msgModel
	 * @param sender
	 * @param mineId
	 * @param m
	 * @return
	 */
	public static String fetchCardTip(Context context,MessageBase msgModel, MemberModel sender, String mineId, ChatCardModel m) {
		// A non-empty reminder text stored on the card always wins. Otherwise the text depends on
		// dtype: only private and group sessions produce text, and any other dtype returns null.
		String strMsgContent = m.getRemindMsg();

		if (TextUtils.isEmpty(strMsgContent)) {
			strMsgContent = null;
			Resources res = context.getResources();
			
			String dtype = msgModel.getType();
			if (MessageBase.TYPE_PRIVATE.equals(dtype)) {
				// In private sessions most card kinds map to a generic title resource instead of
				// naming the sender.
				switch (m.getType()) {
				//名片
				case ChatCardModel.TYPE_MEMBER: {
					CardMember cm = m.getMember();
					if (cm != null) {
						// Looks up the other party by session id in the member database; when that
						// member is missing locally, the text stays null.
						MemberDBHelper udb = MemberDBHelper.getInstance();
						udb.openDatabase();
						MemberModel recver = udb.getMember(msgModel.getSessionId());
						udb.closeDatabase();
						if (recver != null) {
							// When the current user sent the card, the text reads "you recommended
							// X to <peer>"; otherwise it reads "<peer> recommended X to you",
							// where X is the carded member's name.
							strMsgContent = msgModel.getSenderId().equals(mineId) ? "你" + "向" + recver.getShowName() + "推荐了" + cm.getName()
									: recver.getShowName() + "" + "向你推荐了" + cm.getName();
						}

					}
				}
					break;

				// 群组
				case ChatCardModel.TYPE_GROUP: {
					CardGroup cg = m.getGroup();
					if (cg != null) {
						strMsgContent = res.getString(R.string.chat_msg_card_group_title);
					}
				}
					break;
				// 任务
				case ChatCardModel.TYPE_TASK: {
					CardTask ct = m.getTask();
					if (ct != null) {
						strMsgContent = res.getString(R.string.chat_msg_card_task_title);
					}
				}
					break;
				// 广场
				case ChatCardModel.TYPE_SQUARE: {
					CardSquare sq = m.getSquare();
					if (sq != null) {
						// Theme types map to activity, article or vote titles; ANNOUNMNT and any
						// unknown theme reuse the article title.
						if ("ACTIVITY".equals(sq.getSquareThemeType())) {
							strMsgContent = res.getString(R.string.chat_msg_card_activity_title);
						} else if ("ARTICLE".equals(sq.getSquareThemeType())) {
							strMsgContent = res.getString(R.string.chat_msg_card_article_title);
						} else if ("ANNOUNMNT".equals(sq.getSquareThemeType())) {
							strMsgContent = res.getString(R.string.chat_msg_card_article_title);
						} else if ("SURVEY".equals(sq.getSquareThemeType())) {
							strMsgContent = res.getString(R.string.chat_msg_card_vote_title);
						} else {
							strMsgContent = res.getString(R.string.chat_msg_card_article_title);
						}
					}
				}
					break;
				// 位置信息
				case ChatCardModel.TYPE_LOCATION: {
					strMsgContent = res.getString(R.string.chat_msg_card_location_title);
				}
					break;
				// 链接
				case ChatCardModel.TYPE_WEBURL: {

					strMsgContent = res.getString(R.string.chat_msg_card_link_title);
				}
					break;
				// 对内文件
				case ChatCardModel.TYPE_MIX: {
					// Only image, mixed and text content types yield text; any other content type
					// leaves the result null.
					int cType = m.getContentType();
					if (ChatCardModel.CONTENT_TYPE_IMG == cType) {
						strMsgContent = "[图片]";
					} else if (ChatCardModel.CONTENT_TYPE_MIX == cType) {
						strMsgContent = "你收到一条图文消息";
					} else if (ChatCardModel.CONTENT_TYPE_TXT == cType) {
						strMsgContent = "你收到一条消息";
					}

					break;
				}

				case ChatCardModel.TYPE_ACHIEVEMENT: {

					CardAchievement achievement = m.getAchievement();
					if (achievement != null) {
						strMsgContent = res.getString(R.string.chat_msg_card_achievement_title);
					}

				}
					break;
				// The plain 12 label compiles beside the named constants, so none of those
				// constants equals 12, since Java rejects duplicate case labels.
				case 12: {
					strMsgContent = "你收到一条多图文消息";
				}
					break;

				// 类型(0 好友, 1:群组,2:任务,3:广场）
				default:
					break;

				}

				// With chat type 0, a type-12 card's text is replaced by the friend-added hint
				// resource, overriding the switch above.
				if (m.getChatType() == 0) {

					switch (m.getType()) {
					case 12: {
						strMsgContent = res.getString(R.string.chat_msg_friend_add_hint);
					}
						break;

					// 类型(0 好友, 1:群组,2:任务,3:广场）
					default:
						break;

					}

				}

			} else if (MessageBase.TYPE_GROUP.equals(dtype)) {

				// In groups most texts name the sender, so sender must be non-null here.
				switch (m.getType()) {
				// 名片
				case ChatCardModel.TYPE_MEMBER: {
					CardMember cm = m.getMember();
					if (cm != null) {
						strMsgContent = sender.getShowName() + "推荐了" + cm.getName();
					}
				}
					break;

				// 群组
				case ChatCardModel.TYPE_GROUP: {
					CardGroup cg = m.getGroup();
					if (cg != null) {
						strMsgContent = sender.getShowName() + "推荐了群组";
					}
				}
					break;
				// 任务
				case ChatCardModel.TYPE_TASK: {
					CardTask ct = m.getTask();
					if (ct != null) {
						strMsgContent = sender.getShowName() + "转发了任务";
					}
				}
					break;
				// 广场
				case ChatCardModel.TYPE_SQUARE: {
					CardSquare sq = m.getSquare();
					if (sq != null) {
						String temp = "";
						if ("ACTIVITY".equals(sq.getSquareThemeType())) {
							temp = "转发了活动";
						} else if ("ARTICLE".equals(sq.getSquareThemeType())) {
							temp = "转发了文章";
						} else if ("ANNOUNMNT".equals(sq.getSquareThemeType())) {
							temp = "转发了公告";
						} else if ("SURVEY".equals(sq.getSquareThemeType())) {
							temp = "转发了投票";
						} else {
							temp = "转发了文章";
						}
						strMsgContent = sender.getShowName() + temp;
					}

				}
					break;
				// 位置信息
				case ChatCardModel.TYPE_LOCATION: {
					strMsgContent = sender.getShowName() + "分享了位置";
				}
					break;

				// 链接
				case ChatCardModel.TYPE_WEBURL: {
					strMsgContent = sender.getShowName() + "分享了链接";
				}
					break;
				// 对内文件
				case ChatCardModel.TYPE_MIX: {
					int cType = m.getContentType();
					if (ChatCardModel.CONTENT_TYPE_IMG == cType) {
						// Image mix cards in groups use the "name : [picture]" form, while the
						// mixed and text content types get sender-free texts.
						strMsgContent = sender.getShowName() + " : " + "[图片]";
					} else if (ChatCardModel.CONTENT_TYPE_MIX == cType) {
						strMsgContent = "你收到一条图文消息";
					} else if (ChatCardModel.CONTENT_TYPE_TXT == cType) {
						strMsgContent = "你收到一条消息";
					}
				}
					break;

				case ChatCardModel.TYPE_ACHIEVEMENT: {

					CardAchievement achievement = m.getAchievement();
					if (achievement != null) {
						strMsgContent = sender.getShowName() + "转发了记事";
					}

				}
					break;

				// Report and sign demand cards have cases only in the group branch; in private
				// sessions they reach default and the result stays null.
				case ChatCardModel.TYPE_REPORT_DEMAND: {
					strMsgContent = sender.getShowName() + "发起了上报要求";
				}
					break;
				case ChatCardModel.TYPE_SIGN_DEMAND: {
					strMsgContent = sender.getShowName() + "发起了签到要求";
				}
					break;
				case 12: {
					strMsgContent = "你收到一条多图文消息";
				}
					break;
				// 类型(0 好友, 1:群组,2:任务,3:广场）
				default:
					break;

				}

			}
		}
		return strMsgContent;
	}

	/**
	 * @param account
	 * @param groupName
	 * @param m
	 * @return
	 */
	public static String fetchCardTip(String account, String groupName, ChatCardModel m) {
		// Builds "<account><place><verb>", where place is the group name in parentheses or empty.
		// For example, account "Li", group "Team" and a member card give "Li(Team)" followed by
		// the recommended-card phrase.
		String strMsgContent = m.getRemindMsg();

		if (TextUtils.isEmpty(strMsgContent)) {
			String place = TextUtils.isEmpty(groupName) ? "" : "(" + groupName + ")";
			strMsgContent = null;

			switch (m.getType()) {
			// 名片
			case ChatCardModel.TYPE_MEMBER: {
				CardMember cm = m.getMember();
				if (cm != null) {
					strMsgContent = account + place + "推荐了名片";
				}
			}
				break;

			// 群组
			case ChatCardModel.TYPE_GROUP: {
				CardGroup cg = m.getGroup();
				if (cg != null) {
					strMsgContent = account + place + "推荐了群组";
				}
			}
				break;
			// 任务
			case ChatCardModel.TYPE_TASK: {
				CardTask ct = m.getTask();
				if (ct != null) {
					strMsgContent = account + place + "转发了任务";
				}
			}
				break;
			// 广场
			case ChatCardModel.TYPE_SQUARE: {
				CardSquare sq = m.getSquare();
				if (sq != null) {
					String temp = "";
					if ("ACTIVITY".equals(sq.getSquareThemeType())) {
						temp = "转发了活动";
					} else if ("ARTICLE".equals(sq.getSquareThemeType())) {
						temp = "转发了文章";
					} else if ("ANNOUNMNT".equals(sq.getSquareThemeType())) {
						temp = "转发了公告";
					} else if ("SURVEY".equals(sq.getSquareThemeType())) {
						temp = "转发了投票";
					} else {
						temp = "转发了文章";
					}
					strMsgContent = account + place + temp;
				}

			}
				break;
			// 位置信息
			case ChatCardModel.TYPE_LOCATION: {
				strMsgContent = account + place + "分享了位置";
			}
				break;

			// 链接
			case ChatCardModel.TYPE_WEBURL: {
				strMsgContent = account + place + "分享了链接";
			}
				break;
			// 对内文件
			case ChatCardModel.TYPE_MIX: {
				// Mix cards leave out the account name and start with place only.
				int cType = m.getContentType();
				if (ChatCardModel.CONTENT_TYPE_IMG == cType) {
					strMsgContent = place + "[图片]";
				} else if (ChatCardModel.CONTENT_TYPE_MIX == cType) {
					strMsgContent = place + "你收到一条图文消息";
				} else if (ChatCardModel.CONTENT_TYPE_TXT == cType) {
					strMsgContent = place + "你收到一条消息";
				}

				break;
			}

			case ChatCardModel.TYPE_ACHIEVEMENT: {

				CardAchievement achievement = m.getAchievement();
				if (achievement != null) {
					strMsgContent = account + place + "转发了记事";
				}

			}
				break;

			case ChatCardModel.TYPE_REPORT_DEMAND: {
				strMsgContent = account + place + "发起了上报要求";
			}
				break;
			case ChatCardModel.TYPE_SIGN_DEMAND: {
				strMsgContent = account + place + "发起了签到要求";
			}
				break;
			case 12: {
				strMsgContent = "你收到一条多图文消息";
			}
				break;
			// 类型(0 好友, 1:群组,2:任务,3:广场）
			default:
				break;

			}

			// With chat type 0, a type-12 card reads "you are now friends" instead of the
			// multi-article text set above.
			if (m.getChatType() == 0) {

				switch (m.getType()) {
				case 12: {
					strMsgContent = "你们已经成为好友了";
				}
					break;

				// 类型(0 好友, 1:群组,2:任务,3:广场）
				default:
					break;

				}

			}
		}
		return strMsgContent;

	}

	/**
	 * @param m
	 * @return
	 */
	public static String fetchRemarkCardTip(ChatCardModel m) {
		// Gives the same card mapping as the short fetchCardTip, but as verbs alone, with no
		// account or group name.
		String strMsgContent = m.getRemindMsg();

		if (TextUtils.isEmpty(strMsgContent)) {
			strMsgContent = null;

			switch (m.getType()) {
			// 名片
			case ChatCardModel.TYPE_MEMBER: {
				CardMember cm = m.getMember();
				if (cm != null) {
					strMsgContent = "推荐了名片";
				}
			}
				break;

			// 群组
			case ChatCardModel.TYPE_GROUP: {
				CardGroup cg = m.getGroup();
				if (cg != null) {
					strMsgContent = "推荐了群组";
				}
			}
				break;
			// 任务
			case ChatCardModel.TYPE_TASK: {
				CardTask ct = m.getTask();
				if (ct != null) {
					strMsgContent = "转发了任务";
				}
			}
				break;
			// 广场
			case ChatCardModel.TYPE_SQUARE: {
				CardSquare sq = m.getSquare();
				if (sq != null) {
					String temp = "";
					if ("ACTIVITY".equals(sq.getSquareThemeType())) {
						temp = "转发了活动";
					} else if ("ARTICLE".equals(sq.getSquareThemeType())) {
						temp = "转发了文章";
					} else if ("ANNOUNMNT".equals(sq.getSquareThemeType())) {
						temp = "转发了公告";
					} else if ("SURVEY".equals(sq.getSquareThemeType())) {
						temp = "转发了投票";
					} else {
						temp = "转发了文章";
					}
					strMsgContent = temp;
				}

			}
				break;
			// 位置信息
			case ChatCardModel.TYPE_LOCATION: {
				strMsgContent = "分享了位置";
			}
				break;

			// 链接
			case ChatCardModel.TYPE_WEBURL: {
				strMsgContent = "分享了链接";
			}
				break;
			// 对内文件
			case ChatCardModel.TYPE_MIX: {
				int cType = m.getContentType();
				if (ChatCardModel.CONTENT_TYPE_IMG == cType) {
					strMsgContent = "[图片]";
				} else if (ChatCardModel.CONTENT_TYPE_MIX == cType) {
					strMsgContent = "你收到一条图文消息";
				} else if (ChatCardModel.CONTENT_TYPE_TXT == cType) {
					strMsgContent = "你收到一条消息";
				}
				break;
			}

			case ChatCardModel.TYPE_ACHIEVEMENT: {

				CardAchievement achievement = m.getAchievement();
				if (achievement != null) {
					strMsgContent = "转发了记事";
				}

			}
				break;
			case ChatCardModel.TYPE_REPORT_DEMAND: {
				strMsgContent = "发起了上报要求";
			}
				break;

			case ChatCardModel.TYPE_SIGN_DEMAND: {
				strMsgContent = "发起了签到要求";
			}
				break;
			case 12: {
				strMsgContent = "你收到一条多图文消息";
			}
				break;
			// 类型(0 好友, 1:群组,2:任务,3:广场）
			default:
				break;

			}
		}
		return strMsgContent;

	}

	/**
	 * 获取消息图片地址
	 * 
	 * @param msgModel
	 * @return
	 */
	public static String getMessageImageUrl(ChatMessageModel msgModel, String memberId, boolean isLastLocal) {

		// 只针对普通图片
		int cType = msgModel.getContentType();
		// Only plain image messages (type 2) produce a URL; every other type returns null.
		if (2 != cType) {
			return null;
		}

		// 内容已是网络地址时直接返回
		if (URLUtil.isNetworkUrl(msgModel.getContent())) {
			return msgModel.getContent();
		}

		// When isLastLocal is set, the current user's own image is shown from its local file while
		// that file still exists.
		if (isLastLocal) {
			if (memberId.equals(msgModel.getSenderId()) && !TextUtils.isEmpty(msgModel.getLocalFileName())) {
				File localFile = new File(msgModel.getLocalFileName());
				if (localFile.exists()) {
					StringBuffer sb = new StringBuffer("file://" + msgModel.getLocalFileName());
					return sb.toString();
				}
			}
		}

		StringBuffer sb = new StringBuffer("");
		if (1 == msgModel.getSendSuccess()) {
			sb.append(NetIPInfo.newInstance().getDownloadStreamURL());
			sb.append(msgModel.getContent());
		} else {
			sb.append("file://" + msgModel.getContent());

		}
		return sb.toString();

	}

	/***
	 * 
	 * @return
	 */
	public static String getFileAttachUrl(CardAttachment msgModel) {
		// The attachment's stored URL is appended to the download stream base with no check for a
		// scheme.
		StringBuffer sb = new StringBuffer(NetIPInfo.newInstance().getDownloadStreamURL());
		sb.append(msgModel.getAttachUrl());
		return sb.toString();

	}

	/***
	 * 
	 * @return
	 */
	public static String getFileAttachUrl(String ccd, String fname, String fid) {

		// The result is the download stream base followed by fid.
		StringBuffer sb = new StringBuffer(NetIPInfo.newInstance().getDownloadStreamURL());
		sb.append(fid);
		return sb.toString();

	}

	public static String getMessageHttpFileUrl(ChatMessageModel m) {

		// Always builds the remote form; there is no local-file or send-state check here.
		StringBuffer sb = new StringBuffer(NetIPInfo.newInstance().getDownloadStreamURL());
		sb.append(m.getContent());
		return sb.toString();

	}

	/**
	 * 获得视频地址(优先本地文件)
	 */
	public static String getVideoFileUrl(ChatMessageModel msgModel, String memberId, boolean isLastLocal) {

		// Uses the same local-first rule as images, but the remote branch always prefixes the
		// content with the download base, with no network-URL or send-state check.
		StringBuffer sb = new StringBuffer("");
		if (isLastLocal) {
			if (memberId.equals(msgModel.getSenderId()) && !TextUtils.isEmpty(msgModel.getLocalFileName())) {
				File localFile = new File(msgModel.getLocalFileName());
				if (localFile.exists()) {
					sb.append("file://" + msgModel.getLocalFileName());
					return sb.toString();
				}
			}
		}
		sb.append(NetIPInfo.newInstance().getDownloadStreamURL());
		sb.append(msgModel.getContent());
		return sb.toString();
	}

	/**
	 * 获得本地视频路径
	 * 
	 * @return
	 */
	public static String getLocalVideoFileUrl(ChatMessageModel msgModel, String memberId, boolean isLastLocal) {
		StringBuffer sb = new StringBuffer("");
		if (isLastLocal) {
			if (memberId.equals(msgModel.getSenderId()) && !TextUtils.isEmpty(msgModel.getLocalFileName())) {
				File localFile = new File(msgModel.getLocalFileName());
				if (localFile.exists()) {
					sb.append("file://" + msgModel.getLocalFileName());
					return sb.toString();
				}
			}
		}
		sb.append(NetIPInfo.newInstance().getDownloadStreamURL());
		sb.append(msgModel.getContent());

		return "file://" + VideoHelper.getLocalVideoFile(sb.toString());
	}

	/**
	 * 获得视频缩略图地址
	 * 
	 * @return
	 */
	public static String getVideoFileThumbUrl(ChatMessageModel msgModel, String memberId, boolean isLastLocal) {
		// The local thumbnail is used only for the current user's own message when the file
		// exists.
		StringBuffer sb = new StringBuffer("");

		if (isLastLocal) {
			if (memberId.equals(msgModel.getSenderId()) && !TextUtils.isEmpty(msgModel.getVideoThumbUrl())) {
				File localFile = new File(msgModel.getVideoThumbUrl());
				if (localFile.exists()) {

					sb.append("file://" + msgModel.getVideoThumbUrl());
					return sb.toString();
				}
			}
		}

		// An absolute thumbnail URL skips the download base, but both remote branches pass through
		// getMessageBitmapBigSizeUrl, which appends the size suffix.
		if (URLUtil.isNetworkUrl(msgModel.getVideoThumbUrl())) {
			return getMessageBitmapBigSizeUrl(msgModel.getVideoThumbUrl());
		}

		sb.append(NetIPInfo.newInstance().getDownloadStreamURL());
		sb.append(msgModel.getVideoThumbUrl());
		return getMessageBitmapBigSizeUrl(sb.toString());
	}

	/**
	 * 消息附件
	 * 
	 * @param m
	 */
	public static CardAttachment getMessageAttach(Context context, ChatMessageModel m) {
		CardAttachment fAttach = null;
		// Attachments are built only for file, image and video messages; a null message or any
		// other type returns null.
		if (m != null && (6 == m.getContentType() || 2 == m.getContentType() || 4 == m.getContentType())) {
			String name = "";
			if (6 == m.getContentType()) {
				// A file's name is its stored local file name, or the unknown-attachment string
				// resource when that name is empty.
				name = m.getLocalFileName();
				if (TextUtils.isEmpty(name)) {
					name = context.getString(R.string.msg_card_title_unknow_attachment);
				}
			} else if (4 == m.getContentType()) {
				// A video's name is the last path segment of its content key; if that is empty, a
				// current-millis name with the content's extension is made.
				name = getFileNameByFileId(m.getContent());
				if (TextUtils.isEmpty(name)) {
					name = System.currentTimeMillis() + "." + FileUtils.getFileExtension(m.getContent());
				}
			}

			int type = 0;
			fAttach = new CardAttachment();
			fAttach.setAttachUrl(m.getContent());
			fAttach.setName(name);
			fAttach.setTitle(context.getString(R.string.msg_card_title_attachment));
			// The attachment kind comes from the name's extension and picks the icon resource.
			// Image messages keep an empty name here.
			type = CardAttachment.typeOf(name);
			fAttach.setImgRes(CardAttachment.imgResOf(type));
			fAttach.setCcd(m.getCcd());
			fAttach.setSenderId(m.getSenderId());

		}
		return fAttach;
	}

	/**
	 * 通过文件Id获取文件名
	 * 
	 * @param fileId
	 * @return
	 */
	public static String getFileNameByFileId(String fileId) {
		String fileName = null;
		if (TextUtils.isEmpty(fileId)) {
			return fileName;
		}
		// Splits on "/" and takes the last element; "a/b/c.mp4" gives "c.mp4", and a key without
		// slashes is returned whole. String.split drops trailing empty parts, so "a/b/" gives "b".
		String[] idss = fileId.split("\\/");
		if (idss != null) {
			int length = idss.length;
			String lastName = idss[length - 1];
			fileName = lastName;
		}
		return fileName;
	}

	/**
	 * 播放音频消息
	 * 
	 * @param context
	 * @param m
	 * @param id
	 * @param lisenter
	 */
	public static void playAudioMessage(Context context, ChatMessageModel m, String id, onPlayerAudioEventLisenter lisenter) {
		// Any current playback on the DownLoadCenter got from the application context is stopped
		// before the new clip starts.
		DownLoadCenter mDownLoad = DownLoadCenter.newInstance(context.getApplicationContext());
		// 先停止播放
		mDownLoad.stopPlayerAudio();
		MessageChat event = MessageBase2MessageChat(m);
		mDownLoad.playerAudioByMessage(event, id, lisenter);
	}

	/**
	 * 停止播放
	 * 
	 * @param context
	 * @param id
	 */
	public static void stopPlayAudioMessage(Context context, String id) {
		DownLoadCenter mDownLoad = DownLoadCenter.newInstance(context.getApplicationContext());
		// Stops whatever the DownLoadCenter is playing.
		mDownLoad.stopPlayerAudio();
	}

	/**
	 * 将聊天消息转换为MessageChat
	 * 
	 * @param m
	 * @return
	 */
	public static MessageChat MessageBase2MessageChat(ChatMessageModel m) {
		MessageChat mm = new MessageChat();
		mm.senderId = m.getSenderId();
		// Only private messages map to Single; group, task and any other session type map to
		// Group. The receiver is the session id in both cases.
		if (MessageBase.TYPE_PRIVATE.equals(m.getType())) {
			mm.receiverId = m.getSessionId();
			mm.chatType = MessageChat.ChatType.Single;
		} else {
			mm.receiverId = m.getSessionId();
			mm.chatType = MessageChat.ChatType.Group;
		}
		mm.CCD = m.getCcd();

		mm.msgContent = m.getContent();

		// Cards, recalls and unlisted content types match no case, so type keeps whatever value
		// MessageChat gives it.
		switch (m.getContentType()) {

		case 1:
			mm.type = MessageChat.MessageType.Charcter;
			break;
		case 2:
			mm.type = MessageChat.MessageType.Picture;
			break;
		case 3:
			mm.type = MessageChat.MessageType.Audio;
			break;
		case 4:
			mm.type = MessageChat.MessageType.Vedio;
			break;
		case 6:
			mm.type = MessageChat.MessageType.FileTransfer;
			break;
		}
		// Each conversion takes a fresh serial number, so converting the same message twice yields
		// two serials.
		mm.serialNumber = CommonHelpUtil.getSerialNumber();
		return mm;
	}

	/**
	 * 删除群聊
	 * 
	 * @param groupId
	 */
	public static void doDelGroupMessage(Context context, String groupId) {
		// Deletes the group's messages, then its session row, then broadcasts so that message
		// screens reload; each database is opened and closed on its own.
		MessageDBHelper mDBDao = MessageDBHelper.getInstance();
		mDBDao.openDatabase();
		mDBDao.getChatDao().delGroupChatMessagesById(groupId);
		mDBDao.closeDatabase();

		SessionDBHelper sdb = SessionDBHelper.getInstance();
		sdb.openDatabase();
		sdb.deleteSession(new MSessionKey(MessageBase.TYPE_GROUP, groupId));
		sdb.closeDatabase();

		Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
		context.sendBroadcast(it);
	}

	/**
	 * 删除私聊
	 * 
	 * @param privateId
	 */
	public static void doDelPrivateMessage(Context context, String privateId) {
		// Follows the same order as the group delete, using the private-chat keys.
		MessageDBHelper mDBDao = MessageDBHelper.getInstance();
		mDBDao.openDatabase();
		mDBDao.getChatDao().delPrivateChatMessagesById(privateId);
		mDBDao.closeDatabase();

		SessionDBHelper sdb = SessionDBHelper.getInstance();
		sdb.openDatabase();
		sdb.deleteSession(new MSessionKey(MessageBase.TYPE_PRIVATE, privateId));
		sdb.closeDatabase();

		Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
		context.sendBroadcast(it);
	}

	/**
	 * 删除系统消息(代办 系统等)
	 * 
	 * @param sendId
	 */
	public static void doDelFlowMessage(Context context, String sendId) {

		// Removes only system-flow messages from this sender; session rows are left unchanged
		// before the broadcast.
		MessageDBHelper mDBDao = MessageDBHelper.getInstance();
		mDBDao.openDatabase();
		mDBDao.getSysDao().delFlowMessagesById(sendId);
		mDBDao.closeDatabase();

		Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
		context.sendBroadcast(it);
	}

	/**
	 * 删除消息
	 * 
	 * @param sessionId
	 * @param roleType
	 * @param messageType
	 * @param messageId
	 */
	public static void deleteHistoryMessage(Context context, final String sessionId, final int roleType, final int messageType, final String messageId) {
		MessageDBHelper mDBDao = MessageDBHelper.getInstance();
		mDBDao.openDatabase();
		// messageType 1 is private, 2 is group, and 3 is system, where sessionId "SYSTEM" or
		// "TASK" selects the store. Other values delete nothing locally.
		if (1 == messageType) {
			mDBDao.getChatDao().delPrivateChatMessagesById(sessionId, messageId, roleType);
		} else if (2 == messageType) {
			mDBDao.getChatDao().delGroupChatMessagesById(sessionId, messageId, roleType);
		} else if (3 == messageType) {
			if ("SYSTEM".equals(sessionId)) {
				mDBDao.getSysDao().deleteMessage(null, null, ReadDeleteHelper.MSG_TYPE_ID, messageId);
			} else if ("TASK".equals(sessionId)) {
				// Task deletions go through the helper's own deleteMessage rather than the system
				// DAO.
				mDBDao.deleteMessage(null, null, ReadDeleteHelper.MSG_TYPE_TASK, messageId);
			}
		}
		mDBDao.closeDatabase();
		// The server is told about the delete even when no local branch matched, and a broadcast
		// follows so open screens refresh.
		SocketHelper.deleteHistoryMessage(false, sessionId, roleType, messageType, messageId);
		Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
		context.sendBroadcast(it);

	}

	/**
	 * 删除服务器同步下来的历史会话
	 * 
	 * @param sessionId
	 * @param roleType
	 * @param messageType
	 * @param messageId
	 */
	public static void syncDeleteHistoryMessage(Context context, final String sessionId, final int roleType, final int messageType, final String messageId) {
		// Performs the same local deletes as deleteHistoryMessage, but sends no socket message and
		// no broadcast, so a delete that came from the server is not echoed back.
		MessageDBHelper mDBDao = MessageDBHelper.getInstance();
		mDBDao.openDatabase();
		if (1 == messageType) {
			mDBDao.getChatDao().delPrivateChatMessagesById(sessionId, messageId, roleType);
		} else if (2 == messageType) {
			mDBDao.getChatDao().delGroupChatMessagesById(sessionId, messageId, roleType);
		} else if (3 == messageType) {
			if ("SYSTEM".equals(sessionId)) {
				mDBDao.getSysDao().deleteMessage(null, null, ReadDeleteHelper.MSG_TYPE_ID, messageId);
			} else if ("TASK".equals(sessionId)) {
				mDBDao.deleteMessage(null, null, ReadDeleteHelper.MSG_TYPE_TASK, messageId);
			}
		}
		mDBDao.closeDatabase();
	}

	/**
	 * 判断消息是否为可获取显式链接的合法链接
	 * 
	 * @param message
	 *            待传数据
	 * @return true：有显式链接 false：无显式链接
	 */
	public static boolean checkExplicitLinkMessage(ChatMessageModel message) {

		if (message != null && 1 == message.getContentType() && !"DONE".equalsIgnoreCase(message.getRemarkBuf())) {
			String contextStr = message.getContent();
			// 先判断是否链接，然后再判断是否合法链接
			if (URLUtil.isNetworkUrl(contextStr) && Whitelist.getInstance().isUrlWhiteListed(contextStr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 给定一条消息,自动获取显式链接
	 * 
	 * @param user
	 *            用户Id
	 * @param message
	 *            待传数据
	 * @return true：有显式链接 false：无显式链接
	 */
	public static boolean genExplicitLinkMessage(final Context context, boolean isLongtime, final String user, final ChatMessageModel message) {

		// The return value says only that a lookup was started; the result arrives later through
		// the callbacks.
		if (!checkExplicitLinkMessage(message)) {
			return false;
		}

		getExplicitLink(context, user, message.getContent(), message.getMessageId(), isLongtime, new OnGetExplicitLinkListener() {

			@Override
			public void onGetData(String uuid, CardWebUrl card) {
				// Callbacks are matched by message id, so a result for another message changes
				// nothing.
				if (message.getMessageId().equals(uuid)) {
					if (card != null) {
						ChatCardModel m = new ChatCardModel();
						m.setType(ChatCardModel.TYPE_WEBURL);
						m.setWebUrl(card);
						// The text message becomes a web-link card stored as JSON with content
						// type 5, then it is upserted and a broadcast refreshes the list. A null
						// card leaves the message untouched.
						message.setContent(new Gson().toJson(m));
						message.setContentType(5);
						MessageDBHelper mDBDao =MessageDBHelper.getInstance();
						mDBDao.openDatabase(); 
						mDBDao.getChatDao().updateOrInsertMessage(message);

						mDBDao.closeDatabase();
						Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
						context.sendBroadcast(it);
					}
				}
			}

			@Override
			public void onFailure(String uuid) {
				if (message.getMessageId().equals(uuid)) {
					// On failure the message is marked DONE and saved, so checkExplicitLinkMessage
					// rejects it from then on; no broadcast is sent.
					message.setRemarkBuf("DONE");
					MessageDBHelper mDBDao =MessageDBHelper.getInstance();
					mDBDao.openDatabase();
					mDBDao.getChatDao().updateOrInsertMessage(message);
					mDBDao.closeDatabase();
				}
			}
		});

		return true;
	}

	/**
	 * 给定一条消息,自动获取显式链接
	 * 
	 * @param user
	 *            用户Id
	 * @param message
	 *            待传数据
	 * @return true：有显式链接 false：无显式链接
	 */
	public static boolean genExplicitLinkMessage(final Context context, boolean isLongtime, final String user, final ChatMessageModel message, final OnGetExplicitLinkDataListener getListener) {

		if (!checkExplicitLinkMessage(message)) {
			return false;
		}

		getExplicitLink(context, user, message.getContent(), message.getMessageId(), isLongtime, new OnGetExplicitLinkListener() {

			@Override
			public void onGetData(String uuid, CardWebUrl card) {
				if (message.getMessageId().equals(uuid)) {
					if (card != null) {
						ChatCardModel m = new ChatCardModel();
						m.setType(ChatCardModel.TYPE_WEBURL);
						m.setWebUrl(card);
						GsonBuilder gson = new GsonBuilder();
						// Gson escapes HTML characters such as < > & = by default; turning that
						// off keeps titles and URLs with these characters literal in the stored
						// JSON.
						gson.disableHtmlEscaping();
						message.setContent(gson.create().toJson(m));
						message.setContentType(5);
						MessageDBHelper mDBDao =MessageDBHelper.getInstance();
						mDBDao.openDatabase();
						mDBDao.getChatDao().updateOrInsertMessage(message);
						mDBDao.closeDatabase();
						Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
						context.sendBroadcast(it);
						
						// The extra listener is told only after the card is saved and the
						// broadcast sent.
						if(getListener != null){
							getListener.onGetData(uuid, message);
						}
					}
				}
			}

			@Override
			public void onFailure(String uuid) {
				if (message.getMessageId().equals(uuid)) {
					message.setRemarkBuf("DONE");
					MessageDBHelper mDBDao =MessageDBHelper.getInstance();
					mDBDao.openDatabase();
					mDBDao.getChatDao().updateOrInsertMessage(message);
					mDBDao.closeDatabase();
					
					// On failure the listener also receives onGetData, carrying the DONE-marked
					// message, so callers must check the message rather than the callback.
					if(getListener != null){
						getListener.onGetData(uuid, message);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Receives the message once a lookup ends, whether it was converted to a card or marked DONE.
	 */
	public static interface OnGetExplicitLinkDataListener {
		void onGetData(String uuid, MessageBase message);
	}

	public static void getExplicitLink(final Context con, final String user, final String url, final String uuid, boolean isLongtime, final OnGetExplicitLinkListener listener) {

		// Without network access the listener fails at once, without sending a request.
		if (XHttpHelper.checkHttp(con, false)) {
			String pUrl = URLList.getFullUrl("/rest/sharnews/get-news-info.json");
			XHttpParams params = new XHttpParamsWithToken(con);
			params.put("userId", user);
			params.put("url", url);
			params.put("customUuid", uuid);

			// The request carries the user id, the link and customUuid, and the callbacks below
			// pass uuid back so that results can be matched to the message.
			XHttpClient.get(pUrl, params, isLongtime, new XHttpHandler(con, false, con.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String content) {
					// When checkError yields null, neither listener callback runs.
					JSONObject result = XHttpHelper.checkError(con, content);
					if (result != null) {
						Gson gson = new Gson();
						JSONObject newsJson = result.optJSONObject("news");
						if (newsJson != null) {
							CardWebUrl newsObj = gson.fromJson(newsJson.toString(), CardWebUrl.class);
							// Success needs a "news" object whose title is non-empty; a missing
							// object or an empty title falls through to onFailure.
							if (newsObj != null && !TextUtils.isEmpty(newsObj.getTitle())) {
								if (listener != null) {
									listener.onGetData(uuid, newsObj);
								}
								return;
							}
						}

						if (listener != null) {
							listener.onFailure(uuid);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
					// The base handler's failure handling runs before the listener is told.
					super.onFailure(statusCode, headers, content, throwable);
					if (listener != null) {
						listener.onFailure(uuid);
					}
				}
			});

		} else {
			if (listener != null) {
				listener.onFailure(uuid);
			}
		}

	}

	/**
	 * Both callbacks carry the uuid given to getExplicitLink, so one listener can serve several
	 * lookups.
	 */
	public static interface OnGetExplicitLinkListener {
		void onGetData(String uuid, CardWebUrl card);

		void onFailure(String uuid);
	}

	/**
	 * 发送单聊概念消息已读
	 * 
	 * @param isAlone
	 * @param ccd
	 * @param userId
	 */
	public static void sendOKReadPrivateMessage(boolean isAlone, String ccd, String userId) {

		// Both ccd and userId are required; the socket mode is 3 when isAlone is set and 2
		// otherwise.
		if (TextUtils.isEmpty(ccd) || TextUtils.isEmpty(userId)) {
			return;
		}

		SocketHelper.sendOKReadSingleMessage(false, isAlone ? 3 : 2, ccd, userId);
	}

	/**
	 * 发送系统概念消息已读(系统、任务、广场)
	 * 
	 * @param type
	 * @param key
	 */
	public static void sendOKReadSysMessage(String type, String key) {
		// An empty key sends nothing.
		if (!TextUtils.isEmpty(key))
			SocketHelper.sendOKReadSysMessage(false, type, key);
	}

	/**
	 * 群聊概念消息已读
	 * 
	 * @param isAlone
	 * @param ccd
	 * @param userId
	 * @param groupId
	 */
	public static void sendOKReadGroupMessage(boolean isAlone, String ccd, String userId, String groupId) {
		// Nothing is sent when ccd is empty.
		if (!TextUtils.isEmpty(ccd))
			SocketHelper.sendOKReadGroupMessage(false, isAlone ? 3 : 3, ccd, userId, groupId);
	}

	/**
	 * 所有消息置为已读
	 */
	public static void sendReadAllMessage() {
		SocketHelper.sendReadAllMessage();
	}

	/**
	 * 获取本地不存在的成员数据
	 * 
	 * @param context
	 * @param memberId
	 * @param ids
	 * @param sync
	 * @param dialog
	 * @param listener
	 */
	public static void getStrangeMembers(Context context, String memberId, Set<String> ids, boolean sync, boolean dialog, final HttpDataHelper.HttpGetDataListener listener) {

		// Turns the id set into StringUtils' update-key form and requests those members; the
		// listener runs when the request completes, whatever its boolean result.
		String paramIds = StringUtils.getUpdateKVStrings(ids);
		LogUtils.e("get group message strange ids -- " + paramIds);
		HttpDataHelper.httpGetMembersByIdUpdateDates(sync, new HttpDataHelper.HttpGetDataBooleanListener() {

			@Override
			public void getData(boolean result) {
				if (listener != null) {
					listener.getData();
				}
			}
		}, false, context, memberId, paramIds);
	}

	/**
	 * 处理私聊卡片消息(返回True 处理 ,False 不处理)
	 * 
	 * @return
	 */
	public static boolean doPrivateCustomMessage(Context mContext, ChatMessageModel model) {
		boolean isHandChatMsg = false;
		// 获取卡片消息
		int cType = model.getContentType();
		// Only private card messages are examined; every other message returns false.
		if (5 == cType && MessageBase.TYPE_PRIVATE.equals(model.getType())) {

			int cardType = 0;

			try {
				LoginModel mMine = MyApplication.getAppInstance().getMineModel(mContext);

				JSONObject oJson = new JSONObject(model.getContent());

				// A missing logged-in model means no handling. Malformed JSON is caught below and
				// also gives false.
				if (oJson != null && mMine != null) {
					cardType = oJson.optInt("type", 0);
					JSONObject memberJson = oJson.optJSONObject("member");
					// 个人名片
					if (memberJson != null) {

						String mAccountType = memberJson.optString("accountType");
						// Only type-12 cards with a member object are candidates; they are handled
						// unless both accounts are ordinary. An empty accountType on the card
						// counts as ordinary.
						if (cardType == 12) {

							// 双方都需要为普通用户ORDINARY
							boolean isSendOrdinary = TextUtils.isEmpty(mAccountType) || MemberModel.isOrdinary(mAccountType);
							boolean isMineOrdinary = MemberModel.isOrdinary(mMine.getAccountType());

							if (isSendOrdinary && isMineOrdinary) {
								// 双方均为普通用户时不处理
							} else {
								isHandChatMsg = true;
							}
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return isHandChatMsg;
	}

	/**
	 * 获取不存在与本地的Ids
	 * 
	 * @param all
	 * @param context
	 * @return
	 */
	public static Set<String> getInvisibaleMessageMemberIds(List<ChatMessageModel> all, Context context) {
		// Loads every local member id once, then collects sender ids not in that set. Empty
		// senders are ignored and duplicates collapse in the HashSet; a null or empty list gives
		// an empty set.
		MemberDBHelper mMemberDB = MemberDBHelper.getInstance();
		mMemberDB.openDatabase();
		Set<String> memberSet = mMemberDB.getMemberIdsSet();
		mMemberDB.closeDatabase();

		Set<String> set = new HashSet<String>();
		if (all != null && all.size() > 0) {
			for (MessageBase m : all) {
				String sendId = m.getSenderId();
				if (!TextUtils.isEmpty(sendId)) {
					if (!memberSet.contains(sendId)) {
						set.add(sendId);
					}
				}
			}
		}

		return set;
	}

	/**
	 * 过滤本地不存在的的成员Ids
	 * 
	 * @param context
	 * @param ids
	 * @return
	 */
	public static Set<String> getFliterMemberIdsFromLocal(Context context, String ids) {
		MemberDBHelper mMemberDB = MemberDBHelper.getInstance();
		mMemberDB.openDatabase();
		Set<String> memberSet = mMemberDB.getMemberIdsSet();
		mMemberDB.closeDatabase();

		Set<String> set = new HashSet<String>();
		if (!TextUtils.isEmpty(ids)) {
			// Ids are split on commas without trimming, so "a, b" looks up " b", and an empty
			// segment is added when it is not a known id.
			String[] sWeb = ids.split(",");
			for (String s : sWeb) {

				if (!memberSet.contains(s)) {
					set.add(s);
				}
			}
		}
		return set;
	}

	/**
	 * 获取消息发送状态
	 * 
	 * @return 消息的发送状态 0:发送中 -1:失败,其余为消息自身的状态
	 */
	public static int getMessageSendState(MessageBase m) {
		int msgSendState = m.getSendState();
		// A stored state of 0 means sending only while SocketHelper still tracks the message;
		// otherwise it is reported as -1, failed. Any non-zero state is returned unchanged.
		if (msgSendState == 0) {
			if (SocketHelper.checkMessageIsSending(m))
				return 0;
			else
				return -1;
		} else {
			return msgSendState;
		}
	}

	/**
	 * 查询本地是否包含某些Id
	 * 
	 * @param context
	 * @param memberIds
	 * @return true 包含所有的Id，false 本地缺少某些Id
	 */
	public static boolean hasAllMemberInLocal(Context context, String memberIds) {
		// Returns true when every parsed id is known locally; an empty id set is always contained.
		MemberDBHelper mMemberDB = MemberDBHelper.getInstance();
		mMemberDB.openDatabase();

		Set<String> memberSet = mMemberDB.getMemberIdsSet();
		mMemberDB.closeDatabase();
		Set<String> set = StringUtils.getSetFromIds(memberIds);
		return memberSet.containsAll(set);
	}

	public static List<ChatMessageModel> imChatModel2MessageModes(List<IMChatModel> chats, String memberId) {

		List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();

		if (chats != null) {
			for (IMChatModel m : chats) {
				// The list for memberId may be null and is then skipped. addAll compiles here only
				// because ChatMsgModel is a ChatMessageModel.
				List<ChatMsgModel> l = m.getMessages(memberId);
				if (l != null) {
					list.addAll(l);
				}
			}
		}

		return list;
	}

	public static List<SysMessageModel> imSysModel2MessageModes(List<IMSysModel> chats, String accountId) {
		List<SysMessageModel> list = new ArrayList<SysMessageModel>();

		if (chats != null) {
			for (IMSysModel s : chats) {
				// IMSysModel entries that produce no model for this account are dropped.
				SysMessageModel md = s.genSysModel(accountId);
				if (md != null) {
					list.add(md);
				}
			}
		}
		return list;
	}

	public static List<SysMessageModel> hisSysModel2MessageModes(List<HisSysMessageModel> chats) {
		List<SysMessageModel> list = new ArrayList<SysMessageModel>();

		if (chats != null) {
			for (HisSysMessageModel m : chats) {
				// checkType mutates each history model before it is wrapped, so the input list
				// changes too.
				m.checkType();
				list.add(new SysMessageModel(m));
			}
		}
		return list;
	}

	public static List<HistSessionModel> histSessionGenContent(List<HistSessionModel> chats, String memberId) {

		List<HistSessionModel> list = new ArrayList<HistSessionModel>();
		if (chats != null) {
			for (HistSessionModel m : chats) {

				// Numeric receiver account types 1 to 7 map to account-type names; other values
				// leave the model's account type unchanged.
				if (m.getRecver_account_type() == 5) {
					m.setAccountType("PUBLIC_NUMBER");
				} else if (m.getRecver_account_type() == 3) {
					m.setAccountType("MUST_SERVICE");
				} else if (m.getRecver_account_type() == 1) {
					m.setAccountType("ORDINARY");
				} else if (m.getRecver_account_type() == 2) {
					m.setAccountType("COMPANY_SERVICE");
				} else if (m.getRecver_account_type() == 4) {
					m.setAccountType("SUBSCRIPTION");
				} else if (m.getRecver_account_type() == 6) {
					m.setAccountType("MUST_SUBSCRIPTION");
				} else if (m.getRecver_account_type() == 7) {
					m.setAccountType("MUST_PUBLIC_NUMBER");
				}
				// The same objects, filled in, go into a new list; the input list itself is not
				// reordered.
				m.genSessionContent(memberId);
				list.add(m);
			}
		}

		return list;
	}

	public static List<AtHisModel> histAtGenContent(List<AtHisModel> chats) {

		// Fills each model in place and returns the same list; chats must be non-null.
		for (AtHisModel m : chats) {
			m.genData();
		}

		return chats;
	}

	/**
	 * 在后台线程中将消息内容标记为已读
	 * 
	 * @param msgId
	 */
	public static void readMessageContentSync(Context context, final String msgId) {
		// The database write runs on LocationThreadHelper's worker, so this returns before the
		// message is marked. An empty id does nothing.
		LocationThreadHelper.getInstance().summit(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(msgId)) {
					MessageDBHelper mDB = MessageDBHelper.getInstance();
					mDB.openDatabase();
					mDB.getChatDao().readMessageContent(msgId);
					mDB.closeDatabase();
				}
			}

		});
	}

	public static boolean readSession(Context context, MSessionKey key) {
		SessionDBHelper mSession = SessionDBHelper.getInstance();
		mSession.openDatabase();
		// Passes 0 to updateSessionRead for this key and returns whether the update succeeded.
		boolean isSuc = mSession.updateSessionRead(key, 0l);
		mSession.closeDatabase();
		return isSuc;
	}

	/**
	 * 
	 * @param bitmap
	 * @return
	 */
	public static BitmapSize getMessageBitmapThumbnailSize(Context context, Bitmap bitmap) {
		// A null bitmap gives null; otherwise its pixel dimensions are sized by the overload
		// below.
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		return getMessageBitmapThumbnailSize(context, width, height);
	}

	/**
	 * 计算多大尺寸的消息图片
	 * 
	 * @param context
	 * @param width
	 * @param height
	 * @return
	 */
	public static BitmapSize getMessageBitmapThumbnailSize(Context context, int width, int height) {

		double outWidth = 0.0;
		double outHeight = 0.0;

		double maxLength = PxUtils.getMessageImageMaxLength();
		// A zero dimension gives a square of the maximum length from PxUtils.
		if (width == 0 || height == 0) {
			outWidth = maxLength;
			outHeight = maxLength;
		} else if (width >= maxLength || height >= maxLength) {

			if (width > height) {

				outWidth = maxLength;
				outHeight = (maxLength / (double) width) * (double) height;
				if (outHeight < (maxLength / 3)) {
					outHeight = (maxLength / 3);
				}
			} else {

				outHeight = maxLength;
				outWidth = (maxLength / (double) height) * (double) width;
				if (outWidth < (maxLength / 3)) {
					outWidth = (maxLength / 3);
				}
			}

		} else {
			// 两边都小于的
			outWidth = width;
			outHeight = height;
		}

		// The double sizes are truncated toward zero when cast to int.
		return new BitmapSize((int) outWidth, (int) outHeight);
	}

	/**
	 * 获得图片的大小短边限制的url
	 * 
	 * @param url
	 * @return
	 */
	public static String getMessageBitmapBigSizeUrl(String url) {

		if (!TextUtils.isEmpty(url)) {
			if (!URLUtil.isFileUrl(url)) {
				url = url + "@1024w_1024h_1e_1l_100Q_2o.gif";
			}
		} else {
			url = "";
		}
		return url;
	}

	/**
	 * 获得大图
	 * 
	 * @param url
	 * @return
	 */
	public static String getMessageBitmapBigUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			// Works like getMessageBitmapBigSizeUrl but with a shorter suffix; file URLs are
			// unchanged and empty input becomes "".
			if (!URLUtil.isFileUrl(url)) {
				url = url + "@2o.gif";
			}
		} else {
			url = "";
		}
		return url;

	}

	/**
	 * 获得图片缩放处理完成的url
	 * 
	 * @param url
	 * @return
	 */
	public static String getMessageBitmapThumbUrl(String url) {

		if (!TextUtils.isEmpty(url)) {
			if (!URLUtil.isFileUrl(url)) {

				// The suffix size is 80dp converted to pixels for both sides, so it varies with
				// screen density.
				int width = PxUtils.dip2px(80.0F);
				int height = PxUtils.dip2px(80.0F);

				url = url + String.format("@%dw_%dh_1e_1l_2o.gif", width, height, width * 3, height * 3);

			}
		} else {
			url = "";
		}
		return url;
	}

	public static String getBitmapResizeUrl(String url, BitmapSize bitmapSize) {
		// bitmapSize acts only as a switch: its dimensions are not used, a fixed suffix is
		// appended, and null leaves the URL unchanged.
		if (bitmapSize != null) {
			url = url + "@1024w_1024h_90q_1e_1l|_4096w_4096h_0e_1l_2o.gif";
		}
		return url;
	}

	/**
	 * 设置@消息已读
	 * 
	 * @param context
	 *            上下文
	 * @param msgId
	 *            消息id
	 */
	public static void setReadAtMessage(Context context, String msgId) {
		// 更新数据库
		AtDBHelper mDBDao = AtDBHelper.getInstance();
		// Removes the local @ record first, then tells the server that this single message was
		// read.
		mDBDao.openDatabase();
		mDBDao.deleteAt(msgId);
		mDBDao.closeDatabase();
		// 发送socket的已读消息
		List<String> list = new ArrayList<String>();
		list.add(msgId);
		SocketHelper.sendGroupForcedReadMessage(false, list);
	}

	/**
	 * 全部@消息置为已读
	 * 
	 * @param context
	 * @param groupId
	 */
	public static void setReadAllAtMessage(Context context, String groupId) {

		AtDBHelper mDBDao = AtDBHelper.getInstance();
		mDBDao.openDatabase();
		// The ids are read before deleteAll clears the group's @ records; reversing these two
		// calls would leave nothing to report.
		String msgIds = mDBDao.getGroupSysAtMessageIds(groupId);
		mDBDao.deleteAll(groupId);
		mDBDao.closeDatabase();

		List<String> msgIdList = new ArrayList<String>();
		// The comma-separated ids become the list sent in one forced-read message for the group.
		String[] msgIdArray = msgIds.split("\\,");
		for (String s : msgIdArray) {
			msgIdList.add(s);
		}
		// 发送socket的已读消息
		SocketHelper.sendGroupForcedReadMessage(false, msgIdList);
	}

}
