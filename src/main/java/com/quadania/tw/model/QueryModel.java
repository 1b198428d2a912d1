/*
 * Search result row model. Each instance wraps one parsed hit (user, colleague, group,
 * organisation or chat session) tagged with a type code, or acts as a "more" row that carries a
 * hint string resource. The static init*Order methods take a search response JSON object, order
 * its result pages by their weight fields, and hand each page's content array to the matching
 * init*Models method. That method parses the array with Gson and appends rows to the caller's list
 * as QueryModel, ContactsModel or MemberModel objects. The nested classes are the Gson targets,
 * filled by matching JSON keys to field names.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.persistent.obj.ChatMessageModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryModel implements Parcelable {
	/**
	 * 同事
	 */
	public static final int QUERY_COLLEAGUE = 0;
	/**
	 * 群组
	 */
	public static final int QUERY_GROUP = 1;
	/**
	 * 组织
	 */
	public static final int QUERY_ORG = 2;
	/**
	 * 人员
	 */
	public static final int QUERY_USER = 3;

	/**
	 * 人员和同事
	 */
	public static final int USERANDCOLLEAGUE = 4;
	/**
	 * 搜索的聊天记录
	 */
	public static final int QUERY_MESSAGE = 5;
	/**
	 * 点击搜索结果
	 */
	public static final int CLICK_RESULT = 0;

	public static final int QUERY_ALL_DIARY = 6;
	public static final int QUERY_ALL_ARTICLE = 7;
	/**
	 * 共享文档（个人，全部）
	 */
	public static final int QUERY_ALL_SHARE = 8;
	public static final int QUERY_ALL_ANNO = 9;
	public static final int QUERY_ALL_TASK = 10;
	public static final int QUERY_ALL_GROUP_ANNO = 11;

	public static final int QUERY_ALL_GROUP_SHARE = 12;
	public static final int QUERY_GROUP_SHARE = 13;
	public static final int QUERY_GROUP_ARITICLE = 14;
	public static final int QUERY_GROUP_ANNO = 15;
	public static final int QUERY_GROUP_TASK = 16;

	public static final int QUERY_COMMON_ADD_TASK = 17;

	public static final int QUERY_ALL_TASK_MORE = 18;
	public static final int QUERY_ALL_SHARE_MORE = 19;

	/**
	 * The builders here set at most one payload field, the one matching type; the others stay
	 * null.
	 */
	private User user;
	private Group group;
	private Org org;
	private Colleague colleague;
	private Msg msg;
	/**
	 * 搜索结果的类型：0：同事,1:群组,2:组织,3:人员,4:人员和同事,5:聊天记录
	 */
	private int type;
	/**
	 * True for the trailing "show more" row that follows a page of hits; the factories below give
	 * such rows no payload.
	 */
	private boolean more;
	/**
	 * String resource id of the hint shown on a more row; 0 when never set.
	 */
	private int moreHintRes;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Colleague getColleague() {
		return colleague;
	}

	public Group getGroup() {
		return group;
	}

	public Org getOrg() {
		return org;
	}

	public User getUser() {
		return user;
	}

	public void setColleague(Colleague colleague) {
		this.colleague = colleague;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public void setOrg(Org org) {
		this.org = org;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Msg getMsg() {
		return msg;
	}

	public void setMsg(Msg msg) {
		this.msg = msg;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public int getMoreHintRes() {
		return moreHintRes;
	}

	public void setMoreHintRes(int moreHintRes) {
		this.moreHintRes = moreHintRes;
	}

	/**
	 * Factory for the more row under chat message results; MESSAGE_HTTP_MORE below differs only in
	 * its hint resource.
	 */
	public static QueryModel MESSAGE_MORE() {
		QueryModel m = new QueryModel();
		m.setType(QUERY_MESSAGE);
		m.setMore(true);
		m.setMoreHintRes(R.string.query_more_msg_hint);
		return m;
	}

	public static QueryModel MESSAGE_HTTP_MORE() {
		QueryModel m = new QueryModel();
		m.setType(QUERY_MESSAGE);
		m.setMoreHintRes(R.string.query_more_http_msg_hint);
		m.setMore(true);
		return m;
	}

	public static QueryModel USER_MORE() {
		QueryModel m = new QueryModel();
		m.setType(QUERY_USER);
		m.setMoreHintRes(R.string.query_more_friend_hint);
		m.setMore(true);
		return m;
	}

	public static QueryModel COLLEAGUE_MORE() {
		QueryModel m = new QueryModel();
		m.setType(QUERY_COLLEAGUE);
		m.setMoreHintRes(R.string.query_more_colleague_hint);
		m.setMore(true);
		return m;
	}

	public static QueryModel GROUP_MORE() {
		QueryModel m = new QueryModel();
		m.setType(QUERY_GROUP);
		m.setMoreHintRes(R.string.query_more_group_hint);
		m.setMore(true);
		return m;
	}

	public static QueryModel ORG_MORE() {
		QueryModel m = new QueryModel();
		m.setType(QUERY_ORG);
		m.setMoreHintRes(R.string.query_more_org_hint);
		m.setMore(true);
		return m;
	}

	/**
	 * Maps a type code to its key string. Any code without a case, including QUERY_MESSAGE and the
	 * codes from 6 up, falls back to "user".
	 */
	public static String getTypeKey(int type) {
		String str = "user";
		switch (type) {
		case QUERY_COLLEAGUE:
			str = "colleague";
			break;
		case QUERY_GROUP:
			str = "group";
			break;
		case QUERY_ORG:
			str = "org";
			break;
		case QUERY_USER:
			str = "user";
			break;
		case USERANDCOLLEAGUE:
			str = "USERANDCOLLEAGUE";
			break;
		}
		return str;
	}

	/**
	 * Picks the input hint for a search limited to one type; codes without a case keep the generic
	 * search hint.
	 */
	public static int getHintRes(int type) {
		int hintRes = R.string.search_hint;
		switch (type) {
		case QUERY_COLLEAGUE:
			hintRes = R.string.query_more_colleague_input_hint;
			break;
		case QUERY_GROUP:
			hintRes = R.string.query_more_group_input_hint;
			break;
		case QUERY_ORG:
			hintRes = R.string.query_more_org_input_hint;
			break;
		case QUERY_USER:
			hintRes = R.string.query_more_friend_input_hint;
			break;
		case USERANDCOLLEAGUE:
			hintRes = R.string.query_more_userandcolleague_input_hint;
			break;
		case QUERY_MESSAGE:
			hintRes = R.string.query_more_msg_input_hint;
			break;
		}
		return hintRes;
	}

	/**
	 * Maps a page key back to a type code using case-sensitive substring tests in a fixed order,
	 * where the first match wins. So "orgPage" gives QUERY_ORG and "chatRecordPage" gives
	 * QUERY_MESSAGE. A null, empty or unmatched key yields QUERY_USER.
	 */
	public static int getType(String key) {
		int i = QUERY_USER;
		if (!TextUtils.isEmpty(key)) {
			if (key.contains("colleague"))
				i = QUERY_COLLEAGUE;
			else if (key.contains("group"))
				i = QUERY_GROUP;
			else if (key.contains("org"))
				i = QUERY_ORG;
			else if (key.contains("user"))
				i = QUERY_USER;
			else if (key.contains("chatRecord"))
				i = QUERY_MESSAGE;
		}
		return i;
	}

	public static void initOrder(final List<QueryModel> list, final JSONObject json) {

		// Candidate pages in their default order; this order settles ties after sorting.
		List<String> keyList = new ArrayList<String>();
		keyList.add("chatRecordPage");
		keyList.add("colleaguePage");
		keyList.add("groupPage");
		keyList.add("orgPage");
		keyList.add("userPage");

		// Each page key maps to the top-level field that holds its weight.
		final Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("chatRecordPage", "chatRecordWight");
		keyMap.put("colleaguePage", "colleagueTotalWeight");
		keyMap.put("groupPage", "groupTotalWeight");
		keyMap.put("orgPage", "orgTotalWeight");
		keyMap.put("userPage", "userTotalWeight");
		// Sorts pages by weight, highest first. optInt returns 0 for a missing weight, and
		// Collections.sort is stable, so equal weights keep the list order. For example, with
		// groupTotalWeight 9, colleagueTotalWeight 5 and no other weights, the order is groupPage,
		// colleaguePage, chatRecordPage, orgPage, userPage.
		Collections.sort(keyList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				int lhw = json.optInt(keyMap.get(lhs));
				int rhw = json.optInt(keyMap.get(rhs));
				return Integer.compare(rhw, lhw);
			}
		});
		// Pages absent from the response are skipped, and a page without hasMore counts as having
		// no more results. Rows are appended, so the list keeps whatever it already held.
		for (String k : keyList) {
			JSONObject object = json.optJSONObject(k);
			if (object != null) {
				initQueryModels(list, getType(k), object.optJSONArray("content"), object.optBoolean("hasMore"));
			}
		}
	}
	/**
	 * Same ordering and row building as initOrder, without the chat record page.
	 */
	public static void initOrderWithOutMessage(final List<QueryModel> list, final JSONObject json) {

		List<String> keyList = new ArrayList<String>();
		keyList.add("colleaguePage");
		keyList.add("groupPage");
		keyList.add("orgPage");
		keyList.add("userPage");

		final Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("colleaguePage", "colleagueTotalWeight");
		keyMap.put("groupPage", "groupTotalWeight");
		keyMap.put("orgPage", "orgTotalWeight");
		keyMap.put("userPage", "userTotalWeight");
		
		Collections.sort(keyList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				int lhw = json.optInt(keyMap.get(lhs));
				int rhw = json.optInt(keyMap.get(rhs));
				return Integer.compare(rhw, lhw);
			}
		});
		for (String k : keyList) {
			JSONObject object = json.optJSONObject(k);
			if (object != null) {
				initQueryModels(list, getType(k), object.optJSONArray("content"), object.optBoolean("hasMore"));
			}
		}
	}

	/**
	 * Parses one page's content array into rows of the given type and appends them; a null array
	 * or a type without a case adds nothing. Each hit gets more set to false, and a single more
	 * row follows the hits only when more is true and the page held at least one hit.
	 */
	public static void initQueryModels(final List<QueryModel> list, int type, final JSONArray json, boolean more) {
		if (json != null) {
			Gson gson = new Gson();
			Type listType;
			switch (type) {
			case QUERY_COLLEAGUE: {
				listType = new TypeToken<List<Colleague>>() {
				}.getType();
				// Gson parses the array's JSON text in one go before the loop, so malformed
				// content throws before any row from this page is added, while rows from earlier
				// pages stay in the list.
				List<Colleague> colleagueList = gson.fromJson(json.toString(), listType);
				for (Colleague u : colleagueList) {
					QueryModel m = new QueryModel();
					m.setType(QUERY_COLLEAGUE);
					m.setMore(false);
					m.setColleague(u);
					list.add(m);
				}
				// The isEmpty check keeps a more row from appearing under an empty page even when
				// hasMore is true.
				if (more && !colleagueList.isEmpty()) {
					list.add(COLLEAGUE_MORE());
				}
			}
				break;
			case QUERY_GROUP: {
				listType = new TypeToken<List<Group>>() {
				}.getType();
				List<Group> groupList = gson.fromJson(json.toString(), listType);
				for (Group u : groupList) {
					QueryModel m = new QueryModel();
					m.setType(QUERY_GROUP);
					m.setMore(false);
					m.setGroup(u);
					list.add(m);
				}
				if (more && !groupList.isEmpty()) {
					list.add(GROUP_MORE());
				}
			}
				break;
			case QUERY_ORG: {
				listType = new TypeToken<List<Org>>() {
				}.getType();
				List<Org> orgList = gson.fromJson(json.toString(), listType);
				for (Org u : orgList) {
					QueryModel m = new QueryModel();
					m.setType(QUERY_ORG);
					m.setMore(false);
					m.setOrg(u);
					list.add(m);
				}
				if (more && !orgList.isEmpty()) {
					list.add(ORG_MORE());
				}
			}
				break;
			case QUERY_USER: {
				listType = new TypeToken<List<User>>() {
				}.getType();
				List<User> userList = gson.fromJson(json.toString(), listType);
				for (User u : userList) {
					QueryModel m = new QueryModel();
					m.setType(QUERY_USER);
					m.setMore(false);
					m.setUser(u);
					list.add(m);
				}
				if (more && !userList.isEmpty()) {
					list.add(USER_MORE());
				}
			}
				break;
			// Combined results parse as Colleague objects and keep the USERANDCOLLEAGUE type, but
			// their trailing row comes from COLLEAGUE_MORE and so carries QUERY_COLLEAGUE.
			case USERANDCOLLEAGUE: {
				listType = new TypeToken<List<Colleague>>() {
				}.getType();
				List<Colleague> userandcolleaguelist = gson.fromJson(json.toString(), listType);
				for (Colleague u : userandcolleaguelist) {
					QueryModel m = new QueryModel();
					m.setType(USERANDCOLLEAGUE);
					m.setMore(false);
					m.setColleague(u);
					list.add(m);
				}
				if (more && !userandcolleaguelist.isEmpty()) {
					list.add(COLLEAGUE_MORE());
				}
			}
				break;

			case QUERY_MESSAGE: {
				listType = new TypeToken<List<Msg>>() {
				}.getType();
				List<Msg> msgList = gson.fromJson(json.toString(), listType);
				for (Msg u : msgList) {
					QueryModel m = new QueryModel();
					m.setType(QUERY_MESSAGE);
					m.setMore(false);
					m.setMsg(u);
					list.add(m);
				}
				if (more && !msgList.isEmpty()) {
					list.add(MESSAGE_MORE());
				}
			}
				break;
			}

		}
	}

	/**
	 * Same weight ordering as initOrder over the four contact pages, but it builds ContactsModel
	 * rows.
	 */
	public static void initContactsOrder(final List<ContactsModel> list, final JSONObject json) {

		List<String> keyList = new ArrayList<String>();
		keyList.add("colleaguePage");
		keyList.add("groupPage");
		keyList.add("orgPage");
		keyList.add("userPage");

		final Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("colleaguePage", "colleagueTotalWeight");
		keyMap.put("groupPage", "groupTotalWeight");
		keyMap.put("orgPage", "orgTotalWeight");
		keyMap.put("userPage", "userTotalWeight");
		Collections.sort(keyList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				int lhw = json.optInt(keyMap.get(lhs));
				int rhw = json.optInt(keyMap.get(rhs));
				return Integer.compare(rhw, lhw);
			}
		});
		for (String k : keyList) {
			JSONObject object = json.optJSONObject(k);
			if (object != null) {
				initContactsModels(list, getType(k), object.optJSONArray("content"), object.optBoolean("hasMore"));
			}
		}
	}

	/**
	 * Same weight ordering as initOrder, building MemberModel rows; hasMore is passed on, but
	 * initMemberModels adds no more rows.
	 */
	public static void initMemberOrder(final List<MemberModel> list, final JSONObject json) {
		List<String> keyList = new ArrayList<String>();
		keyList.add("colleaguePage");
		keyList.add("groupPage");
		keyList.add("orgPage");
		keyList.add("userPage");

		final Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("colleaguePage", "colleagueTotalWeight");
		keyMap.put("groupPage", "groupTotalWeight");
		keyMap.put("orgPage", "orgTotalWeight");
		keyMap.put("userPage", "userTotalWeight");
		Collections.sort(keyList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				int lhw = json.optInt(keyMap.get(lhs));
				int rhw = json.optInt(keyMap.get(rhs));
				return Integer.compare(rhw, lhw);
			}
		});
		for (String k : keyList) {
			JSONObject object = json.optJSONObject(k);
			if (object != null) {
				initMemberModels(list, getType(k), object.optJSONArray("content"), object.optBoolean("hasMore"));
			}
		}
	}

	/**
	 * Builds ContactsModel rows with the string type codes "1" for users, "2" for colleagues and
	 * "3" for groups, the same codes convert2ContactsModel uses. Only colleague, group and user
	 * pages have a case, so the org page that initContactsOrder passes in adds nothing. Group rows
	 * get no letter, and the trailing row comes from ContactsModel.MORE with the matching code.
	 */
	public static void initContactsModels(final List<ContactsModel> list, int type, final JSONArray json,
			boolean more) {
		if (json != null) {
			Gson gson = new Gson();
			Type listType;
			switch (type) {
			case QUERY_COLLEAGUE: {
				listType = new TypeToken<List<Colleague>>() {
				}.getType();
				List<Colleague> colleagueList = gson.fromJson(json.toString(), listType);
				for (Colleague u : colleagueList) {
					ContactsModel m = new ContactsModel();
					m.setType("2");
					m.setAvatar(u.avatarUrl);
					m.setId(u.id);
					m.setName(u.name);
					m.setLetter(u.displayNameFirstLetter);
					list.add(m);
				}
				if (more && !colleagueList.isEmpty()) {
					list.add(ContactsModel.MORE("2"));
				}
			}
				break;
			case QUERY_GROUP: {
				listType = new TypeToken<List<Group>>() {
				}.getType();
				List<Group> groupList = gson.fromJson(json.toString(), listType);
				for (Group u : groupList) {
					ContactsModel m = new ContactsModel();
					m.setType("3");
					m.setAvatar(u.avatarUrl);
					m.setId(u.id);
					m.setName(u.name);
					list.add(m);
				}
				if (more && !groupList.isEmpty()) {
					list.add(ContactsModel.MORE("3"));
				}
			}
				break;
			case QUERY_USER: {
				listType = new TypeToken<List<User>>() {
				}.getType();
				List<User> userList = gson.fromJson(json.toString(), listType);
				for (User u : userList) {
					ContactsModel m = new ContactsModel();
					m.setType("1");
					m.setAvatar(u.avatarUrl);
					m.setId(u.id);
					m.setName(u.name);
					m.setLetter(u.displayNameFirstLetter);
					list.add(m);
				}
				if (more && !userList.isEmpty()) {
					list.add(ContactsModel.MORE("1"));
				}
			}
				break;
			}

		}
	}

	/**
	 * Builds MemberModel rows for colleague and user pages only; other types, including groups and
	 * orgs, add nothing, and the more argument is never read. Colleagues are marked with
	 * setColleague(1), users with setFriend(1) plus their requestFriendFlag.
	 */
	public static void initMemberModels(final List<MemberModel> list, int type, final JSONArray json, boolean more) {
		if (json != null) {
			Gson gson = new Gson();
			Type listType;
			switch (type) {
			case QUERY_COLLEAGUE: {
				listType = new TypeToken<List<Colleague>>() {
				}.getType();
				List<Colleague> colleagueList = gson.fromJson(json.toString(), listType);
				for (Colleague u : colleagueList) {
					MemberModel m = new MemberModel();
					m.setColleague(1);
					m.setAvatar(u.avatarUrl);
					m.setId(u.id);
					m.setName(u.name);
					m.setJobTitle(u.jobTitle);
					m.setDepartment(u.department);
					m.setLetter(u.displayNameFirstLetter);
					list.add(m);
				}
			}
				break;
			case QUERY_USER: {
				listType = new TypeToken<List<User>>() {
				}.getType();
				List<User> userList = gson.fromJson(json.toString(), listType);
				for (User u : userList) {
					MemberModel m = new MemberModel();
					m.setFriend(1);
					m.setAvatar(u.avatarUrl);
					m.setId(u.id);
					m.setName(u.name);
					m.setJobTitle(u.jobTitle);
					m.setDepartment(u.department);
					m.setLetter(u.displayNameFirstLetter);
					m.setRequestFriendFlag(u.requestFriendFlag);
					list.add(m);
				}
			}
				break;
			}

		}
	}

	/**
	 * Turns a user, colleague or group row into a ContactsModel with code "1", "2" or "3". For any
	 * other type, a more row, or a row whose payload is null it returns null, so callers must
	 * check the result.
	 */
	public ContactsModel convert2ContactsModel() {
		ContactsModel model = null;
		switch (type) {
		case QueryModel.QUERY_USER:
			if (user != null) {
				model = new ContactsModel();
				model.setId(user.id);
				model.setType("1");
				model.setAvatar(user.avatarUrl);
				model.setName(user.name);
				model.setLetter(user.displayNameFirstLetter);
			}
			break;
		case QueryModel.QUERY_COLLEAGUE:
			if (colleague != null) {
				model = new ContactsModel();
				model.setId(colleague.id);
				model.setType("2");
				model.setAvatar(colleague.avatarUrl);
				model.setName(colleague.name);
				model.setLetter(colleague.displayNameFirstLetter);
			}
			break;
		case QueryModel.QUERY_GROUP:
			if (group != null) {
				model = new ContactsModel();
				model.setId(group.id);
				model.setType("3");
				model.setAvatar(group.avatarUrl);
				model.setName(group.name);
			}
			break;
		}
		return model;
	}

	/**
	 * 聊天记录
	 */
	public static class Msg {
		/**
		 * Constants for comparison with sessionType.
		 */
		public static final String SESSION_TYPE_PRIVATE = "1";
		public static final String SESSION_TYPE_GROUP = "2";

		/**
		 * Latest message of the session, parsed by Gson into a ChatMessageModel together with the
		 * other fields.
		 */
		public ChatMessageModel lastMsg;
		public String sessionId;
		public String sessionName;
		public String sessionType;
		/**
		 * 相同聊天对象的聊天消息数目个数
		 */
		public int msgCount;

		public String avatar;
	}
	/**
	 * 组织架构
	 */
	public static class Org {
		/**
		 * Only these three fields are read from an org hit; Gson ignores any other JSON keys.
		 */
		public String orgId;
		public String name;
		public String treeName;
	}

	/**
	 * 群组
	 */
	public static class Group {
		/**
		 * Filled by Gson; initContactsModels and convert2ContactsModel read only id, name and
		 * avatarUrl.
		 */
		public String id;
		public String groupType;
		public String name;
		public String avatarUrl;
		public long lastUpdateTime;
		public String[] labels;
		public long createDate;
		public String creatorName;
		public String[] members;
		public String orgPath;
	}

	/**
	 * 同事
	 */
	public static class Colleague {
		/**
		 * id, name, avatarUrl and displayNameFirstLetter feed ContactsModel rows; jobTitle and
		 * department also feed MemberModel rows.
		 */
		public String id;
		public String name;
		public String avatarUrl;
		public String[] labels;
		/**
		 * 职务
		 */
		public String jobTitle;
		/**
		 * 部门
		 */
		public String department;

		/**
		 * 在线状态
		 */
		public String onLineState;
		/**
		 * 用户名大写首字母
		 */
		public String displayNameFirstLetter;
	}

	/**
	 * 人员
	 */
	public static class User {
		/**
		 * Same fields as Colleague, plus requestFriendFlag.
		 */
		public String id;
		public String name;
		public String avatarUrl;
		public String[] labels;
		/**
		 * 职务
		 */
		public String jobTitle;
		/**
		 * 部门
		 */
		public String department;

		/**
		 * 在线状态
		 */
		public String onLineState;
		/**
		 * 用户名大写首字母
		 */
		public String displayNameFirstLetter;
		
		/**
		 * Copied into MemberModel rows by initMemberModels; it stays 0 when the JSON lacks the
		 * key.
		 */
		public int requestFriendFlag;
	}
}
